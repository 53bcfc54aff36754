/*
 * Gives a cube-like screen switch: the current screen is squeezed into 0..movex and the next into
 * movex..WIDTH. Each uses a perspective map that shortens the far edge vertically by an amount
 * tied to OFFSET_CONST. initEffectParams sets OFFSET_CONST to 32 or 48 density-scaled pixels by
 * orientation.
 */
package com.mo.android.livehome.effects;

import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.mo.android.livehome.factory.ScreenFactory;

public class CubeEffect extends AbstractEffect {
	private static AbstractEffect instance = null;
	private static final DisplayMetrics DISPLAY_METRICS = ScreenFactory.getInstance().getMetrics();
	private int OFFSET_CONST = (int)(32f * DISPLAY_METRICS.density);
	public int depth = 0;
	private CubeEffect() {}

	public static AbstractEffect getInstance() {
		if (instance == null) {
			instance = new CubeEffect();
		}
		instance.initEffectParams();
		return instance;
	}

	@Override
	protected void initEffectParams() {
		super.initEffectParams();
		if (SCREEN_FACTORY.isPortrait()) {
			OFFSET_CONST = (int)(32f * DISPLAY_METRICS.density);
		} else {
			OFFSET_CONST = (int)(48f * DISPLAY_METRICS.density);
		}
	}
	public int getHeightd1(int widthdd) {
		// The current screen's left-edge inset shrinks as movex grows: with OFFSET_CONST 48, movex
		// 240 gives (48 − 24)·4 = 96. Above 10·OFFSET_CONST the inset turns negative.
		return (OFFSET_CONST-widthdd/10)*4;
	}
	public int getHeightd2(int widthdd) {
		return (widthdd/10)*4;
	}

	@Override
	public void changeOneCanvas(Canvas canvas, int movex) {
		matrix.reset();
		float[] src = {0,0,WIDTH,0,WIDTH,HEIGHT,0,HEIGHT};
		float[] dst = {0,getHeightd1(movex),movex,0,movex,HEIGHT,0,HEIGHT-getHeightd1(movex)};
		// Four point pairs make setPolyToPoly build a perspective mapping of the screen rectangle
		// onto the trapezoid.
		matrix.setPolyToPoly(src, 0, dst, 0, (src.length) >> 1);
		canvas.concat(matrix);
	}

	@Override
	public void changeNextCanvas(Canvas canvas, int movex) {
		matrix.reset();
		float[] src = {0,0,WIDTH,0,WIDTH,HEIGHT,0,HEIGHT};
		float[] dst = {movex,0,WIDTH,getHeightd2(movex),WIDTH,HEIGHT-getHeightd2(movex),movex,HEIGHT};
		matrix.setPolyToPoly(src, 0, dst, 0, (src.length) >> 1);
		canvas.concat(matrix);
	}


}
