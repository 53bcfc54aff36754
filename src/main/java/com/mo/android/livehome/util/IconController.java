/*
 * Lazily built singleton that serves images from an icon pack application chosen in the launcher
 * settings, falling back to the launcher's own resources. The constructor reads the app context
 * from Common, records the screen metrics and, when a pack id is set, opens that package's
 * context. getDrawable, getWallpaper and getMenuHandleDrawable then look resources up by name in
 * that context. Common's app context must be set before the first getInstance call, because the
 * constructor dereferences it.
 */
package com.mo.android.livehome.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mo.android.livehome.LiveHomeSettingsHelper;
import com.mo.android.livehome.R;

import java.io.IOException;
import java.io.InputStream;

public class IconController {
	private final DisplayMetrics metrics = new DisplayMetrics();
	private final Context ctx;
	private Context iconCtx;
	private static IconController controller = null;
	/**
	 * Pack package name; null, "0" or an empty string means no pack, which leaves iconCtx null.
	 */
	private String iconpkgID;

	private IconController() {
		ctx = Common.getInstance().getAppContext();
		WindowManager windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);

		windowManager.getDefaultDisplay().getMetrics(metrics);

		iconpkgID = LiveHomeSettingsHelper.getIconPackageId(ctx);

		if (iconpkgID != null && !iconpkgID.equals("0")
				&& !iconpkgID.equals("")) {
			try {
				// If the package is not installed, the exception is printed and iconCtx stays
				// null, so every pack lookup falls back or returns null.
				iconCtx = ctx
						.createPackageContext(iconpkgID,
								Context.CONTEXT_INCLUDE_CODE
										| Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The first call fixes the pack id and the screen metrics for the life of the instance.
	 */
	public static IconController getInstance() {
		if (controller == null) {
			controller = new IconController();
		}
		return controller;
	}

	public float getDensity() {
		return metrics.density;
	}

	public Bitmap getWallpaper() {
		if (iconCtx != null) {
			// Looks up a drawable named wallpaper in the pack; getIdentifier returns 0 when it is
			// absent, which skips to returning null.
			int resId = iconCtx.getResources().getIdentifier("wallpaper",
					"drawable", iconpkgID);

			if (resId != 0) {
				InputStream is = null;
				Bitmap bp = null;

				try {
					is = iconCtx.getResources().openRawResource(resId);
					bp = BitmapFactory.decodeStream(is);
					return bp;
				} catch (java.lang.OutOfMemoryError e) {
					return null;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							// Do nothing
						}
					}
					System.gc();
					System.runFinalization();
					System.gc();
				}
			}
		}

		return null;
	}

	/**
	 * Same lookup against any package's context, using that package's own name. When the package
	 * has no wallpaper drawable, a fixed resource id is decoded through iconCtx instead, and any
	 * failure there, including a null iconCtx, ends in null.
	 */
	public Bitmap getWallpaper(Context foreignContext) {
		if (foreignContext != null) {
			String pkgName = foreignContext.getPackageName();
			int resId = foreignContext.getResources().getIdentifier(
					"wallpaper", "drawable", pkgName);

			if (resId != 0) {
				InputStream is = null;
				Bitmap bp = null;

				try {
					is = foreignContext.getResources().openRawResource(resId);
					bp = BitmapFactory.decodeStream(is);
					return bp;
				} catch (java.lang.OutOfMemoryError e) {
					return null;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							// Do nothing
						}
					}
					System.gc();
					System.runFinalization();
					System.gc();
				}
			}

			try {
				// fall back to a system drawable resource
				InputStream is = iconCtx.getResources().openRawResource(
						17301816);
				Bitmap bp = BitmapFactory.decodeStream(is);

				is.close();
				return bp;
			} catch (Exception e) {

			}
		}

		return null;
	}

	/**
	 * 
	 * @param key
	 * @return default null
	 */
	public Drawable getDrawable(String key) {
		Drawable d = null;

		// A null key returns null at once; a missing pack or a missing resource also gives null,
		// and lookup errors are absorbed.
		if (key == null)
			return d;

		try {
			if (iconCtx != null) {
				int resId = iconCtx.getResources().getIdentifier(key,
						"drawable", iconpkgID);
				if (resId != 0) {
					d = iconCtx.getResources().getDrawable(resId);
				}
			}
		} catch (Resources.NotFoundException e) {
			// Do nothing.
		} catch (RuntimeException e) {
			// Do nothing.
		}

		return d;
	}

	public String getIconPkgId() {
		return iconpkgID;
	}

	public Drawable getMenuHandleDrawable(int i) {
		Drawable d = null;

		// Indexes 0 to 8 each pick a menu image. Each image is tried first from the pack by name,
		// then from the launcher's resource of the same name. Any other index returns null.
		switch (i) {
		case 0:
			// Search
			d = getDrawable("menu_search_selector");
			if (d == null)
				d = ctx.getResources().getDrawable(R.drawable.menu_search_selector);
			break;
		case 1:
			// Settings
			d = getDrawable("menubar_setting");
			if (d == null){
				d = ctx.getResources().getDrawable(R.drawable.menubar_setting);
			}
			break;
		case 2:
			// Task Manager
			d = getDrawable("menubar_taskmanager");
			if (d == null)
				d = ctx.getResources().getDrawable(
						R.drawable.menubar_taskmanager);
			break;
		case 3:
			// Theme
			d = getDrawable("menubar_theme");
			if (d == null)
				d = ctx.getResources().getDrawable(R.drawable.menubar_theme);
			break;
		case 4:
			// Wallpaper
			d = getDrawable("menubar_wallpaper");
			if (d == null)
				d = ctx.getResources().getDrawable(R.drawable.menubar_wallpaper);
			break;
		case 5:
			// Icons
			d = getDrawable("menubar_icon");
			if (d == null)
				d = ctx.getResources().getDrawable(R.drawable.menubar_icon);
			break;
		case 6:
			// Effect
			d = getDrawable("menubar_effect");
			if (d == null)
				d = ctx.getResources().getDrawable(R.drawable.menubar_effect);
			break;
		case 7:
			// hide statusbar
			d = getDrawable("menu_switch_selector2");
			if (d == null)
				d = ctx.getResources().getDrawable(R.drawable.menu_switch_selector2);
			break;
		case 8:
			// dialog bg
			d = getDrawable("menu_background");
			if (d == null)
				d = ctx.getResources().getDrawable(R.drawable.menu_background);
			break;
		}

		return d;
	}
}
