/*
 * Draws a page-curl transition: the current page stays flat while one bottom corner folds over,
 * showing the other page in the triangle the fold uncovers and the current page's corner mirrored
 * on the flap. getInstance returns one shared instance and re-runs initEffectParams each time,
 * which orders HEIGHT and WIDTH, loads the shadow texture once and collapses every triangle onto
 * its bottom corner. Each frame, drawEffect paints the current page whole, then drawRight or
 * drawLeft turns widthdd into a lifted-corner position, computes the fold with toCountLeft or
 * toCountRight, and draws the uncovered triangle, the flap and two shadow triangles. The flap
 * transform reads the triangles those calculations have just filled.
 */
package com.mo.android.livehome.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.mo.android.livehome.R;
import com.mo.android.livehome.Workspace;
import com.mo.android.livehome.util.Common;

public class BookEffect extends AbstractEffect {
	/**
	 * One shared instance for every caller of getInstance.
	 */
	private static AbstractEffect instance = null;
	
	/**
	 * Distances from the folded corner to where the fold line crosses the bottom edge (XPoint) and
	 * the side edge (YPoint); each toCount call overwrites them.
	 */
	public float XPoint;
	public float YPoint;
	
	private Bitmap shadow1;
	private Shader shader;
	
	private Paint mPaintShadow1 = new Paint();

	/**
	 * Each array holds three x,y pairs. The names without _2 serve the bottom-left fold used by
	 * drawRight, and the _2 names serve the bottom-right fold used by drawLeft. Verts1 is the
	 * corner triangle cut off by the fold, Verts2 is that triangle mirrored onto the flap, and the
	 * shadow arrays cover the same areas.
	 */
	private float[] mVerts1 = new float[6];

	private float[] mTexs1 = new float[6];

	private float[] mVertsShadow1 = new float[6];

	private float[] mTexsShadow1 = new float[6]; 
	
	private float[] mVertsShadow2 = new float[6];

	private float[] mTexsShadow2 = new float[6]; 
	
	private float[] mVerts2 = new float[6];
	
	private float[] mVerts1_2 = new float[6];

	private float[] mTexs1_2 = new float[6];

	private float[] mVertsShadow1_2 = new float[6];

	private float[] mTexsShadow1_2 = new float[6]; 
	
	private float[] mVertsShadow2_2 = new float[6];

	private float[] mTexsShadow2_2 = new float[6]; 
	
	private float[] mVerts2_2 = new float[6];
	
	/**
	 * 获取翻书效果的实例
	 * @return 翻书效果的实例
	 */
	public static AbstractEffect getInstance() {
		// Every call re-runs initEffectParams, so an orientation change since the last call is
		// applied and the fold triangles are reset.
		if(instance == null) {
			instance = new BookEffect();
		}
		instance.initEffectParams();
		return instance;
    }

