/*
 * Gallery that shrinks and fades each item geometrically with its distance from the selected item
 * and shifts it sideways so neighbours overlap toward the centre. The static transformation is
 * rebuilt for every child on each call and leaves the selected child untouched at full opacity.
 */
package com.mo.android.livehome.themebox.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class MirrorGallery extends Gallery {

	public MirrorGallery(Context context) {
		super(context);
	}

	public MirrorGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overwritten with a distance-based value for every unselected child, so a value passed to
	 * setUnselectedAlpha lasts only until the next transformation.
	 */
	private float mUnselectedAlpha;
	private static double SQRT_2 = Math.sqrt(2);

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	// used for mirror Effect
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();

		int position = getPositionForView(child);
		boolean selected;

		if (position == getSelectedItemPosition()) {
			selected = true;
		} else {
			selected = false;

			// Scale Image
			int offset = position - getSelectedItemPosition();
			float scale = getScale(offset);
			// Alpha
			mUnselectedAlpha = getAlpha(offset);

			// Image Matrix
			final Matrix imageMatrix = t.getMatrix();
			imageMatrix.postScale(scale, scale);
			if (offset > 0) {
				float preScale = getScale(offset - 1);
				// Example for offset 1 and width 100: scale 0.7071 and preScale 1 give
				// 100*0.2929/2 - 10, about 4.6 pixels. The vertical term centres the shrunken
				// child.
				imageMatrix.postTranslate(child.getWidth() * (preScale - scale)
						/ 2 - offset * 10, child.getHeight() * (1 - scale) / 2);
			} else {
				float preScale = getScale(offset + 1);
				// Example for offset -1 and width 100: (2 - 1 - 0.7071)*100/2 + 10, about 24.6
				// pixels, so the subtraction of offset*10 shifts left-side items rightward.
				imageMatrix.postTranslate(child.getWidth() * (2 - preScale - scale) / 2 - offset * 10, 
										  child.getHeight() * (1 - scale) / 2);
			}

		}

		t.setAlpha(selected ? 1 : mUnselectedAlpha);

		return true;
	}

	// Scale of child, by distance from center
	public float getScale(int offset) {
		// Each step away divides the size by the square root of two: offset 1 gives about 0.707,
		// offset 2 gives 0.5, and offset 4 gives 0.25.
		return Math.max(0, 1.0f / (float) Math.pow(SQRT_2, Math.abs(offset)));
	}

	public float getAlpha(int offset) {
		return Math.max(0, 1.0f / (float) Math.pow(SQRT_2, Math.abs(offset)));
	}
}
