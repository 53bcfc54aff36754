/*
 * Renders icons into square bitmaps of the icon size held by ScreenFactory's shared instance. The
 * long side fits the square and the short side is centred. createBitmapThumbnail wraps a bitmap
 * and reuses the drawable path.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mo.android.livehome.factory.ScreenFactory;

/**
 * Icon thumbnails at the launcher's icon size (ScreenFactory).
 */
public class Utilities {

	/**
	 * The icon drawn centred into a square of the icon size, keeping its aspect ratio; null
	 * for null.
	 */
	public static Drawable createIconThumbnail(Drawable icon, Context context) {
		if (icon == null) {
			return null;
		}
		int size = ScreenFactory.getInstance().getIconSize();
		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();
		int w = size;
		int h = size;
		// A drawable with no intrinsic size fills the whole square. For example, at size 48 a
		// 96x48 icon gets h = 48*48/96 = 24 and is drawn at (0,12)-(48,36).
		if (width > 0 && height > 0) {
			if (width > height) {
				// Math.max(1, ...) keeps a very thin icon at least one pixel high.
				h = Math.max(1, size * height / width);
			} else {
				w = Math.max(1, size * width / height);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The drawable's bounds are saved and put back, so other users of the same drawable see
		// them unchanged.
		Rect old = new Rect(icon.getBounds());
		icon.setBounds((size - w) / 2, (size - h) / 2, (size + w) / 2, (size + h) / 2);
		icon.draw(new Canvas(bitmap));
		icon.setBounds(old);
		return new FastBitmapDrawable(bitmap);
	}

	public static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		// The cast holds because createIconThumbnail returns a FastBitmapDrawable for any non-null
		// input.
		return ((FastBitmapDrawable) createIconThumbnail(new FastBitmapDrawable(bitmap), context)).getBitmap();
	}
}
