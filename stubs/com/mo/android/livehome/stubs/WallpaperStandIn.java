/*
 * Keeps the last wallpaper set and returns it, or a plain default.
 */
package com.mo.android.livehome.stubs;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's wallpaper service, in place of Robolectric's own shadow of
 * WallpaperManager, which names a class that SDK 35 lacks and so cannot load (registered in
 * robolectric.properties). It keeps the still wallpaper that is set and gives it back, or a plain
 * default one, two screens wide, while none is set; there is no live wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperStandIn {
	private static Bitmap sWallpaper;

	@Implementation
	protected Drawable getDrawable() {
		Bitmap wallpaper = sWallpaper;
		if (wallpaper == null) {
			wallpaper = Bitmap.createBitmap(960, 800, Bitmap.Config.ARGB_8888);
			wallpaper.eraseColor(0xFF1F3A5F);
		}
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
	}

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		return null;
	}

	@Implementation
	protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
		// Crop hint, backup flag and which are ignored and 1 returned; WallpaperManager returns
		// the new wallpaper's id.
		sWallpaper = bitmap;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		return 1;
	}

	@Implementation
	protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
		return setBitmap(BitmapFactory.decodeStream(data), visibleCropHint, allowBackup, which);
	}

	@Resetter
	public static void reset() {
		sWallpaper = null;
	}
}
