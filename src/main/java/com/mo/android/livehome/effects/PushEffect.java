/*
 * Pushes the current screen into 0..movex and the next into movex..WIDTH. Each full-screen
 * rectangle is mapped onto a narrower rectangle, which amounts to a horizontal scale and shift.
 */
package com.mo.android.livehome.effects;

import android.graphics.Canvas;
import android.graphics.Matrix;

public class PushEffect extends AbstractEffect {

	private static AbstractEffect instance = null;

	Matrix matrix = new Matrix();

	public static AbstractEffect getInstance() {
		if (instance == null) {
			instance = new PushEffect();
		}
		instance.initEffectParams();
		return instance;
	}

	@Override
	protected void initEffectParams() {
		super.initEffectParams();
	}

	@Override
	public void changeOneCanvas(Canvas canvas, int movex) {
		matrix.reset();
		float[] src = { 0, 0, WIDTH, 0, WIDTH, HEIGHT, 0, HEIGHT };
		// With WIDTH 480 and movex 120, the current screen shrinks to a quarter width, and the
		// next starts at x 120 at three-quarter width.
		float[] dst = { 0, 0, movex, 0, movex, HEIGHT, 0, HEIGHT };
		matrix.setPolyToPoly(src, 0, dst, 0, (src.length) >> 1);
		canvas.concat(matrix);
	}

	@Override
	public void changeNextCanvas(Canvas canvas, int movex) {
		matrix.reset();
		float[] src = { 0, 0, WIDTH, 0, WIDTH, HEIGHT, 0, HEIGHT };
		float[] dst = { movex, 0, WIDTH, 0, WIDTH, HEIGHT, movex, HEIGHT };
		matrix.setPolyToPoly(src, 0, dst, 0, (src.length) >> 1);
		canvas.concat(matrix);
	}
}
