/*
 * Draws a page transition in which a workspace page turns about its vertical centre line like a
 * card. drawEffect uses the swipe direction and whether movex has passed half the width to choose
 * which page to show and whether changeOneCanvas or changeNextCanvas turns the canvas. It then
 * draws that page's wallpaper slice and cell layout children on the turned canvas. Both turn
 * methods share mDegree, one Camera and the inherited matrix.
 */
package com.mo.android.livehome.effects;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;

import com.mo.android.livehome.Workspace;

public class RotateEffect extends AbstractEffect{
	
	private static AbstractEffect instance = null; 
	private Camera camera = new Camera();
	
	/**
	 * Angle in degrees last computed by either turn method, after the edge-on range is skipped.
	 */
	public float mDegree;
	
	private RotateEffect() {}
	
	@Override
	protected void initEffectParams() {
		super.initEffectParams();
	}
	
	/**
	 * Created on first use, but initEffectParams runs again on every call, not only the first.
	 */
	public static AbstractEffect getInstance() {
		if(instance == null) {
			instance = new RotateEffect();
		}
		instance.initEffectParams();
		return instance;
	}
	
	/**
	 * Only one page is drawn per frame. With isRight == 1, oneScreen is drawn up to WIDTH / 2 and
	 * nextScreen after it; otherwise nextScreen comes first and oneScreen second.
	 */
	@Override
	public void drawEffect(Workspace workspace, Canvas canvas, int isRight, int movex) {
		wallpaperOffsetY = 0;
		localWallpaper = workspace.mWallpaper;
		if (isRight == 1) {
			if (movex <= WIDTH / 2) {// 前半个
				
				canvas.save();
				canvas.drawColor(Color.BLACK);
				
				changeOneCanvas(canvas, movex);

				// The same wallpaper strip is used as source and destination, offset by page index
				// times wallpaperOffsetX; the translate below moves it to x = 0 and up by
				// ADAPER_HEIGHT.
				r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
						+ oneScreen * wallpaperOffsetX, wallpaperOffsetY
						+ HEIGHT);
				canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
				if (localWallpaper != null) {
					canvas.drawBitmap(localWallpaper, r, r, null);
				}
				// Undoing the wallpaper shift lets the cell layout children draw under the
				// rotation alone.
				canvas.translate(oneScreen * wallpaperOffsetX, ADAPER_HEIGHT);
				workspace.drawCellLayoutChild(canvas, oneScreen);

				// Dropping the rotation here keeps it from building up across frames.
				canvas.restore();
			} else  {
				canvas.save();
				canvas.drawColor(Color.BLACK);
				
				changeNextCanvas(canvas, movex);

				r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
						+ nextScreen * wallpaperOffsetX, wallpaperOffsetY
						+ HEIGHT);
				canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
				if (localWallpaper != null) {
					canvas.drawBitmap(localWallpaper, r, r, null);
				}
				canvas.translate(nextScreen * wallpaperOffsetX, ADAPER_HEIGHT);
				workspace.drawCellLayoutChild(canvas, nextScreen);

				canvas.restore();
			}
		} else {
			if (movex <= WIDTH / 2) {
				canvas.save();
				canvas.drawColor(Color.BLACK);
				
				changeOneCanvas(canvas, movex);

				r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
						+ nextScreen * wallpaperOffsetX, wallpaperOffsetY
						+ HEIGHT);
				canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
				if (localWallpaper != null) {
					canvas.drawBitmap(localWallpaper, r, r, null);
				}
				canvas.translate(nextScreen * wallpaperOffsetX, ADAPER_HEIGHT);
				workspace.drawCellLayoutChild(canvas, nextScreen);

				canvas.restore();
			} else {
				canvas.save();
				canvas.drawColor(Color.BLACK);
				
				changeNextCanvas(canvas, movex);

				r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
						+ oneScreen * wallpaperOffsetX, wallpaperOffsetY
						+ HEIGHT);
				canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
				if (localWallpaper != null) {
					canvas.drawBitmap(localWallpaper, r, r, null);
				}
				canvas.translate(oneScreen * wallpaperOffsetX, ADAPER_HEIGHT);
				workspace.drawCellLayoutChild(canvas, oneScreen);

				canvas.restore();

			}
		}
		
	}

	@Override
	public void changeOneCanvas(Canvas canvas, int movex) {
		
		// Maps movex from 0..WIDTH onto 0..180 degrees: with WIDTH 320, movex 80 gives 45, while
		// movex 160 gives 90, which the check below turns into 74.
		mDegree = movex * 180.0f / WIDTH;
		//跳过 74 到 116 度之间接近侧面的角度
		if(mDegree > 74 && mDegree <= 90) {
			mDegree = 74;
		} else if (mDegree > 90 && mDegree < 116) {
			mDegree = 116;
		}
		
		// The camera save and restore keep one frame's rotateY from adding to the next.
		camera.save();
		camera.translate(0.0f, 0.0f, 0.0f);
		camera.rotateY(mDegree);
		camera.getMatrix(matrix);
		camera.restore();
		// The camera turns about the origin, so the page centre is moved to the origin first and
		// back afterwards.
		matrix.preTranslate(-WIDTH / 2, -HEIGHT / 2);
		matrix.postTranslate(WIDTH / 2, HEIGHT / 2);
		canvas.concat(matrix);
	
	}
	
	@Override
	public void changeNextCanvas(Canvas canvas, int movex) {
		
		mDegree = movex * 180.0f / WIDTH;
		if(mDegree > 74 && mDegree <= 90) {
			mDegree = 74;
		} else if (mDegree > 90 && mDegree < 116) {
			mDegree = 116;
		}
		
		camera.save();
		camera.translate(0.0f, 0.0f, 0.0f);
		// Adding 180 shows the page's front face: with WIDTH 320, movex 240 gives 135, turned as
		// 315 (that is -45), and movex 320 ends at 360, flat.
		camera.rotateY(mDegree + 180.0f);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-WIDTH / 2, -HEIGHT / 2);
		matrix.postTranslate(WIDTH / 2, HEIGHT / 2);
		canvas.concat(matrix);
	}
}
