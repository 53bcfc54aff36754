/*
 * Static helper that scales a bitmap to a target width through Bitmap.createScaledBitmap with
 * filtering.
 */
package com.mo.android.livehome.themebox.util;

import android.graphics.Bitmap;

public class BitMapUtil {

	/**
	 * Scales the bitmap to the width, keeping its aspect ratio; null stays null.
	 */
	public static Bitmap ResizeBitmap(Bitmap bitmap, int width) {
		if (bitmap == null) {
			return null;
		}
		// Example: 200x100 at width 80 gives height 40; the floor of 1 keeps a very flat result a
		// valid size.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
