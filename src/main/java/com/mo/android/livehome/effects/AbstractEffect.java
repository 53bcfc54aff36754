/*
 * Draws one frame of a transition between two workspace pages and holds the sizes, density-scaled
 * offsets and status-bar shift that every effect shares. A caller picks the two pages with
 * setTransitionScreen and sets the per-page wallpaper step with setWallpaperOffsetY, then calls
 * drawEffect once per frame. For each page, drawEffect saves the canvas, calls changeOneCanvas or
 * changeNextCanvas, draws a wallpaper slice and then that page's cell layout, and restores the
 * canvas. Subclasses override those two hooks to transform a page; here they do nothing.
 * initEffectParams orders HEIGHT and WIDTH for the current orientation and recomputes the offsets.
 */
package com.mo.android.livehome.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mo.android.livehome.Workspace;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.util.Common;

public abstract class AbstractEffect {
		
		/**
		 * These static values are read from the ScreenFactory singleton once, when the class is
		 * initialized, and keep those values afterwards.
		 */
		protected static final ScreenFactory SCREEN_FACTORY = ScreenFactory.getInstance();
		protected static final float DENSITY = SCREEN_FACTORY.getMetrics().density;
		protected final static int STATUS_BAR_HEIGHT = SCREEN_FACTORY.getNotificationHeight();		
		private final static DisplayMetrics DISPLAY_METRICS = ScreenFactory.getInstance().getMetrics();

		//目标屏的宽度和屏高
		public int HEIGHT;
		/**
		 * Both start as the largest wallpaper size; initEffectParams swaps them so that HEIGHT is
		 * the longer side in portrait and the shorter side in landscape.
		 */
		public int WIDTH;
		
		protected Context context;
		
		/**
		 * Page indexes, also multiplied by wallpaperOffsetX to find each page's wallpaper slice.
		 */
		protected int oneScreen;
		protected int nextScreen;
		/**
		 * Reused for every wallpaper draw as both source and destination, so the slice is copied
		 * 1:1 and only the canvas translation moves it on screen.
		 */
		protected Rect r = new Rect();
		protected int wallpaperOffsetY;
		protected int wallpaperOffsetX;
		protected Bitmap localWallpaper;
		protected Matrix matrix = new Matrix();
		
		public int FIRST_OFFSET;
		public int SECOND_OFFSET;
		public int THIRD_OFFSET;
		public int OFFSET;

		/**
		 * Amount the wallpaper is shifted up so it lines up under the status bar; 0 when the bar
		 * is hidden or the SDK is older than ECLAIR_MR1.
		 */
		public int ADAPER_HEIGHT = 0;
		
		public AbstractEffect() {
			HEIGHT = SCREEN_FACTORY.getMaxWallpaperHeight();
			WIDTH = SCREEN_FACTORY.getMaxWallpaperWidth();
			// At density 1.5 these become 210, 300, 405 and 75 pixels, with the int cast dropping
			// any fraction.
			FIRST_OFFSET =(int) (140 * DISPLAY_METRICS.density);
			SECOND_OFFSET = (int) (200 * DISPLAY_METRICS.density);
			THIRD_OFFSET = (int) (270 * DISPLAY_METRICS.density);
			OFFSET = (int) (50 * DISPLAY_METRICS.density);

			int sdkVersion = Common.getSdkVersion();
			if(sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
				ADAPER_HEIGHT = STATUS_BAR_HEIGHT;
			}
		}

		/**
		 * Applies the constructor's rule again, and also gives 0 while the status bar is hidden.
		 */
		public void updateADAPER_HEIGHT(boolean isHideStatusBar) {
			int sdkVersion = Common.getSdkVersion();
			if(isHideStatusBar || sdkVersion < Build.VERSION_CODES.ECLAIR_MR1) {
				ADAPER_HEIGHT = 0;
			} else {
				ADAPER_HEIGHT = STATUS_BAR_HEIGHT;
			}
		}
		
		/**
		 * Stores both offsets, but drawEffect sets the Y offset back to 0 on every frame, so only
		 * X reaches the drawing.
		 */
		public void setWallpaperOffsetY(int offsetX, int offsetY) {
			this.wallpaperOffsetX = offsetX;
			this.wallpaperOffsetY = offsetY;
		}
		
		/**
		 * Because the sides are ordered by comparison rather than swapped, repeated calls in the
		 * same orientation give the same values; for example, a 480x800 size in landscape ends
		 * with HEIGHT 480 and WIDTH 800.
		 */
		protected void initEffectParams() {
			boolean isPortrait = SCREEN_FACTORY.isPortrait();
			if(isPortrait) {
				int tmpHeight = HEIGHT;
				int tmpWidth = WIDTH;
				HEIGHT = tmpHeight > tmpWidth ? tmpHeight : tmpWidth;
				WIDTH = tmpHeight > tmpWidth ? tmpWidth : tmpHeight;
				
				initPortraitParams();
			} else {
				int tmpHeight = HEIGHT;
				int tmpWidth = WIDTH;
				HEIGHT = tmpHeight > tmpWidth ? tmpWidth : tmpHeight;
				WIDTH = tmpHeight > tmpWidth ? tmpHeight : tmpWidth;
				
				initLandParams();
			}
		}
	
		public void setTransitionScreen(int oneScreen, int nextScreen) {
			this.oneScreen = oneScreen;
			this.nextScreen = nextScreen;
		}
		
