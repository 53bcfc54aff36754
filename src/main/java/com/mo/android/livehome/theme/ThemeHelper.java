/*
 * Loads theme images straight from files in the downloaded theme's folder and builds drawables for
 * launcher widgets from them. A single shared instance resolves image keys against drawablePath.
 * drawablePath is rebuilt from themeId and the screen orientation on every getInstance and
 * setThemeId call. getXMLDrawable maps a widget key to a state list, a two-image transition or a
 * single bitmap. It gets each image from getDrawableByKey, which returns null when a file is
 * missing or fails to load.
 */
package com.mo.android.livehome.theme;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;

import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.factory.ScreenFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ThemeHelper {

	/**
	 * Buffer size in bytes for reading each image file.
	 */
	private static final int BUFFER = 8192;
	private static ThemeHelper instance = null;
	/**
	 * Read when the class is initialised and set again by ThemeManager.setApplyTheme; every path
	 * below is built from it.
	 */
	private static String themeId = ThemeManager.getInstance().getThemeId();
	/**
	 * In portrait this is THEME_DOWNLOAD_PATH + themeId + "/drawable-port/", and getDrawableByKey
	 * appends the key with no separator or extension.
	 */
	private static String drawablePath;

	public static ThemeHelper getInstance() {
		if (instance == null) {
			instance = new ThemeHelper();
		}
		// Runs on every call, not only the first, so a rotation since the last call is picked up
		// before the next load.
		updateDrawablePath();
		return instance;
	}

	/**
	 * Rebuilds the path at once so that later loads read the new theme's folder.
	 */
	static void setThemeId(String id) {
		themeId = id;
		updateDrawablePath();
	}

	public static void updateDrawablePath() {
		boolean isPortrait = ScreenFactory.getInstance().isPortrait();
		if (isPortrait) {
			drawablePath = SystemConst.THEME_DOWNLOAD_PATH + themeId + "/drawable-port/";
		} else {
			drawablePath = SystemConst.THEME_DOWNLOAD_PATH + themeId + "/drawable-land/";
		}
	}

	/**
	 * Keys are matched case-insensitively, and a matched background whose marker file is absent
	 * yields null. An unmatched key still returns a state list, but every state in it holds null.
	 */
	public Drawable getXMLDrawable(String key) {

		StateListDrawable drawable = new StateListDrawable();

		Drawable mDrawNormal = null;
		Drawable mDrawSelected = null;
		Drawable mDrawPressed = null;

		// The two-layer transition holds the normal image first and the active image second.
		if (key.equalsIgnoreCase("delete_zone_selector")) {
			// keys are resolved against drawablePath by getDrawableByKey
			String[] keys = { "delete_handle_normal", "delete_handle" };

			return getTransitionDrawable(keys);
		} else if (key.equalsIgnoreCase("grid_selector") || key.equalsIgnoreCase("shortcut_selector")) {

			// Grid and shortcut keys fall through to the shared state list at the end, where only
			// the pressed and focused-with-window-focus states get images.
			mDrawPressed = getDrawableByKey("pressed_application_background");
			mDrawSelected = getDrawableByKey("focused_application_background");

		} else if (key.equalsIgnoreCase("handle")) {

			return getDrawableByKey("tray_handle_normal");

		} else if (key.equalsIgnoreCase("handle_icon")) {

			String[] keys = { "ic_tray_expand", "ic_tray_collapse" };

			return getTransitionDrawable(keys);

		} else if (key.equalsIgnoreCase("lab_bg")) {

			// The existence check looks for the key itself under the orientation-free drawable
			// folder, while the images loaded are the _focus and _normal files from the
			// orientation folder.
			if (!isResourceExist(key))
				return null;
			mDrawPressed = getDrawableByKey("lab_bg_focus");
			mDrawSelected = getDrawableByKey("lab_bg_focus");
			mDrawNormal = getDrawableByKey("lab_bg_normal");

			// StateListDrawable uses the first state set that matches, in the order added, so
			// pressed takes precedence over the focus combinations.
			drawable.addState(new int[] { android.R.attr.state_pressed }, mDrawPressed);
			drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused },
					mDrawSelected);
			drawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_window_focused },
					mDrawNormal);
			// Unfocused in a focused window maps to null, so no background is drawn in that state.
			drawable.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_window_focused }, null);
			drawable
					.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_window_focused }, mDrawNormal);

			return drawable;

		} else if (key.equalsIgnoreCase("lab2_bg") || key.equalsIgnoreCase("rab2_bg")) {

			if (!isResourceExist(key))
				return null;
			// For example, "lab2_bg" loads "lab2_bg_focus" for the pressed and selected states and
			// "lab2_bg_normal" for the normal state.
			mDrawPressed = getDrawableByKey(key + "_focus");
			mDrawSelected = getDrawableByKey(key + "_focus");
			mDrawNormal = getDrawableByKey(key + "_normal");

			drawable.addState(new int[] { android.R.attr.state_pressed }, mDrawPressed);
			drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused },
					mDrawSelected);
			drawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_window_focused },
					mDrawNormal);
			drawable.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_window_focused }, null);
			drawable
					.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_window_focused }, mDrawNormal);

			return drawable;

		} else if (key.equalsIgnoreCase("rab_bg")) {

			if (!isResourceExist(key))
				return null;
			mDrawPressed = getDrawableByKey("rab_bg_focus");
			mDrawSelected = getDrawableByKey("rab_bg_focus");
			mDrawNormal = getDrawableByKey("rab_bg_normal");

			drawable.addState(new int[] { android.R.attr.state_pressed }, mDrawPressed);
			drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused },
					mDrawSelected);
			drawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_window_focused },
					mDrawNormal);
			drawable.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_window_focused }, null);
			drawable
					.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_window_focused }, mDrawNormal);

			return drawable;

		} else if (key.equalsIgnoreCase("textfield_searchwidget_default")) {

			return getDrawableByKey("textfield_searchwidget_default");

		} else if (key.equalsIgnoreCase("search_floater")) {

			return getDrawableByKey("search_floater");

		} else if (key.equalsIgnoreCase("tray_handle_normal")) {

			return getDrawableByKey("tray_handle_normal");
		}

		// Grid and shortcut keys reach these states, and so does any key that matched no branch.
		drawable.addState(new int[] { android.R.attr.state_pressed }, mDrawPressed);
		drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused }, mDrawSelected);
		drawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_window_focused }, null);
		drawable.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_window_focused }, null);
		drawable.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_window_focused }, null);

		return drawable;
	}

	/**
	 * Returns null when the file does not exist or opening or decoding it throws.
	 */
	private Drawable getDrawableByKey(String key) {

		Drawable d = null;
		FileInputStream in = null;
		BufferedInputStream buffer = null;
		boolean failed = false;
		try {
			File file = new File(drawablePath + key);

			if (!file.exists()) {
				return null;
			}
			in = new FileInputStream(file);
			buffer = new BufferedInputStream(in, BUFFER);
			d = BitmapDrawable.createFromStream(buffer, "");
			in.close();
			buffer.close();
		} catch (Exception e) {
			failed = true;
		}
		// After an exception, closes whichever streams were opened and ignores any error from
		// closing them.
		if (failed) {
			try {
				if (in != null) {
					in.close();
				}
				if (buffer != null) {
					buffer.close();
				}
			} catch (Exception ex) {
			}
		}

		return d;
	}

	private boolean isResourceExist(String key) {

		// For example, key "lab_bg" checks THEME_DOWNLOAD_PATH + themeId + "/drawable/lab_bg".
		return (new File(SystemConst.THEME_DOWNLOAD_PATH + themeId + "/drawable/" + key)).exists();
	}

	/**
	 * Makes one transition layer per key, in array order; a layer is null when its file could not
	 * be loaded.
	 */
	private Drawable getTransitionDrawable(String[] keys) {
		int count = keys.length;

		if ((keys == null) || (count < 1)) {
			return null;
		}
		Drawable[] drawables = new Drawable[keys.length];

		for (int i = 0; i < count; ++i) {
			drawables[i] = getDrawableByKey(keys[i]);
		}

		return new TransitionDrawable(drawables);

	}
}
