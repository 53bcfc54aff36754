/*
 * Process-wide holder of display measurements read once on first getInstance, which builds the
 * instance under a lock. It caches the screen size in portrait order, a density-scaled icon size,
 * the notification height and a maximum wallpaper size equal to the portrait screen.
 * getScreenWidth and getScreenHeight query the display again on each call, and the static helpers
 * read system properties.
 */
package com.mo.android.livehome.factory;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Common;
import com.mo.android.livehome.util.SUtil;

public class ScreenFactory {
	
	private static ScreenFactory sInstance;
	private static Object sLock = new Object();
	private DisplayMetrics metrics;

	private int maxWallpaperHeight = 480;
	private int maxWallpaperWidth = 320;
	
	private int notificationHeight = 25;
	private int iconSize = 48;

	public ScreenFactory() {
		init();
	}

	private void init() {
		Context ctx = Common.getInstance().getAppContext();
		metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		// Width is always stored as the shorter side, so an 800x480 landscape reading becomes
		// 480x800.
		if (metrics.widthPixels > metrics.heightPixels) {
			int tmp = metrics.widthPixels;
			metrics.widthPixels = metrics.heightPixels;
			metrics.heightPixels = tmp;
		}
		try {
			notificationHeight = SUtil.parseInt(
					ctx.getString(R.string.notification_height), 25);
			
			iconSize = SUtil.parseInt(
					ctx.getString(R.string.default_icon_size), iconSize);
			// The compound assignment narrows the float product to int: 48 at density 1.5 gives
			// 72, and at 1.33 gives 63.
			iconSize *= metrics.density;// 密度比例缩放
			
		} catch (Exception e) {
			// Any failure resets both values, including a notification height that had already
			// parsed.
			notificationHeight = 25;
			iconSize = 48;
		}

		maxWallpaperHeight = metrics.heightPixels;
		maxWallpaperWidth = metrics.widthPixels;

	}

	public static ScreenFactory getInstance() {
		synchronized (sLock) {
			if (sInstance == null) {
				sInstance = new ScreenFactory();
			}
		}
		return sInstance;
	}

	public int getScreenWidth(Context ctx) {
		WindowManager windowManager = (WindowManager)ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}
	public int getScreenHeight(Context ctx) {
		WindowManager windowManager = (WindowManager)ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();
	}
	
	public boolean isPortrait(){
		boolean result=true;
        Context ctx = Common.getInstance().getAppContext() ;
        // Without an application context the process kills itself rather than continue.
        if( ctx == null ) {
          android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Only an explicit portrait configuration counts; landscape and undefined both return
        // false.
        if( ctx.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT )
        	result=false;
        return result;
	}
	
	public DisplayMetrics getMetrics(){
		return metrics;
	}
	
	public int getIconSize() {
		return iconSize;
	}

	public int getMaxWallpaperHeight() {
		return this.maxWallpaperHeight;
	}

	public int getMaxWallpaperWidth() {
		return this.maxWallpaperWidth;
	}

	public int getNotificationHeight() {
		return notificationHeight;
	}
	
	public static int getDeviceDensity(){
		
		// The emulator property takes precedence over the device one, and 160 dpi is used when
		// neither is set.
		return SystemProperties.getInt("qemu.sf.lcd_density", SystemProperties.getInt("ro.sf.lcd_density", DisplayMetrics.DENSITY_DEFAULT));
		
	}
	
	public static boolean isLargeScreen(){
		// True only at exactly 240 dpi; higher densities return false.
		return getDeviceDensity()==DisplayMetrics.DENSITY_HIGH;
	}

}
