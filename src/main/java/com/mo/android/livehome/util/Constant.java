/*
 * Shared string constants: a charset name, request URL prefixes whose last query parameter is left
 * open for the caller to append a value, a preferences file name and the platform line separator.
 */
package com.mo.android.livehome.util;

public class Constant {
	public static final String ENCODING_UTF8 = "utf-8";
	public static String STAT_URL = "http://stats.example/s/t.php?t=0&a=";
	
	public static String GEP_PIC_URL = "http://themes.example/themespace/ndo.php?t=2&a=";
	public static final String GET_LIST_URL = "http://themes.example/themespace/ndo.php?t=1&a=";
	public static String PREFS_NAME = "Note.com.mo.android.wallpaper";
	public static final String PWD = "PASSWORD_PLACEHOLDER";
	public static final String APP_ID = "APP_ID_PLACEHOLDER";
	public static final String SIGN = "#o#";
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