	@Override
	protected void initEffectParams() {
		// The superclass call must come first so that HEIGHT and WIDTH below are already ordered
		// for the orientation.
		super.initEffectParams();
		Context context = Common.getInstance().getAppContext();
		// Without an app context nothing below runs, and the arrays keep their previous values.
		if(context != null) {
			// The texture is loaded only on the first call; CLAMP repeats the bitmap's edge pixels
			// beyond its bounds.
			if (shadow1 == null && shader == null) {
				shadow1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.shadow);
				shader = new BitmapShader(shadow1, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				mPaintShadow1.setShader(shader);
			}

			// Every left-fold point starts at the bottom-left corner (0,HEIGHT), so each triangle
			// has zero area until toCountLeft moves its points.
			setXY(mTexs1, 0, 0, HEIGHT); //设置图1上纹理的第一个点
			setXY(mTexs1, 1, 0, HEIGHT); //设置图1上纹理的第二个点
			setXY(mTexs1, 2, 0, HEIGHT);
			
			setXY(mVerts1, 0, 0, HEIGHT); //设置图1上Polygon的第一个点  
			setXY(mVerts1, 1, 0, HEIGHT);
			setXY(mVerts1, 2, 0, HEIGHT);
			
			// Shadow texture coordinates are in bitmap pixels on a square 256*DENSITY on a side.
			// Points 1 and 2 of both shadows use (0,256*DENSITY) and (256*DENSITY,0), so the two
			// shadows meet along the fold with matching texels.
			setXY(mTexsShadow1, 0, 0, 0);//设置第一个阴影左上点
			setXY(mTexsShadow1, 1, 0, DENSITY*256);//设置第一个阴影左下点
			setXY(mTexsShadow1, 2, DENSITY*256, 0);//设置第一个阴影右上点
			
			setXY(mVertsShadow1, 0, 0, HEIGHT);//设置阴影在图1上的第一个点 
			setXY(mVertsShadow1, 1, 0, HEIGHT);
			setXY(mVertsShadow1, 2, 0, HEIGHT);
			
			setXY(mTexsShadow2, 0, DENSITY * 256, DENSITY * 256);//设置第二个阴影右下角点
			setXY(mTexsShadow2, 1, 0, DENSITY * 256);//设置第二个阴影左下点
			setXY(mTexsShadow2, 2, DENSITY * 256, 0);//设置第二个阴影右上点
			
			setXY(mVertsShadow2, 0, 0, HEIGHT);//设置阴影在图1上的第一个点 
			setXY(mVertsShadow2, 1, 0, HEIGHT);
			setXY(mVertsShadow2, 2, 0, HEIGHT);
			
			setXY(mVerts2, 0, 0, HEIGHT);//设置图2上摆放基准 
			setXY(mVerts2, 1, 0, HEIGHT);
			setXY(mVerts2, 2, 0, HEIGHT);
			
			// The right-fold set starts with every point at the bottom-right corner
			// (WIDTH,HEIGHT).
			setXY(mTexs1_2, 0, WIDTH, HEIGHT); //设置图1上纹理的第一个点
			setXY(mTexs1_2, 1, WIDTH, HEIGHT); //设置图1上纹理的第二个点
			setXY(mTexs1_2, 2, WIDTH, HEIGHT);
			
			setXY(mVerts1_2, 0, WIDTH, HEIGHT); //设置图1上Polygon的第一个点  
			setXY(mVerts1_2, 1, WIDTH, HEIGHT);
			setXY(mVerts1_2, 2, WIDTH, HEIGHT);
			
			setXY(mTexsShadow1_2, 0, 0, 0);//设置第一个阴影左上点
			setXY(mTexsShadow1_2, 1, 0, DENSITY*256);//设置第一个阴影左下点
			setXY(mTexsShadow1_2, 2, DENSITY*256, 0);//设置第一个阴影右上点
			
			setXY(mVertsShadow1_2, 0, WIDTH, HEIGHT);//设置阴影在图1上的第一个点 
			setXY(mVertsShadow1_2, 1, WIDTH, HEIGHT);
			setXY(mVertsShadow1_2, 2, WIDTH, HEIGHT);
			
			setXY(mTexsShadow2_2, 0, DENSITY * 256, DENSITY * 256);//设置第二个阴影右下角点
			setXY(mTexsShadow2_2, 1, 0, DENSITY * 256);//设置第二个阴影左下点
			setXY(mTexsShadow2_2, 2, DENSITY * 256, 0);//设置第二个阴影右上点
			
			setXY(mVertsShadow2_2, 0, WIDTH, HEIGHT);//设置阴影在图1上的第一个点 
			setXY(mVertsShadow2_2, 1, WIDTH, HEIGHT);
			setXY(mVertsShadow2_2, 2, WIDTH, HEIGHT);
			
			setXY(mVerts2_2, 0, WIDTH, HEIGHT);//设置图2上摆放基准 
			setXY(mVerts2_2, 1, WIDTH, HEIGHT);
			setXY(mVerts2_2, 2, WIDTH, HEIGHT);
		}

	}
	
