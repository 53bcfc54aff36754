/*
 * Declares one constant holding an Android application package name.
 */
package com.mo.android.livehome.widget.appdig;

public interface DiggConstant {
	public static final String DIGG_APP_PKGNAME = "com.appcup.bubble";
}
