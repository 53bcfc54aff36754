/*
 * Resolves the launcher's images, such as app icons, menu icons, selectors, clock parts, search
 * bar pieces and wallpapers, from the active theme, and falls back to the launcher's own resources
 * when the theme lacks one. A theme is either an installed package, read by resource name through
 * a package context, or a folder of files under THEME_DOWNLOAD_PATH. The single shared instance
 * loads the theme id and file-theme flag from the "themeId" preferences, and setApplyTheme
 * rewrites both and rebuilds the package context. Nearly every getter goes through getDrawable,
 * which sends the listed keys of a file theme to ThemeHelper.
 */
package com.mo.android.livehome.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.util.BitmapDrawableReflection;
import com.mo.android.livehome.util.Common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThemeManager {
	/**
	 * For a file theme, these keys are built by ThemeHelper.getXMLDrawable instead of being read
	 * as a raw image file. They are matched exactly and case-sensitively by needsThemeHelper.
	 */
	private static final String[] NEED_THEMEHELPER_KEY = {"delete_zone_selector", "grid_selector", "handle", "handle_icon", "lab_bg", "lab2_bg",
		                                                  "rab_bg", "rab2_bg", "shortcut_selector", "textfield_searchwidget_default", "search_floater",
		                                                  "tray_handle_normal"};
	private static ThemeManager themeManager = null;
	private DisplayMetrics metrics = null;
	private final Context ctx = Common.getInstance().getAppContext();
	/**
	 * Holds the installed theme package's context. It stays null for the default theme (id null or
	 * "0"), for file themes, and when the package cannot be found.
	 */
	private Context themeCtx;
	private String themeId;
	private static ThemeHelper themeHelper;
	/**
	 * When true, themeId names a folder under THEME_DOWNLOAD_PATH rather than a package.
	 */
	private boolean isFileTheme = false;

	/**
	 * Buffer size in bytes for reading theme image files in getDrawable.
	 */
	private static final int BUFFER = 8192;

	/**
	 * A missing theme package only prints the stack trace and leaves themeCtx null, so getDrawable
	 * returns null and every getter falls back to built-in resources.
	 */
	private ThemeManager() {
		metrics = ScreenFactory.getInstance().getMetrics();
		themeId = ctx.getSharedPreferences("themeId", Context.MODE_PRIVATE).getString("themeId", null);
		isFileTheme = ctx.getSharedPreferences("themeId", Context.MODE_PRIVATE).getBoolean("isFileTheme", false);
		if (themeId != null && !themeId.equals("0") && !isFileTheme) {// XXX 默认主题的处理
			try {
				themeCtx = ctx.createPackageContext(themeId, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean checkIsFileTheme() {
		return isFileTheme;
	}

	/**
	 * The shared instance is built on the first call. themeHelper is static and is set only here,
	 * so getDrawable needs a prior getInstance call before it can serve ThemeHelper keys.
	 */
	public static ThemeManager getInstance() {
		if (themeManager == null) {
			themeManager = new ThemeManager();
		}
		themeHelper = ThemeHelper.getInstance();
		return themeManager;
	}

	public float getDensity() {
		return metrics.density;
	}

	/**
	 * The preferences are committed before the fields change, so a new instance built later reads
	 * the same theme. For example, setApplyTheme("0", false) stores "0" and clears themeCtx.
	 */
	public void setApplyTheme(String themeId, boolean isFileTheme) {
		SharedPreferences sp = ctx.getSharedPreferences("themeId", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("themeId", themeId);
		editor.putBoolean("isFileTheme", isFileTheme);
		editor.commit();
		this.themeId = themeId;
		this.isFileTheme = isFileTheme;
		// Keeps ThemeHelper's theme id in step with this one for the XML-built drawables.
		ThemeHelper.setThemeId(themeId);
		if (themeId == null || themeId.equals("0") || isFileTheme) {
			themeCtx = null;
		} else {
			try {
				if (themeId != null) {
					themeCtx = ctx.createPackageContext(themeId, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				} else {
					themeCtx = null;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The launcher's icons, selectors and (with no icon pack chosen) menu bar take the new theme
		// when it starts again.
		Launcher launcher = Common.getInstance().getLanucher();
		if (launcher != null) {
			launcher.setShouldRestart(true);
		}
	}

	public Context getThemeContext() {
		return themeCtx;
	}

	/**
	 * Builds the theme key from the package and class name, with dots turned into underscores and
	 * everything lower-cased. For example, package "com.a.b" and class "com.a.b.Main" give
	 * "com_a_b_com_a_b_main". If the theme has no such image, the activity's own icon is used.
	 */
	public Drawable getIcon(PackageManager manager, ActivityInfo info) {
		String key = new StringBuilder(String.valueOf(info.packageName)).append("_").append(info.name).toString().replace('.', '_').toLowerCase();
		Drawable d = getDrawable(key);
		if (d == null) {
			d = info.loadIcon(manager);
		}
		return Utilities.createIconThumbnail(d, ctx);
	}

	/**
	 * Unlike the ActivityInfo overload, this returns null when the active theme has no image for
	 * the key.
	 */
	public Drawable getIcon(String appkey) {
		Drawable d = getDrawable(appkey);
		if (d == null) {
			d = null;
		} else {
			d = Utilities.createIconThumbnail(d, ctx);
		}
		return d;
	}

	/**
	 * Looks the key up as a drawable in the given context's own package, whatever theme is active.
	 * It returns null when the context is null or has no such resource.
	 */
	public Drawable getIcon(Context foreignContext, String appkey) {
		Drawable d = null;
		int resId;
		if (foreignContext != null) {
			String pkgName = foreignContext.getPackageName();
			resId = foreignContext.getResources().getIdentifier(appkey, "drawable", pkgName);
			if (resId != 0) {
				d = foreignContext.getResources().getDrawable(resId);
			}
		}
		if (d == null) {
			d = null;
		} else {
			d = Utilities.createIconThumbnail(d, ctx);
		}
		return d;
	}

	public Drawable getIcon(String filePath, String appkey) {
		Drawable d = null;
		if (d == null) {
			// filePath and appkey are joined with no separator, so filePath must already end with
			// one.
			d = Drawable.createFromPath(filePath + appkey);
		}
		return Utilities.createIconThumbnail(d, ctx);
	}

	/**
	 * Indexes 0 to 5 mean add, gallery, search, notifications, preferences and the theme entry.
	 * The theme entry falls back to menubar_setting.
	 */
	public Drawable getMenuIcon(int idx) {
		Drawable d = null;
		switch (idx) {
		case 0:
			d = getDrawable("ic_menu_add");
			if (d == null) {
				d = ctx.getResources().getDrawable(android.R.drawable.ic_menu_add);
			}
			break;
		case 1:
			d = getDrawable("ic_menu_gallery");
			if (d == null) {
				d = ctx.getResources().getDrawable(android.R.drawable.ic_menu_gallery);
			}
			break;
		case 4:
			d = getDrawable("ic_menu_preferences");
			if (d == null) {
				d = ctx.getResources().getDrawable(android.R.drawable.ic_menu_preferences);
			}

			break;
		case 5:
			d = getDrawable("menu_panda_theme");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menubar_setting);
			}
			break;
		case 2:
			d = getDrawable("ic_menu_search");
			if (d == null) {
				d = ctx.getResources().getDrawable(android.R.drawable.ic_search_category_default);
			}
			break;
		case 3:
			d = getDrawable("ic_menu_notifications");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.ic_menu_notifications);
			}
			break;
		}

		return Utilities.createIconThumbnail(d, ctx);
	}

	public Drawable getDesktopSelector() {
		Drawable d = getDrawable("shortcut_selector");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.shortcut_selector);
		}
		return d;
	}

	public Drawable getGridBackGround() {
		// The theme key "drawer" falls back to the built-in grid_selector image.
		Drawable d = getDrawable("drawer");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.grid_selector);
		}
		return d;
	}

	public Drawable getGridSelector() {
		Drawable d = getDrawable("grid_selector");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.grid_selector);
		}
		return d;
	}

	public Drawable getDeleteDrawable() {
		Drawable d = getDrawable("ic_delete");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.ic_delete);
		}
		return d;
	}

	public Drawable getDeleteSelector() {
		Drawable d = getDrawable("delete_zone_selector");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.delete_zone_selector);
		}
		return d;
	}

	public Drawable getFolderCloseDrawable() {
		Drawable d = getDrawable("ic_launcher_folder");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.ic_launcher_folder);
		}
		return Utilities.createIconThumbnail(d, ctx);
	}

	public Drawable getFolderOpenDrawable() {
		Drawable d = getDrawable("ic_launcher_folder_open");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.ic_launcher_folder_open);
		}
		return Utilities.createIconThumbnail(d, ctx);
	}
	
	
	public Drawable getDial() {
		Drawable d = getDrawable("clock_dial");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.clock_night_clock);
		}
		return d;
	}

	public Drawable getHourHand() {
		Drawable d = getDrawable("clock_hour");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.clock_hour);
		}
		return d;
	}

	public Drawable getMinuteHand() {
		Drawable d = getDrawable("clock_minute");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.clock_minute);
		}
		return d;
	}

	public Drawable getSearchTextfield() {
		// Two theme keys are tried in turn. textfield_searchwidget_default is a ThemeHelper key,
		// so for a file theme the second try is built by ThemeHelper.
		Drawable d = getDrawable("textfield_searchwidget");
		if (d == null) {
			d = getDrawable("textfield_searchwidget_default");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.textfield_searchwidget);
			}
		}
		return d;
	}

	public Drawable getSearchPlate() {
		Drawable d = getDrawable("search_floater");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.search_floater);
		}
		return d;
	}

	public Drawable getSearchButton() {
		Drawable d = getDrawable("ic_btn_search");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.ic_btn_search);
		}
		return d;
	}

	public Drawable getVoiceButton() {
		Drawable d = getDrawable("ic_btn_speak_now");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.ic_btn_speak_now);
		}
		return d;
	}

	public Drawable getPlaceholder() {
		Drawable d = getDrawable("placeholder_google");
		if (d == null) {
			d = ctx.getResources().getDrawable(R.drawable.placeholder_google);
		}
		return d;
	}

	/**
	 * With no package context, this reads the file drawable/wallpaper in the theme's folder. A
	 * missing file, a decode error or running out of memory returns null.
	 */
	public Bitmap getWallpaper() {
		Bitmap bp = null;
		if (themeCtx == null) {
			InputStream is = null;
			try {
				is = new FileInputStream(SystemConst.THEME_DOWNLOAD_PATH + themeId + "/drawable/wallpaper");
				bp = BitmapFactory.decodeStream(is);
			} catch (OutOfMemoryError e) {
				return null;
			} catch (Exception e) {
				return null;
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				// The finally block runs on the early returns too, so garbage collection is
				// requested after every decode attempt.
				System.gc();
				System.runFinalization();
				System.gc();
			}
			return bp;
		}
		// With a package theme, "wallpaper" is looked up as a drawable in the package named by
		// themeId. It returns null when that package has none.
		int resId = themeCtx.getResources().getIdentifier("wallpaper", "drawable", themeId);
		if (resId != 0) {
			InputStream is = null;
			try {
				is = themeCtx.getResources().openRawResource(resId);
				bp = BitmapFactory.decodeStream(is);
			} catch (OutOfMemoryError e) {
				return null;
			} catch (Exception e) {
				return null;
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				System.gc();
				System.runFinalization();
				System.gc();
			}
			return bp;
		} else {
			return null;
		}
	}

	/**
	 * Reads the "wallpaper" drawable from the given context's package. In that branch, only
	 * OutOfMemoryError is caught and turned into null. With no such drawable, it tries the
	 * framework resource through themeCtx, and any exception there gives null.
	 */
	public Bitmap getWallpaper(Context foreignContext) {
		if (foreignContext != null) {
			String pkgName = foreignContext.getPackageName();
			int resId = foreignContext.getResources().getIdentifier("wallpaper", "drawable", pkgName);
			Bitmap bp = null;
			InputStream is = null;
			if (resId != 0) {
				try {
					is = foreignContext.getResources().openRawResource(resId);
					bp = BitmapFactory.decodeStream(is);
				} catch (OutOfMemoryError e) {
					return null;
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
					}
					System.gc();
					System.runFinalization();
					System.gc();
				}
				return bp;
			} else {
				try {
					// fallback to a framework drawable
					is = themeCtx.getResources().openRawResource(17301816);
					bp = BitmapFactory.decodeStream(is);
					is.close();
					return bp;
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Decodes the file at the path exactly as given. An open or decode failure, or running out of
	 * memory, returns null.
	 */
	public Bitmap getWallpaper(String filePath) {
		Bitmap bp = null;
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			bp = BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			System.gc();
			System.runFinalization();
			System.gc();
		}
		return bp;
	}

	/**
	 * The central theme lookup behind every getter. A package theme resolves the key as a drawable
	 * name in that package. A file theme either asks ThemeHelper or reads themeId/drawable/key.
	 * The default theme always yields null. Any RuntimeException is swallowed, so callers only
	 * ever see null for "not found".
	 */
	public Drawable getDrawable(String key) {
		Drawable d = null;
		try {
			if (key != null) {
				if (themeCtx != null && !isFileTheme) {
					int resId = themeCtx.getResources().getIdentifier(key, "drawable", themeId);
					if (resId != 0) {
						d = themeCtx.getResources().getDrawable(resId);
					}
				} else {// XXX 自定义主题的处理
					if (isFileTheme) {
						if(needsThemeHelper(key)) {// 需要ThemeHelper来助阵
							d = themeHelper.getXMLDrawable(key);
						} else {
							FileInputStream stream = null;
							BufferedInputStream bufferedStream = null;
							try {
								File file = new File(SystemConst.THEME_DOWNLOAD_PATH + themeId + "/drawable/" + key);
								// Returning here skips the density step below, since there is no
								// drawable to adjust.
								if(!file.exists()) {// 勿动
									return d;
								}
								stream = new FileInputStream(file);
								bufferedStream = new BufferedInputStream(stream, BUFFER);
								d = BitmapDrawable.createFromStream(bufferedStream, "");
								stream.close();
								bufferedStream.close();
							} catch (Exception e) {
								try {
									if (null != stream) stream.close();
									if (null != bufferedStream) bufferedStream.close();
								} catch (Exception e2) {}
							}
						}
						// File-theme bitmaps get the screen's DisplayMetrics density so they scale
						// like packaged resources. This runs for ThemeHelper results too.
						if (d != null && d instanceof BitmapDrawable) {//设置DisplayMetrics
							BitmapDrawableReflection.setDensity((BitmapDrawable) d, metrics);
						}
					}
				}
			}
		} catch (RuntimeException e) {}
		return d;
	}

	public String getThemeId() {
		return themeId;
	}
	
	/**
	 * 是否需要 ThemeHelper 来助阵
	 * @param key drawable name.
	 * @return true if needs.
	 */
	public static boolean needsThemeHelper(String key) {
	    // A linear scan of the 12 keys. A null key returns false, because equals(null) is false.
	    for(int i = 0;i < NEED_THEMEHELPER_KEY.length;i ++) {
	        if(NEED_THEMEHELPER_KEY[i].equals(key)) {
	            return true;
	        }
	    }
        return false;
    }	

	/**
	 * Positions 0 to 9 are themeable with built-in fallbacks. Position 10 always uses the built-in
	 * running-tab image. Any other position returns null.
	 */
	public Drawable getMenuHandleDrawable(int position) {
		Drawable d = null;
		switch (position) {
		case 0:// search
			d = getDrawable("menu_search_selector");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menu_search_selector);
			}
			break;
		case 1:// setting
			d = getDrawable("menubar_setting");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menubar_setting);
			}
			break;
		case 2:// app manager
			d = getDrawable("menubar_taskmanager");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menubar_taskmanager);
			}
			break;
		case 3:// theme
			d = getDrawable("menubar_theme");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menubar_theme);
			}
			break;
		case 4:// wallpaper
			d = getDrawable("menubar_wallpaper");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menubar_wallpaper);
			}
			break;
		case 5:// icon
			d = getDrawable("menubar_icon");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menubar_icon);
			}
			break;
		case 6:// effect
			d = getDrawable("menubar_effect");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menubar_effect);
			}
			break;
		case 7:// view sample
			d = getDrawable("menu_switch_selector2");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menu_switch_selector2);
			}
			break;
		case 8:// menu background
			// The theme key "menubar" falls back to the built-in menu_background image.
			d = getDrawable("menubar");
			if (d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menu_background);
			}
			break;
		case 9:
			d = getDrawable("menubar_more");
			if(d == null) {
				d = ctx.getResources().getDrawable(R.drawable.menubar_more);
			}
			break;
		case 10:
			d = ctx.getResources().getDrawable(R.drawable.ic_tab_running);
		}
		return d;
	}
}
