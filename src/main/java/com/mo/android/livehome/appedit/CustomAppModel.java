/*
 * Holds one app's stored custom title and icon bytes, keyed by appId.
 */
package com.mo.android.livehome.appedit;

public class CustomAppModel {
	public String appId;
	public String myTitle;
	public byte[] myIcon;
}
