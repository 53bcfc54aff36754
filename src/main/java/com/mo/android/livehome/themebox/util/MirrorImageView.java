/*
 * Builds, once in the constructor, a new bitmap that stacks the original, a transparent strip GAP
 * pixels high and the vertically flipped lower half, then fades the flipped part with a gradient
 * mask. Later setImageBitmap calls set a bitmap without this mirror.
 */
package com.mo.android.livehome.themebox.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap with a fading mirror image of the bitmap's lower half
 * below it, as the online themes gallery draws its items.
 */
public class MirrorImageView extends ImageView {
	private static final int GAP = 4;

	public MirrorImageView(Context context, Bitmap bitmap) {
		super(context);
		setImageBitmap(bitmap == null ? null : withMirror(bitmap));
	}

	private static Bitmap withMirror(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		// The flip matrix turns the rows from height/2 down upside down; for an odd height of 101
		// the mirror takes 51 rows.
		Bitmap mirror = Bitmap.createBitmap(bitmap, 0, height / 2, width, height - height / 2, flip, false);
		Bitmap result = Bitmap.createBitmap(width, height + GAP + mirror.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(mirror, 0, height + GAP, null);
		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height + GAP, 0, result.getHeight(), 0x70FFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
		// DST_IN keeps the drawn pixels and multiplies their alpha by the gradient's alpha, so the
		// mirror fades to fully transparent at the bottom.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + GAP, width, result.getHeight(), fade);
		return result;
	}
}
