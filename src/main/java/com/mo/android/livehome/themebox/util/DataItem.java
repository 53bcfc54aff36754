/*
 * Serializable record for one downloadable theme item. It starts with zero diggs and the price
 * string "0.99".
 */
package com.mo.android.livehome.themebox.util;

import java.io.Serializable;

public class DataItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int version;
	public int id;
	public String title;
	public String intro;
	public String author;
	public int diggs = 0;
	public String download_url;
	public String price = "0.99";
	public String detail_img_url;
	public String detail_img_url2;
	public String list_img_url;
	public String market_url;
	public String pkgName;
}
