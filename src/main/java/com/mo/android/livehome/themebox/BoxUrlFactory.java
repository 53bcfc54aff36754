/*
 * Maps a SystemConst box type to the format string for a list or item request; unknown types get
 * the theme box format.
 */
package com.mo.android.livehome.themebox;

import com.mo.android.livehome.SystemConst;

public class BoxUrlFactory {

	public static String getListUrl(int type) {
		String url;
		switch (type) {
			case SystemConst.THEME_BOX :
				// List formats take three %d values in order, and the wallpaper item format takes
				// five %s values, so String.format callers must match the count and types for each
				// type.
				url = "http://theme-host.example/themespace/do.php?s=%d&p=%d&t=4&o=%d";
				break;
			case SystemConst.WALLPAPER_BOX :
				url = "http://theme-host.example/themespace/wdo.php?s=%d&p=%d&t=0&o=%d";
				break;

			default :
				url = "http://theme-host.example/themespace/do.php?s=%d&p=%d&t=4&o=%d";
				break;
		}
		return url;
	}

	public static String getItemUrl(int type) {
		String url;
		switch (type) {
			case SystemConst.THEME_BOX :
				url = "http://theme-host.example/themespace/do.php?i=%d&t=1";
				break;
			case SystemConst.WALLPAPER_BOX :
				url = "http://theme-host.example/themespace/wdo.php?t=4&p=%s-%s-%s-%s&i=%s";
				break;
			default :
				url = "http://theme-host.example/themespace/do.php?i=%d&t=1";
				break;
		}
		return url;
	}
}
