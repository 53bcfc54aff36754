/*
 * Receives a GetBitmap download's start, its decoded image with the raw bytes, or its failure.
 */
package com.mo.android.livehome.themebox;

import android.graphics.Bitmap;

public interface GetBitmapCallback {
	void onBitmapStart();

	void onBitmapLoaded(Bitmap bitmap,byte[] bitmapData);
	
	void onBitmapError();

}
