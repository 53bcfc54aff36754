/*
 * Seeds the launcher's private preference file with defaults, most of them read from resources.
 * Two keys gate the work. If uiDesktopIndicatorAtBottom already exists, nothing is written. If
 * only that key is missing, just that key is added and committed. If homeBinding is also missing,
 * the full default set is written and committed in one batch.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class SharedPreferenceInit {

	private static final String ALMOSTNEXUS_PREFERENCES = "launcher.preferences.almostnexus";

	public static void initSharedPreference(Context context) {

		final Resources res = context.getResources();
		// All keys go into this one named file in private mode, so they are shared only by code
		// that opens the same name within this app.
		SharedPreferences preferences = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// Keys that already exist keep their values. When the file is missing only this key, the
		// else branch commits just this put, so an older file gains the key without any of its
		// other settings being overwritten.
		if (!preferences.contains("uiDesktopIndicatorAtBottom")) {

			editor.putBoolean("uiDesktopIndicatorAtBottom",
					res.getBoolean(R.bool.config_desktop_indicator_atbottom));

			// A missing homeBinding marks a file that holds none of the defaults, so every key
			// below is written. For example, on a fresh install both checks pass and all the puts
			// reach storage together at the single commit below.
			if (!preferences.contains("homeBinding")) {

				editor.putString("homeBinding",
						res.getString(R.string.config_homeBinding));
				editor.putString("swipedownActions",
						res.getString(R.string.config_swipedown_actions));
				editor.putString("swipeupActions",
						res.getString(R.string.config_swipeup_actions));
				editor.putBoolean("desktopRotation",
						res.getBoolean(R.bool.config_desktopRotation));
				editor.putBoolean("desktopCache",
						res.getBoolean(R.bool.config_desktopCache));
				editor.putBoolean("uiScrollableWidgets",
						res.getBoolean(R.bool.config_uiScrollableWidgets));
				editor.putBoolean(
						"systemPersistent",
						res.getBoolean(R.bool.config_system_persistent));
				editor.putBoolean("hideStatusbar",
						res.getBoolean(R.bool.config_hideStatusbar));
				editor.putInt("desktopScreens",
						res.getInteger(R.integer.config_desktopScreens));
				editor.putInt("defaultScreen",
						res.getInteger(R.integer.config_defaultScreen));
				editor.putInt("desktopSpeed",
						res.getInteger(R.integer.config_desktopSpeed));
				editor.putInt("desktopBounce",
						res.getInteger(R.integer.config_desktopBounce));
				editor.putBoolean("drawerNew",
						res.getBoolean(R.bool.config_drawerNew));
				editor.putInt("drawerColumnsPortrait",
						res.getInteger(R.integer.config_drawerColumnsPortrait));
				editor.putInt("drawerRowsPortrait",
						res.getInteger(R.integer.config_drawerRowsPortrait));
				editor.putInt("drawerColumnsLandscape",
						res.getInteger(R.integer.config_drawerColumnsLandscape));
				editor.putInt("drawerRowsLandscape",
						res.getInteger(R.integer.config_drawerRowsLandscape));
				editor.putInt("drawer_color",
						res.getInteger(R.integer.config_drawer_color));
				editor.putBoolean("pref.icon.icon.background",
						res.getBoolean(R.bool.config_usefancyBg));
				editor.putInt("zoomSpeed",
						res.getInteger(R.integer.config_zoomSpeed));
				editor.putBoolean("drawerAnimated",
						res.getBoolean(R.bool.config_drawerAnimated));

				editor.putInt("drawerAlpha",
						res.getInteger(R.integer.config_drawerAlpha));
				// These values are fixed literals rather than resources, so resource qualifiers
				// cannot change them.
				editor.putBoolean("previewsNew", true);
				editor.putBoolean("previewsFullScreen", true);
				editor.putBoolean("uiAutoCloseSearchBar",
						res.getBoolean(R.bool.autoCloseSearchBar));

				editor.putBoolean("uiDots",
						res.getBoolean(R.bool.config_uiDots));
				editor.putBoolean("uiDesktopIndicatorAutohide",
						res.getBoolean(R.bool.config_desktop_indicator_autohide));
				editor.putBoolean("uiDesktopIndicatorAtBottom",
						res.getBoolean(R.bool.config_desktop_indicator_atbottom));
				editor.putBoolean("appZoomIn",
						res.getBoolean(R.bool.config_appzoom));
				editor.putInt("uiScaleAB", 8);
				editor.putBoolean("uiHideLabels",
						res.getBoolean(R.bool.config_uiHideLabels));
				editor.putBoolean("uiNewSelectors",
						res.getBoolean(R.bool.config_new_selectors));
				// Both highlight colours use the same literal; nothing here derives them from
				// other values.
				editor.putInt("highlights_color", 0x1000000);

				editor.putInt("highlights_color_focus", 0x1000000);
				editor.putBoolean("MenuHandleBg", true);
				editor.putBoolean("moudleSetting", true);
				editor.putBoolean("moudleTaskmgr", true);
				editor.putBoolean("moudleTheme", true);
				editor.putBoolean("moudleWallpaper", true);
				editor.putBoolean("moudleIconmgr", false);
				editor.putBoolean("moudleTransition",
						false);
				editor.putBoolean("Drawer.TopBar", false);
				editor.putBoolean("Drawer.TopBar.Animation", false);
				editor.putBoolean("livehome_defaulthome", false);
				editor.putBoolean("drawerLabels", true);
				editor.putBoolean("fadeDrawerLabels", false);
				editor.putString("deletezone_style", "1");
				editor.putString("main_dockbg_style", "1");
				editor.putString("main_dock_style", "2");
				// commit writes synchronously and returns whether it succeeded, but the result is
				// not checked here.
				editor.commit();

			} else
				editor.commit();

		}

	}

}
