/*
 * Draws a page-turn transition between two home screens. The current screen is painted whole, then
 * a triangle at the bottom-left corner (drawRight) or bottom-right corner (drawLeft) is cut away
 * to show another screen, and a folded flap and two shadow triangles are drawn on top. toCountLeft
 * and toCountRight turn the drag distance into fold geometry by filling the shared vertex arrays.
 * The draw methods call them first, then clip to those triangles and map screen content into the
 * flap through changeOneCanvas or changeNextCanvas. initEffectParams collapses all arrays and
 * loads the shadow bitmap once.
 */
package com.mo.android.livehome.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.mo.android.livehome.R;
import com.mo.android.livehome.Workspace;
import com.mo.android.livehome.util.Common;

public class BookEffect2 extends AbstractEffect {

	private static AbstractEffect instance = null;

	/**
	 * Fold distances from the last toCountLeft or toCountRight call: XPoint runs along the bottom
	 * edge from the folded corner, and YPoint runs up the side edge from it.
	 */
	public float XPoint;
	public float YPoint;

	/**
	 * Fills the shadow triangles from the shadow bitmap through a CLAMP shader, so texture
	 * coordinates past the bitmap edge repeat its border pixels.
	 */
	private Paint mPaintShadow1 = new Paint();

	/**
	 * Each array holds three x,y pairs, one triangle. toCountLeft fills the arrays without _2 for
	 * a bottom-left fold, and toCountRight fills the _2 arrays for a bottom-right fold. In each
	 * set, mVerts1 is the uncovered corner, mVerts2 the flap, and the Shadow arrays repeat those
	 * positions with texture coordinates.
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
	private Bitmap shadow1;
	private Shader shader;

	/**
	 * Creates the shared instance lazily and re-runs initEffectParams on every call, so the fold
	 * arrays are collapsed again each time an instance is fetched.
	 */
	public static AbstractEffect getInstance() {
		if (instance == null) {
			instance = new BookEffect2();
		}
		instance.initEffectParams();
		return instance;
	}

	@Override
	protected void initEffectParams() {
		super.initEffectParams();
		Context context = Common.getInstance().getAppContext();
		// With no application context the method returns after the superclass setup, and no array
		// is reset.
		if (context != null) {
			// Both fields are null only before the first successful load, so the bitmap is decoded
			// and the shader built once, then kept through later resets.
			if (shadow1 == null && shader == null) {
			shadow1 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.shadow);
			shader = new BitmapShader(shadow1, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			mPaintShadow1.setShader(shader);
			}
			// All three vertices of each triangle start on one corner, (0, HEIGHT) here and
			// (WIDTH, HEIGHT) for the _2 arrays, so nothing visible is drawn until a toCount
			// method spreads them. Vertex 0 of mVerts1, mVerts1_2 and their shadow arrays is never
			// moved after this.
			setXY(mTexs1, 0, 0f, HEIGHT);
			setXY(mTexs1, 1, 0f, HEIGHT);
			setXY(mTexs1, 2, 0f, HEIGHT);
			setXY(mVerts1, 0, 0f, HEIGHT);
			setXY(mVerts1, 1, 0f, HEIGHT);
			setXY(mVerts1, 2, 0f, HEIGHT);

			// Shadow texture coordinates scale with DENSITY: the corner vertex takes (0,0), the
			// side-edge vertex (0, 256·DENSITY) and the bottom-edge vertex (256·DENSITY, 0). The
			// shadow2 sets give the flap apex (256·DENSITY, 256·DENSITY).
			setXY(mTexsShadow1, 0, 0f, 0f);
			setXY(mTexsShadow1, 1, 0f, 256f * DENSITY);
			setXY(mTexsShadow1, 2, 256f * DENSITY, 0f);

			setXY(mVertsShadow1, 0, 0f, HEIGHT);
			setXY(mVertsShadow1, 1, 0f, HEIGHT);
			setXY(mVertsShadow1, 2, 0f, HEIGHT);

			setXY(mTexsShadow2, 0, 256f * DENSITY, 256f * DENSITY);
			setXY(mTexsShadow2, 1, 0f, 256f * DENSITY);
			setXY(mTexsShadow2, 2, 256f * DENSITY, 0f);

			setXY(mVertsShadow2, 0, 0f, HEIGHT);
			setXY(mVertsShadow2, 1, 0f, HEIGHT);
			setXY(mVertsShadow2, 2, 0f, HEIGHT);

			setXY(mVerts2, 0, 0f, HEIGHT);
			setXY(mVerts2, 1, 0f, HEIGHT);
			setXY(mVerts2, 2, 0f, HEIGHT);

			setXY(mTexs1_2, 0, WIDTH, HEIGHT);
			setXY(mTexs1_2, 1, WIDTH, HEIGHT);
			setXY(mTexs1_2, 2, WIDTH, HEIGHT);
			setXY(mVerts1_2, 0, WIDTH, HEIGHT);
			setXY(mVerts1_2, 1, WIDTH, HEIGHT);
			setXY(mVerts1_2, 2, WIDTH, HEIGHT);

			setXY(mTexsShadow1_2, 0, 0f, 0f);
			setXY(mTexsShadow1_2, 1, 0f, 256f * DENSITY);
			setXY(mTexsShadow1_2, 2, 256f * DENSITY, 0f);

			setXY(mVertsShadow1_2, 0, WIDTH, HEIGHT);
			setXY(mVertsShadow1_2, 1, WIDTH, HEIGHT);
			setXY(mVertsShadow1_2, 2, WIDTH, HEIGHT);

			setXY(mTexsShadow2_2, 0, 256f * DENSITY, 256f * DENSITY);
			setXY(mTexsShadow2_2, 1, 0f, 256f * DENSITY);
			setXY(mTexsShadow2_2, 2, 256f * DENSITY, 0f);

			setXY(mVertsShadow2_2, 0, WIDTH, HEIGHT);
			setXY(mVertsShadow2_2, 1, WIDTH, HEIGHT);
			setXY(mVertsShadow2_2, 2, WIDTH, HEIGHT);

			setXY(mVerts2_2, 0, WIDTH, HEIGHT);
			setXY(mVerts2_2, 1, WIDTH, HEIGHT);
			setXY(mVerts2_2, 2, WIDTH, HEIGHT);

		}
	}