    /**
     * Index i writes slots 2i and 2i+1, so the six-element arrays take indexes 0 to 2.
     */
    private static void setXY(float array[], int index, float x, float y) {
        array[(index * 2) + 0] = x;
        array[(index * 2) + 1] = y;
    }
	/*
	 * 由滑动距离来计算图一页的角落坐标
	 */
	public void toCountLeft(float distance, float start){	
		// The fold is the perpendicular bisector between the corner (0,HEIGHT) and the lifted
		// corner (distance,start). Both divisions need distance and HEIGHT-start to be non-zero,
		// or the float results become infinite or NaN. Example: HEIGHT 800, distance 240, start
		// 700 gives YPoint=(100²+240²)/200=338 and XPoint=67600/480≈140.8, so the fold runs from
		// (0,462) to (140.8,800).
		YPoint = ((HEIGHT - start) * (HEIGHT - start) + distance * distance) / ((HEIGHT - start) * 2);
		XPoint = ((start - HEIGHT) * (start - HEIGHT) + distance * distance) / (2 * distance);
		
		//1
		setXY(mVerts1, 1, 0, HEIGHT - YPoint);
		setXY(mVerts1, 2, XPoint, HEIGHT);
		
		setXY(mTexs1, 1, 0, HEIGHT - YPoint);
		setXY(mTexs1, 2, XPoint, HEIGHT);
		
		setXY(mVertsShadow1, 1, 0, HEIGHT - YPoint);//第一个阴影的左下点设为该角落坐标
		setXY(mVertsShadow1, 2, XPoint, HEIGHT);//第一个阴影坐标左下点设为该角落坐标		
		
		//2  
		setXY(mVerts2, 0, distance, start);
		setXY(mVerts2, 1, 0, HEIGHT - YPoint);
		setXY(mVerts2, 2, XPoint, HEIGHT);
		
		setXY(mVertsShadow2, 0, distance, start);//第二个阴影的右下点设为翻起角落坐标	
		setXY(mVertsShadow2, 1, 0, HEIGHT - YPoint);
		setXY(mVertsShadow2, 2, XPoint, HEIGHT);		
	}	
	
	/*
	 * 由滑动距离来计算图一页的角落坐标
	 */
	public void toCountRight(float distance, float start){	
		// This mirrors toCountLeft for the corner (WIDTH,HEIGHT), using WIDTH-distance as the
		// horizontal gap, so distance must differ from WIDTH and start from HEIGHT; XPoint is then
		// measured leftward from WIDTH.
		YPoint = ((HEIGHT - start) * (HEIGHT - start) + (distance - WIDTH) * (distance - WIDTH)) / ((HEIGHT - start) * 2);
		XPoint = ((start - HEIGHT) * (start - HEIGHT) + (WIDTH - distance) * (WIDTH - distance)) / (2 * (WIDTH - distance));
		
		//1
		setXY(mVerts1_2, 1, WIDTH, HEIGHT - YPoint);
		setXY(mVerts1_2, 2, WIDTH - XPoint, HEIGHT);
		
		setXY(mTexs1_2, 1, WIDTH, HEIGHT - YPoint);
		setXY(mTexs1_2, 2, WIDTH - XPoint, HEIGHT);
		
		setXY(mVertsShadow1_2, 1, WIDTH, HEIGHT - YPoint);//第一个阴影的左下点设为该角落坐标
		setXY(mVertsShadow1_2, 2, WIDTH - XPoint, HEIGHT);//第一个阴影坐标左下点设为该角落坐标		
		
		//2  
		setXY(mVerts2_2, 0, distance, start);
		setXY(mVerts2_2, 1, WIDTH, HEIGHT - YPoint);
		setXY(mVerts2_2, 2, WIDTH - XPoint, HEIGHT);
		
		setXY(mVertsShadow2_2, 0, distance, start);//第二个阴影的右下点设为翻起角落坐标	
		setXY(mVertsShadow2_2, 1, WIDTH, HEIGHT - YPoint);
		setXY(mVertsShadow2_2, 2, WIDTH - XPoint, HEIGHT);		
	}
	
