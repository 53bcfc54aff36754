package com.mo.android.livehome.effects;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Tear effect: each page pivots about one corner while its opposite corner travels along a quarter
 * circle of radius WIDTH.
 */
public class TearUpEffect extends AbstractEffect{
	private static AbstractEffect instance = null; 
	Matrix matrix =new Matrix();
	public TearUpEffect() {
		 // The notification height is taken off HEIGHT before the arcs below use it.
		 HEIGHT-=SCREEN_FACTORY.getNotificationHeight();
	}
	public static AbstractEffect getInstance() {
		if(instance == null) {
			instance = new TearUpEffect();
		}
		instance.initEffectParams();
		return instance;
	}

	@Override
	protected void initEffectParams() {
		super.initEffectParams();
	}


	/**
	 * Valid for movex in [-WIDTH, WIDTH]. With WIDTH 320 and movex 192, sqrt(65536) = 256,
	 * so the result is HEIGHT - 256.
	 */
	public int getHeightdd1(int movex) {
//		以 WIDTH 为半径、圆心在 (0, HEIGHT) 的圆上对应的 Y 坐标
		return -(int) Math.sqrt(WIDTH*WIDTH-movex*movex)+HEIGHT;
	}
	public int getHeightdd2(int movex) {
//		以 WIDTH 为半径、圆心在 (WIDTH, 0) 的圆上对应的 Y 坐标
		return (int)Math.sqrt(WIDTH*WIDTH-(movex-WIDTH)*(movex-WIDTH));
	}

	@Override
	public void changeOneCanvas(Canvas canvas, int movex) {
		matrix.reset();
		float[] src = {0, HEIGHT, 
                WIDTH, HEIGHT};
	
		float[] dst = {0, HEIGHT, 
		          movex, getHeightdd1(movex)};
				
		
		// The bottom-left corner stays fixed and the bottom-right corner moves onto the arc. Two
		// point pairs give only rotation, scale and translation.
		matrix.setPolyToPoly(src, 0, dst, 0, src.length>>1);
		canvas.concat(matrix);	
	}
	
	@Override
	public void changeNextCanvas(Canvas canvas, int movex) {
		matrix.reset();
		float[] src = {WIDTH,  0, 
				0,0};
		float[] dst = {WIDTH,  0, 
				movex, getHeightdd2(movex)};
	
		// The top-right corner stays fixed and the top-left corner moves to (movex,
		// getHeightdd2(movex)).
		matrix.setPolyToPoly(src, 0, dst, 0, src.length>>1);
		canvas.concat(matrix);
	}

}