		/**
		 * Called after canvas.save and before the page is drawn, so any transform covers both that
		 * page's wallpaper and its cells.
		 */
		public void changeOneCanvas(Canvas canvas, int widthdd) {
		}
		
		public void changeNextCanvas(Canvas canvas, int widthdd) {
		}
		
		/**
		 * 滚动屏特效动画绘制方法
		 * 
		 * @param workspace ---  需要绘制滚动效果的横向滚动屏
		 * @param canvas    ---  绘制动画使用的画布
		 * @param isRight   ---  滑动方向, 1 表示向右
		 * @param widthdd   ---  横向移动距离
		 */
		public void drawEffect(Workspace workspace, Canvas canvas, int isRight, int widthdd) {
			wallpaperOffsetY = 0;
			localWallpaper = workspace.mWallpaper;
			//如果是往左滑动
			if(isRight != 1) {
				
				//画新bg = oneScreen， 画源nextScreen
				canvas.save(); // 保存1， 总坐标系
					
				// The black fill shows wherever a transformed page leaves the frame uncovered.
				canvas.drawColor(Color.BLACK);// 绘制黑色背景
					
				changeOneCanvas(canvas, widthdd);
					
				boolean scroll = workspace.getWallpaperScroll();
				// When the wallpaper does not scroll, both pages use the same fixed slice starting
				// at x=160, so the background stays still.
				if (!scroll) {
					r.set(160, wallpaperOffsetY, WIDTH
							+ 160, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
					canvas.translate(-160, -ADAPER_HEIGHT);
				} else {
					// Example: with oneScreen 2 and wallpaperOffsetX 100, r spans x 200 to
					// 200+WIDTH, and translating by -200 puts that slice at x 0, lifted by
					// ADAPER_HEIGHT.
					r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
							+ oneScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
					canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
				}
				if (localWallpaper != null) {
					canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
				}
	
				// This undoes the translation so the cells are drawn under only the hook's
				// transform.
				canvas.translate(scroll ? oneScreen * wallpaperOffsetX : 160, ADAPER_HEIGHT);
				
				workspace.drawCellLayoutChild(canvas, oneScreen);
				
				// Restoring drops the first hook's transform before the second page is set up.
				canvas.restore(); 		//恢复坐标系
					
				canvas.save();// 保存2，总坐标系
					
				changeNextCanvas(canvas, widthdd);
					
				if (!scroll) {
					r.set(160, wallpaperOffsetY, WIDTH + 160, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
					canvas.translate(-160, -ADAPER_HEIGHT);
				} else {
					r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH + nextScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
					canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
				}
				if (localWallpaper != null) {
					canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
				}
				
				canvas.translate(scroll ? nextScreen * wallpaperOffsetX : 160, ADAPER_HEIGHT);
				
				workspace.drawCellLayoutChild(canvas,nextScreen);	
		
				canvas.restore();	//恢复坐标系
			
			}else{
				//画bg= nextScreen,画源= oneScreen
				canvas.save(); 			// 保存1，总坐标系
							
				canvas.drawColor(Color.BLACK);	// 绘制黑色背景
					
				// In this branch the hooks pair the other way: changeOneCanvas transforms
				// nextScreen, drawn first, and changeNextCanvas transforms oneScreen, drawn on
				// top; getWallpaperScroll is not read, so the per-page offset is always used.
				changeOneCanvas(canvas, widthdd);
					
				r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH + nextScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
					
				canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
					
				if (localWallpaper != null) {
					canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
				}
					
				canvas.translate(nextScreen * wallpaperOffsetX, ADAPER_HEIGHT);
				
				workspace.drawCellLayoutChild(canvas, nextScreen);	
					
				canvas.restore();	//恢复坐标系
				
				canvas.save();		//保存2，总坐标系
					
				changeNextCanvas(canvas, widthdd);
					
				r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
						+ oneScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
					
				canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
					
				if (localWallpaper != null) {
					canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
				}
					
				canvas.translate(oneScreen * wallpaperOffsetX, ADAPER_HEIGHT);
				
				workspace.drawCellLayoutChild(canvas, oneScreen);		
					
				canvas.restore();		//恢复坐标系
			
			}
		}

		/**
		 * 初始化竖屏环境下的参数
		 */
		private void initPortraitParams() {
			// In portrait FIRST_OFFSET uses 120 rather than the constructor's 140, so after
			// initEffectParams runs the constructor's value is replaced.
			FIRST_OFFSET = (int) (120*DISPLAY_METRICS.density);
			SECOND_OFFSET = (int) (200*DISPLAY_METRICS.density);
			THIRD_OFFSET = (int) (270*DISPLAY_METRICS.density);
			OFFSET = (int) (50*DISPLAY_METRICS.density);
		}

		/**
		 * 初始化横屏环境下的参数
		 */
		private void initLandParams() {
			// The offsets are stretched by the width-to-height ratio; for example, with density
			// 1.5, WIDTH 800 and HEIGHT 480, FIRST_OFFSET = 180*800/480 = 300.
			FIRST_OFFSET = (int) ((120*DISPLAY_METRICS.density)*WIDTH/(HEIGHT));
			SECOND_OFFSET = (int) ((200*DISPLAY_METRICS.density)*WIDTH/(HEIGHT));
			THIRD_OFFSET = (int) ((270*DISPLAY_METRICS.density)*WIDTH/(HEIGHT));
			OFFSET = (int) ((50*DISPLAY_METRICS.density)*WIDTH/(HEIGHT));
		}

	}