	/**
	 * 滚动屏翻书特效动画绘制方法
	 * 
	 * @param workspace ---  需要绘制滚动效果的横向滚动屏
	 * @param canvas    ---  绘制动画使用的画布
	 * @param isRight   ---  滑动方向, 1 表示向右
	 * @param widthdd   ---  横向移动距离
	 */
	@Override
	public void drawEffect(Workspace workspace, Canvas canvas, int isRight, int widthdd) {
		// Only X of the wallpaper offset is used, as in the base class.
		wallpaperOffsetY = 0;
		localWallpaper = workspace.mWallpaper;
		//垫一层底
		
		// 保存1， 总坐标系			
		canvas.save(); 
			
		canvas.drawColor(Color.BLACK);// 绘制黑色背景
		
		// The base layer is oneScreen, drawn whole with no hook transform and always with the
		// per-page wallpaper offset.
		r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
				+ oneScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
		
		canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
		
		if (localWallpaper != null) {
			canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
		}
		

		canvas.translate(oneScreen * wallpaperOffsetX, ADAPER_HEIGHT);

		workspace.drawCellLayoutChild(canvas, oneScreen);
		canvas.restore(); 		//恢复坐标系
			
		//根据滑动方向绘制翻起页
		if(isRight == 1){				
			drawRight(workspace,canvas, widthdd);
		}else {
			drawLeft(workspace,canvas, widthdd);
		}
	}
	
	public void drawRight(Workspace workspace, Canvas canvas, int widthdd) {
		// With integer arithmetic, start falls from HEIGHT at widthdd 0 to 3/4 HEIGHT at widthdd
		// WIDTH. Example: HEIGHT 800, WIDTH 480, widthdd 240 gives 800*240/480/4=100, so the
		// corner is lifted to (240,700).
		toCountLeft(widthdd, HEIGHT - HEIGHT * widthdd / WIDTH / 4); // 控制卷边高度

		//画旧屏	
		canvas.save();
			r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH + nextScreen
					* wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
	
			//用1，2角落坐标来固定画的区域
			Path path = new Path(); 		
			// nextScreen is drawn only inside the corner triangle, showing through where the page
			// has folded away.
			path.moveTo(mVerts1[0], mVerts1[1]); 
			path.lineTo(mVerts1[2], mVerts1[3]);
			path.lineTo(mVerts1[4], mVerts1[5]); 		
			// The clip is set before any translation, so it stays in screen coordinates.
			canvas.clipPath(path);		
			canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
				
			if (localWallpaper != null) {
				canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
			}

			canvas.translate(nextScreen * wallpaperOffsetX, ADAPER_HEIGHT);
			workspace.drawCellLayoutChild(canvas, nextScreen);
		
			canvas.restore();	
			
			// vertexCount 6 counts floats, so this draws three vertices, one triangle, after
			// restore and without the clip; its colour comes from the shadow shader.
			canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 6, mVertsShadow1, 0, mTexsShadow1, 0, null, 0, null, 0, 0,
					mPaintShadow1);
		//画翻起页
		canvas.save();
			Path path1 = new Path(); 	
			
			path1.moveTo(mVerts2[0], mVerts2[1]); 
			path1.lineTo(mVerts2[2], mVerts2[3]);
			path1.lineTo(mVerts2[4], mVerts2[5]);  
			// The clip is set before the transform is concatenated; the other order would move the
			// clip along with the content.
			canvas.clipPath(path1);
			
			r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
					+ oneScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸				
			// The matrix maps the corner triangle onto the flap, so oneScreen's corner appears
			// mirrored inside the clip; widthdd is ignored.
			changeOneCanvas(canvas, 0);					
			canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
				
