/*
 * Turns a string tag into a Drawable and loads bitmaps scaled for the screen density.
 * getImageDrawable accepts three tag forms and passes file paths and asset streams to
 * convertDensityBitmap, which decodes them and then scales by ScreenFactory's density. getImageWH
 * reads an image's size without decoding its pixels, and getBytesFromDrawable encodes a
 * bitmap-backed drawable as PNG.
 */
package com.mo.android.livehome.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mo.android.livehome.FastBitmapDrawable;
import com.mo.android.livehome.factory.ScreenFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class IconUtil {
	public static Drawable getImageDrawable(final Context ctx, final String tag) {
		Drawable d = null;

		if (SUtil.isEmpty(tag))
			return null;

		int tagAT = tag.indexOf('@');
		int tagOR = tag.indexOf('|');

		// With no '@' and no '|', the whole tag is treated as a file path.
		if (tagAT < 0 && tagOR < 0) {
			Bitmap bp = convertDensityBitmap(tag);

			if (bp != null)
				d = new BitmapDrawable(bp);

			return d;
		}

		// Form package@resourceId, where an empty package means this application. A tag that does
		// not split into exactly two parts, or whose id parses to 0, falls through to the '|'
		// check below.
		if (tagAT >= 0) {
			// format: package@resourceId
			String[] arr = tag.split("@");

			if (arr.length != 2) {
			} else {
				String pname = arr[0];
				String id = arr[1];

				int resId = SUtil.parseInt(id, 0);
				if (resId != 0) {
					try {
						Context ct = null;

						if (SUtil.isEmpty(pname)) {
							// local
							ct = ctx;
						} else {
							// other application
							ct = ctx.createPackageContext(pname,
									Context.CONTEXT_INCLUDE_CODE
											| Context.CONTEXT_IGNORE_SECURITY);
						}

						d = ct.getResources().getDrawable(resId);
						return d;
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}

		String[] s;
		AssetManager am = null;
		String path = "";
		// Form package|assetPath, where an empty package means this application's assets. If the
		// other package cannot be opened, am stays null and am.open throws into the catch, giving
		// null.
		if (tagOR >= 0) {
			// format: package|assetPath, empty package for local assets
			s = tag.split("\\|");
			if (s.length != 2) {
				// error format
				return null;
			}

			path = s[1];
			if (s[0].length() == 0) {
				am = ctx.getAssets();
			} else {
				try {
					am = ctx.createPackageContext(s[0],
							Context.CONTEXT_INCLUDE_CODE
									| Context.CONTEXT_IGNORE_SECURITY)
							.getAssets();
				} catch (Exception e) {
					// exception: other theme or other application not installed
					e.printStackTrace();
				}
			}

			try {
				InputStream is = am.open(path);
				if (is != null) {
					Bitmap bp = convertDensityBitmap(is);

					if (bp != null)
						d = new BitmapDrawable(bp);

					return d;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static Bitmap convertDensityBitmap(String path) {
		float density = ScreenFactory.getInstance().getMetrics().density;
		Bitmap bp = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();

		Common.getSdkVersion();

		// For custom icon with high resolution
		Context ctx = Common.getInstance().getAppContext();
		if (ctx != null) {
			// The sample size is the shorter side divided by the system icon size. For example, a
			// 480x320 file with a 48 px icon size gives 320/48 = 6. An unreadable file gives -1/48
			// = 0, which decodes at full size.
			int[] wh = getImageWH(path);
			int iconSize = (int) ctx.getResources().getDimension(
					android.R.dimen.app_icon_size);
			int s = Math.min(wh[0], wh[1]);
			opt.inSampleSize = s / iconSize;
		}

		bp = BitmapFactory.decodeFile(path, opt);
		density = ScreenFactory.getInstance().getMetrics().density;

		// Scales each side by density, so 80x80 at 1.5 becomes 120x120; the source bitmap is
		// recycled, so callers only ever hold the scaled copy.
		if (density != 1.0f && bp != null) {
			Bitmap newBp = Bitmap.createScaledBitmap(bp,
					(int) (bp.getWidth() * density),
					(int) (bp.getHeight() * density), true);

			bp.recycle();
			bp = newBp;
		}

		return bp;
	}

	/**
	 * Stream variant with no sample-size step, only the density scaling.
	 */
	public static Bitmap convertDensityBitmap(InputStream is) {
		Bitmap bp = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();

		Common.getSdkVersion();

		bp = BitmapFactory.decodeStream(is, null, opt);
		float density = ScreenFactory.getInstance().getMetrics().density;

		if (density != 1.0f && bp != null) {
			Bitmap newBp = Bitmap.createScaledBitmap(bp,
					(int) (bp.getWidth() * density),
					(int) (bp.getHeight() * density), true);

			bp.recycle();
			bp = newBp;
		}

		return bp;
	}

	/**
	 * Returns {-1, -1} for a null, missing or directory path, or when reading the header throws;
	 * inJustDecodeBounds fills only outWidth and outHeight.
	 */
	public static int[] getImageWH(String path) {
		int[] wh = { -1, -1 };

		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				if (!file.isDirectory()) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(new FileInputStream(path),
								null, options);
						wh[0] = options.outWidth;
						wh[1] = options.outHeight;
					} catch (Throwable e) {
						Log.w("IconUtil", "getImageWH Throwable.", e);
						return wh;
					}
				}
			}
		}

		return wh;
	}

	/**
	 * Handles only BitmapDrawable and FastBitmapDrawable, encoded as PNG; any other drawable, or
	 * null, gives null.
	 */
	public static byte[] getBytesFromDrawable(Drawable d) {
		byte[] b = null;

		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;

			Bitmap bitmap = bd.getBitmap();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			b = baos.toByteArray();
		} else if (d instanceof FastBitmapDrawable) {
			FastBitmapDrawable fbd = (FastBitmapDrawable) d;

			Bitmap bitmap = fbd.getBitmap();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			b = baos.toByteArray();
		}

		return b;
	}
}
