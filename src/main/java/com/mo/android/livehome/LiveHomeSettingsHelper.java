/*
 * Gives typed static getters and setters over one private preferences file. Each call opens the
 * file by name through prefs, so no state is held between calls, and setters save with commit
 * before returning. Getters fall back to resource defaults or literals when a key is missing. The
 * isStatKeyExist and isUUIDExist methods tell a missing key apart from a stored value equal to
 * that default.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.SharedPreferences;

import com.mo.android.livehome.util.Common;
import com.mo.android.livehome.util.SUtil;

/**
 * Reads and writes the launcher's settings in the preferences file that SharedPreferenceInit
 * seeds, with the same defaults (res/values/config_settings.xml).
 */
public class LiveHomeSettingsHelper {
	private static final String ALMOSTNEXUS_PREFERENCES = "launcher.preferences.almostnexus";

	/** The menu bar's flags in MenuHandle's order: its background, then its six tools. */
	private static final String[] MENU_HANDLE_KEYS = {"MenuHandleBg", "moudleSetting",
			"moudleTaskmgr", "moudleTheme", "moudleWallpaper", "moudleIconmgr", "moudleTransition"};
	/**
	 * Read index by index alongside MENU_HANDLE_KEYS, so both arrays must keep the same length and
	 * order.
	 */
	private static final boolean[] MENU_HANDLE_DEFAULTS = {true, true, true, true, true, false, false};

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// A missing key reads as the empty string, never null.
		return prefs(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		// commit writes the value before returning, so a read that follows sees it.
		prefs(context).edit().putString(key, value).commit();
	}

	/** 0 none, 1..6 the effects of DesktopEffectsActivity's list. */
	public static int getDesktopEffect(Context context) {
		return prefs(context).getInt("desktopEffect", 0);
	}

	public static void setDesktopEffect(Context context, int effect) {
		prefs(context).edit().putInt("desktopEffect", effect).commit();
	}

	public static String getDesktopIconLabelFontPackage(Context context) {
		return getString(context, "desktopLabelFontPackage");
	}

	public static void setDesktopIconLabelFontPackage(Context context, String value) {
		putString(context, "desktopLabelFontPackage", value);
	}

	public static String getDesktopIconLabelFontPath(Context context) {
		return getString(context, "desktopLabelFontPath");
	}

	public static void setDesktopIconLabelFontPath(Context context, String value) {
		putString(context, "desktopLabelFontPath", value);
	}

	public static String getDrawerIconLabelFontPackage(Context context) {
		return getString(context, "drawerLabelFontPackage");
	}

	public static void setDrawerIconLabelFontPackage(Context context, String value) {
		putString(context, "drawerLabelFontPackage", value);
	}

	public static String getDrawerIconLabelFontPath(Context context) {
		return getString(context, "drawerLabelFontPath");
	}

	public static void setDrawerIconLabelFontPath(Context context, String value) {
		putString(context, "drawerLabelFontPath", value);
	}

	/** ARGB background of the drawers. */
	public static int getDrawerColor(Context context) {
		return prefs(context).getInt("drawer_color",
				context.getResources().getInteger(R.integer.config_drawer_color));
	}

	/** Whether drawer icons sit on a coloured plate. */
	public static boolean getDrawerIconBackGround(Context context) {
		return prefs(context).getBoolean("pref.icon.icon.background",
				context.getResources().getBoolean(R.bool.config_usefancyBg));
	}

	public static int getDrawerIconLabelColor(Context context) {
		return prefs(context).getInt("drawerLabelColor",
				context.getResources().getInteger(R.integer.config_label_color));
	}

	/** Stored as text, as a list of R.array.menu_fontsize_values stores it. */
	public static int getDrawerIconLabelFontSize(Context context) {
		// The size is kept as text and turned into an int by SUtil.parseInt, with 14 as its
		// fallback.
		return SUtil.parseInt(prefs(context).getString("drawerLabelFontSize", null), 14);
	}

	public static boolean getDrawerIconLabelSingle(Context context) {
		return prefs(context).getBoolean("drawerLabelSingle", false);
	}

	/** True when the drawer shows as a list, false for the grid. */
	public static boolean getDrawerStyle(Context context) {
		return prefs(context).getBoolean("drawerListStyle",
				context.getResources().getBoolean(R.bool.config_listview_style));
	}

	public static void setDrawerStyle(Context context, boolean isList) {
		prefs(context).edit().putBoolean("drawerListStyle", isList).commit();
	}

	/** The icon pack's package; "" for none. */
	public static String getIconPackageId(Context context) {
		return getString(context, "iconPackageId");
	}

	public static void setIconPackageId(Context context, String packageName) {
		putString(context, "iconPackageId", packageName);
	}

	public static boolean[] getMenuHandleUI(Context context) {
		SharedPreferences prefs = prefs(context);
		// One flag per key: element 0 is the bar's background and elements 1 to 6 are its tools,
		// each defaulting to the matching MENU_HANDLE_DEFAULTS entry.
		boolean[] flags = new boolean[MENU_HANDLE_KEYS.length];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = prefs.getBoolean(MENU_HANDLE_KEYS[i], MENU_HANDLE_DEFAULTS[i]);
		}
		return flags;
	}

	public static boolean getStatFlag(Context context) {
		return prefs(context).getBoolean("statFlag", true);
	}

	public static boolean isStatKeyExist(Context context) {
		// getStatFlag answers true for a missing key, so only this contains check shows whether a
		// value was ever stored.
		return prefs(context).contains("statFlag");
	}

	/** Uses the application context that LauncherApplication keeps in Common. */
	public static void setStatFlag(boolean flag) {
		// Common must already hold the application context when this runs, since no context is
		// passed in.
		prefs(Common.getInstance().getAppContext()).edit().putBoolean("statFlag", flag).commit();
	}

	/** Row height of the task manager's lists, in pixels. */
	public static int getTaskmgrItemHeight(Context context) {
		return prefs(context).getInt("taskmgr_itemheight",
				context.getResources().getInteger(R.integer.config_taskmgr_itemheight));
	}

	public static boolean getTaskmgrShowOnNotify(Context context) {
		return prefs(context).getBoolean("taskmgr_showon_notify",
				context.getResources().getBoolean(R.bool.config_taskmgr_showon_notify));
	}

	public static String getUUID(Context context) {
		return getString(context, "uuid");
	}

	public static void setUUID(Context context, String uuid) {
		putString(context, "uuid", uuid);
	}

	public static boolean isUUIDExist(Context context) {
		// Like isStatKeyExist, this separates a key that was never set from getUUID's empty-string
		// answer for a missing key.
		return prefs(context).contains("uuid");
	}
}