	/**
	 * Stores vertex index as the pair at array[2·index] and array[2·index+1], so index must be 0
	 * to 2 for these six-value arrays.
	 */
	private static void setXY(float[] array, int index, float x, float y) {
		array[index * 2 + 0] = x;
		array[index * 2 + 1] = y;
	}

	/**
	 * Folds the corner (0, HEIGHT) onto (x, y) along their perpendicular bisector. YPoint is where
	 * the bisector meets the left edge and XPoint where it meets the bottom edge, both measured
	 * from the corner. For HEIGHT 800, x 240 and y 700: YPoint = (100²+240²)/200 = 338 and XPoint
	 * = 67600/480 ≈ 140.8. With x of 0 or y of HEIGHT the float division gives Infinity or NaN,
	 * not an exception.
	 */
	public void toCountLeft(float x, float y) {
		YPoint = (((HEIGHT - y) * (HEIGHT - y) + x * x) / (2 * (HEIGHT - y)));
		XPoint = (((y - HEIGHT) * (y - HEIGHT) + x * x) / (2 * x));
		// The side-edge vertex is placed at HEIGHT·4/9 minus YPoint, truncated to int; the example
		// gives 355 − 338 = 17.
		int temp = (HEIGHT * 4 / 9) - (int) YPoint;
		setXY(mVerts1, 1, 0f, temp);
		setXY(mVerts1, 2, XPoint, HEIGHT);
		setXY(mTexs1, 1, 0f, temp);
		setXY(mTexs1, 2, XPoint, HEIGHT);

		setXY(mVertsShadow1, 1, 0f, temp);
		setXY(mVertsShadow1, 2, XPoint, HEIGHT);

		// The flap apex is pushed down by YPoint/10 when HEIGHT exceeds WIDTH and by YPoint/20
		// otherwise; in the example y becomes 700 + 33.8 = 733.8.
		int divide = 20;
		if (HEIGHT > WIDTH) {
			divide = 10;
		}
		y += YPoint / divide;
		setXY(mVerts2, 0, x, y);
		setXY(mVerts2, 1, 0f, temp);
		setXY(mVerts2, 2, XPoint, HEIGHT);

		setXY(mVertsShadow2, 0, x, y);
		setXY(mVertsShadow2, 1, 0f, temp);
		setXY(mVertsShadow2, 2, XPoint, HEIGHT);
	}

