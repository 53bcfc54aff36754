/*
 * Static helpers that mostly depend on an application context stored by setCtxForGetResString; R,
 * the one-argument dpost and getDefaultMiddleImage throw a NullPointerException until it is
 * called. The two bitmap cache methods share one naming rule: the file under the cache path is the
 * MD5 of the picture url, with no extension, written as PNG.
 */
package com.mo.android.livehome.themebox.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.themebox.ProtocolManager;
import com.mo.android.livehome.util.Utils;

import java.io.File;

/**
 * Theme box helpers: strings and toasts through the context that ThemeBoxMainActivity hands in,
 * a debug log, url content and the picture cache under SystemConst.THEMEPIC_CACHE_PATH.
 */
public class U {
	private static final String TAG = "ThemeBox";
	private static Context sCtx;

	public static void setCtxForGetResString(Context ctx) {
		// Keeps the application context, not the activity, so the static field does not hold on to
		// a finished activity.
		sCtx = ctx.getApplicationContext();
	}

	public static String R(int resId) {
		return sCtx.getString(resId);
	}

	public static String R(String resName) {
		// A name that is not a string resource gives id 0, and getString then throws
		// Resources.NotFoundException.
		return R(sCtx.getResources().getIdentifier(resName, "string", sCtx.getPackageName()));
	}

	public static void dpost(String text) {
		dpost(sCtx, text);
	}

	public static void dpost(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void dlpost(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}

	public static void dout(String text) {
		Log.d(TAG, text);
	}

	public static String getURLContent(String url) {
		return ProtocolManager.getURLContent(url);
	}

	public static String html2Text(String html) {
		return html == null ? "" : Html.fromHtml(html).toString();
	}

	public static Bitmap getDefaultMiddleImage() {
		return BitmapFactory.decodeResource(sCtx.getResources(), R.drawable.loading_mid);
	}

	/**
	 * The cached picture whose name is the MD5 of its url, or null.
	 */
	public static Bitmap getBitmapForLocalFile(String md5Name) {
		String path = SystemConst.THEMEPIC_CACHE_PATH + md5Name;
		// BitmapFactory reads the format from the data itself, so the PNG written without an
		// extension decodes here.
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	/**
	 * Fetches the picture and caches it under the MD5 of the url, where getBitmapForLocalFile
	 * looks.
	 */
	public static Bitmap getBitmapAndCacheFromURL(String url) {
		Bitmap bitmap = NetUtil.getBitmapFromUrl(url);
		if (bitmap != null) {
			try {
				// A failed write is only logged; the downloaded bitmap is still returned.
				FileUtils.savePngFile(bitmap, SystemConst.THEMEPIC_CACHE_PATH + Utils.MD5(url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static CacheData getCacheData() {
		return CacheData.getInstance();
	}
}
