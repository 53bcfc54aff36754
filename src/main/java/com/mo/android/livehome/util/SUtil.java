/*
 * Stateless static string helpers: an app key built from a ResolveInfo, plus emptiness checks,
 * parsing and defaults that accept null.
 */
package com.mo.android.livehome.util;

import android.content.pm.ResolveInfo;
import android.text.TextUtils;

/**
 * Small string helpers shared by the launcher, the icon editor and the font and theme code.
 */
public class SUtil {

	/**
	 * The key of an activity in CUSTAPPS and IconHide: "package|activity", lower-cased as
	 * AppCustomActivity writes it.
	 */
	public static String getAppKey(ResolveInfo info) {
		// Lower-casing the whole key makes matching case-insensitive, e.g. package Com.Foo and
		// activity Com.Foo.Main give "com.foo|com.foo.main".
		return (info.activityInfo.packageName + "|" + info.activityInfo.name).toLowerCase();
	}

	public static boolean isEmpty(CharSequence s) {
		return TextUtils.isEmpty(s);
	}

	/**
	 * Returns def for null or a text that is not a number.
	 */
	public static int parseInt(String s, int def) {
		try {
			// Surrounding spaces are trimmed first, so " 42 " gives 42.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Null-safe text: null gives "".
	 */
	public static String u(String s) {
		return s == null ? "" : s;
	}
}