			if (localWallpaper != null) {
				canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
			}
			
			canvas.translate(oneScreen * wallpaperOffsetX, ADAPER_HEIGHT);		
			workspace.drawCellLayoutChild(canvas, oneScreen);
			
			canvas.restore();	

			// The second shadow covers the flap, drawn in untransformed coordinates.
			canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 6, mVertsShadow2, 0, mTexsShadow2, 0, null, 0, null, 0, 0,
					mPaintShadow1);		
	}
	
	public void drawLeft(Workspace workspace, Canvas canvas, int widthdd) {
		// start rises from 3/4 HEIGHT at widthdd 0 to HEIGHT at widthdd WIDTH. Example: HEIGHT
		// 800, WIDTH 480, widthdd 240 gives start 600+100=700; toCountRight then gets
		// XPoint≈140.8, so the fold meets the bottom at x≈339.2.
		toCountRight(widthdd, HEIGHT*3/4 + HEIGHT * widthdd / WIDTH / 4); // 控制卷边高度
		//画旧屏	
		canvas.save();
			
			r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
					+ nextScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸
								
			//用1，2角落坐标来固定画的区域
			Path path = new Path(); 		
			path.moveTo(mVerts1_2[0], mVerts1_2[1]); 
			path.lineTo(mVerts1_2[2], mVerts1_2[3]);
			path.lineTo(mVerts1_2[4], mVerts1_2[5]); 		
			canvas.clipPath(path);	
			
			canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);			
			if (localWallpaper != null) {
				canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
			}
			
			canvas.translate(nextScreen * wallpaperOffsetX, ADAPER_HEIGHT);
			workspace.drawCellLayoutChild(canvas, nextScreen);
			
			canvas.restore();	
			
			canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 6, mVertsShadow1_2, 0, mTexsShadow1_2, 0, null, 0, null, 0, 0,
					mPaintShadow1);
		//画翻起页
		canvas.save();
			// The Path is reused, and reset clears the first triangle before the flap outline is
			// added.
			path.reset();
			
			path.moveTo(mVerts2_2[0], mVerts2_2[1]); 
			path.lineTo(mVerts2_2[2], mVerts2_2[3]);
			path.lineTo(mVerts2_2[4], mVerts2_2[5]);  
			canvas.clipPath(path);
			
			r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
					+ oneScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);// 设置源wallpaper绘制的尺寸				
			// The flap shows oneScreen reflected, as in drawRight.
			changeNextCanvas(canvas, 0);	

			canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
					
			if (localWallpaper != null) {
				canvas.drawBitmap(localWallpaper, r, r, null);// 绘制背景图片
			}
			
			canvas.translate(oneScreen * wallpaperOffsetX, ADAPER_HEIGHT);
			workspace.drawCellLayoutChild(canvas, oneScreen);	

			canvas.restore();

			canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 6, mVertsShadow2_2, 0, mTexsShadow2_2, 0, null, 0, null, 0, 0,
					mPaintShadow1);		
	}
	
	public void changeOneCanvas(Canvas canvas, int widthdd) {	//书本翻页特效
		matrix.reset();
		// With three point pairs setPolyToPoly builds an affine map. Because the two fold points
		// stay fixed and the corner goes to the lifted corner, the map reflects across the fold.
		// It reads the arrays toCountLeft filled, so toCountLeft must run earlier in the same
		// frame.
		matrix.setPolyToPoly(mVerts1, 0, mVerts2, 0, mVerts1.length >> 1);
		canvas.concat(matrix);
	}
	
	public void changeNextCanvas(Canvas canvas, int widthdd) {	//书本翻页特效			
		matrix.reset();
		// This is the same reflection for the right fold, using the arrays toCountRight filled.
		matrix.setPolyToPoly(mVerts1_2, 0, mVerts2_2, 0, mVerts1_2.length >> 1);
		canvas.concat(matrix);
	}
}