	/**
	 * Mirrors toCountLeft for the corner (WIDTH, HEIGHT), measuring with WIDTH − x, so XPoint
	 * counts leftward from WIDTH. x equal to WIDTH with y equal to HEIGHT gives 0/0.
	 */
	public void toCountRight(float x, float y) {
		YPoint = ((((HEIGHT - y) * (HEIGHT - y) + (x - WIDTH)
				* (x - WIDTH)) / (2 * (HEIGHT - y))));
		XPoint = (((y - HEIGHT) * (y - HEIGHT) + (WIDTH - x) * (WIDTH - x)) / (2.0f * (WIDTH - x)));
		int temp = (HEIGHT * 4 / 9) - (int) YPoint;
		setXY(mVerts1_2, 1, WIDTH, temp);
		setXY(mVerts1_2, 2, WIDTH - XPoint, HEIGHT);
		setXY(mTexs1_2, 1, WIDTH, temp);
		setXY(mTexs1_2, 2, WIDTH - XPoint, HEIGHT);

		setXY(mVertsShadow1_2, 1, WIDTH, temp);
		setXY(mVertsShadow1_2, 2, WIDTH - XPoint, HEIGHT);
		int divide = 20;
		if (HEIGHT > WIDTH) {
			divide = 10;
		}
		y += YPoint / divide;
		setXY(mVerts2_2, 0, x, y);
		setXY(mVerts2_2, 1, WIDTH, temp);
		setXY(mVerts2_2, 2, WIDTH - XPoint, HEIGHT);

		setXY(mVertsShadow2_2, 0, x, y);
		setXY(mVertsShadow2_2, 1, WIDTH, temp);
		setXY(mVertsShadow2_2, 2, WIDTH - XPoint, HEIGHT);

	}

	/**
	 * Paints oneScreen in full inside save and restore so its translations do not leak. isRight
	 * equal to 1 then folds the bottom-left corner, and any other value folds the bottom-right.
	 */
	@Override
	public void drawEffect(Workspace workspace, Canvas canvas, int isRight,
			int movex) {
		wallpaperOffsetY = 0;
		localWallpaper = workspace.mWallpaper;
		canvas.save();
		r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
				+ oneScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);

		canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
		if (localWallpaper != null) {
			canvas.drawBitmap(localWallpaper, r, r, null);
		}
		// The translation is undone before the children are drawn, so only the wallpaper is
		// shifted by ADAPER_HEIGHT.
		canvas.translate(oneScreen * wallpaperOffsetX, ADAPER_HEIGHT);
		workspace.drawCellLayoutChild(canvas, oneScreen);

		canvas.restore();

