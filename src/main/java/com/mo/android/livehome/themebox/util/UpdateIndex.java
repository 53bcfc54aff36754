/*
 * Holds a book count, version code, create string, and a list of items, which starts empty.
 */
package com.mo.android.livehome.themebox.util;

import java.util.ArrayList;

public class UpdateIndex{
	public int booknum;
	public int versioncode;
	public String create;
	public ArrayList<DataItem> books = new ArrayList<DataItem>();
}