		if (isRight == 1) {
			drawRight(workspace, canvas, movex);
		} else {
			drawLeft(workspace, canvas, movex);
		}

	}

	/**
	 * The touch point's y rises from HEIGHT at widthdd 0 to 3/4 HEIGHT at widthdd WIDTH. The
	 * layers are drawn in order, so each covers the last: nextScreen clipped to the uncovered
	 * corner, its shadow, the current screen mapped into the flap, then the flap shadow.
	 */
	public void drawRight(Workspace workspace, Canvas canvas, int widthdd) {
		toCountLeft(widthdd, (HEIGHT - HEIGHT * widthdd / WIDTH / 4));
		canvas.save();
		r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
				+ nextScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);
		Path path = new Path();
		path.moveTo(mVerts1[0], mVerts1[1]);
		path.lineTo(mVerts1[2], mVerts1[3]);
		path.lineTo(mVerts1[4], mVerts1[5]);
		// The clip is set before any translation, so it is in the screen coordinates the vertex
		// arrays use.
		canvas.clipPath(path);
		canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);

		if (localWallpaper != null) {
			canvas.drawBitmap(localWallpaper, r, r, null);
		}
		canvas.translate(nextScreen * wallpaperOffsetX, ADAPER_HEIGHT);
		workspace.drawCellLayoutChild(canvas, nextScreen);
		canvas.restore();
		// vertexCount 6 counts floats, meaning three vertices or one triangle. It is drawn after
		// restore, so the shadow is not clipped.
		canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 6, mVertsShadow1, 0,
				mTexsShadow1, 0, null, 0, null, 0, 0, mPaintShadow1);

		canvas.save();

		Path path2 = new Path();
		path2.moveTo(mVerts2[0], mVerts2[1]);
		path2.lineTo(mVerts2[2], mVerts2[3]);
		path2.lineTo(mVerts2[4], mVerts2[5]);

		canvas.clipPath(path2);
		r.set(oneScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
				+ oneScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);
		// Concatenated after the clip, so the clip stays on the flap while the corner triangle
		// mVerts1 is mapped onto it.
		changeOneCanvas(canvas, 0);
		canvas.translate(-oneScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
		if (localWallpaper != null) {
			canvas.drawBitmap(localWallpaper, r, r, null);
		}
		canvas.translate(oneScreen * wallpaperOffsetX, ADAPER_HEIGHT);
		workspace.drawCellLayoutChild(canvas, oneScreen);

		canvas.restore();
		canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 6, mVertsShadow2, 0,
				mTexsShadow2, 0, null, 0, null, 0, 0, mPaintShadow1);

	}

	/**
	 * Same as drawRight for the bottom-right corner: y rises from 3/4 HEIGHT at widthdd 0 to
	 * HEIGHT at widthdd WIDTH. Both the uncovered corner and the flap show nextScreen.
	 */
	public void drawLeft(Workspace workspace, Canvas canvas, int widthdd) {
		toCountRight(widthdd,
				HEIGHT * 3 / 4 + (HEIGHT * widthdd / WIDTH / 4));
		canvas.save();
		r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
				+ nextScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);
		Path path = new Path();
		path.moveTo(mVerts1_2[0], mVerts1_2[1]);
		path.lineTo(mVerts1_2[2], mVerts1_2[3]);
		path.lineTo(mVerts1_2[4], mVerts1_2[5]);
		canvas.clipPath(path);
		canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);

		if (localWallpaper != null) {
			canvas.drawBitmap(localWallpaper, r, r, null);
		}
		canvas.translate(nextScreen * wallpaperOffsetX, ADAPER_HEIGHT);
		workspace.drawCellLayoutChild(canvas, nextScreen);
		canvas.restore();

		canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 6, mVertsShadow1_2,
				0, mTexsShadow1_2, 0, null, 0, null, 0, 0, mPaintShadow1);

		canvas.save();
		// The first path is reused, and reset drops its triangle before the flap outline is added.
		path.reset();
		path.moveTo(mVerts2_2[0], mVerts2_2[1]);
		path.lineTo(mVerts2_2[2], mVerts2_2[3]);
		path.lineTo(mVerts2_2[4], mVerts2_2[5]);
		canvas.clipPath(path);
		r.set(nextScreen * wallpaperOffsetX, wallpaperOffsetY, WIDTH
				+ nextScreen * wallpaperOffsetX, wallpaperOffsetY + HEIGHT);
		changeNextCanvas(canvas, 0);
		canvas.translate(-nextScreen * wallpaperOffsetX, -ADAPER_HEIGHT);
		if (localWallpaper != null) {
			canvas.drawBitmap(localWallpaper, r, r, null);
		}
		canvas.translate(nextScreen * wallpaperOffsetX, ADAPER_HEIGHT);
		workspace.drawCellLayoutChild(canvas, nextScreen);

		canvas.restore();
		canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 6, mVertsShadow2_2,
				0, mTexsShadow2_2, 0, null, 0, null, 0, 0, mPaintShadow1);
	}

	@Override
	public void changeOneCanvas(Canvas canvas, int movex) {
		matrix.reset();
		// Three point pairs give an affine map from the corner triangle to the flap, so
		// toCountLeft must have filled both arrays first.
		matrix.setPolyToPoly(mVerts1, 0, mVerts2, 0, (mVerts1.length) >> 1);
		canvas.concat(matrix);
	}

	@Override
	public void changeNextCanvas(Canvas canvas, int movex) {
		matrix.reset();
		// Same map for the bottom-right fold, relying on toCountRight having filled both _2
		// arrays.
		matrix.setPolyToPoly(mVerts1_2, 0, mVerts2_2, 0, (mVerts1_2.length) >> 1);
		canvas.concat(matrix);
	}

}
