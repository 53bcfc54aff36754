/*
 * Two HTTP GET helpers share one connection setup with the shared connect timeout and an 8000 ms
 * read timeout. One streams the body into a file named from the url's MD5; the other decodes the
 * body as a bitmap. Both print the stack trace and return null on any failure, and always
 * disconnect.
 */
package com.mo.android.livehome.themebox.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

	/**
	 * Saves the url's content in the folder as MD5(url).jpg and returns the file's full path, or
	 * null when the download fails.
	 */
	public static String downLoadFile(String fileUrl, String localFolder) {
		File folder = new File(localFolder);
		folder.mkdirs();
		// The name depends only on the url, so a second download of the same url overwrites the
		// first.
		File file = new File(folder, Utils.MD5(fileUrl) + ".jpg");
		HttpURLConnection conn = null;
		try {
			conn = open(fileUrl);
			InputStream is = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int k;
				while ((k = is.read(buffer)) > 0) {
					out.write(buffer, 0, k);
				}
			} finally {
				out.close();
				is.close();
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file, so a failed download leaves nothing that a caller
			// could take for a picture.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The decoded image at the url, or null.
	 */
	public static Bitmap getBitmapFromUrl(String fileUrl) {
		HttpURLConnection conn = null;
		try {
			conn = open(fileUrl);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String fileUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		conn.setConnectTimeout(SystemConst.CONNECT_TIMEOUT);
		conn.setReadTimeout(8000);
		return conn;
	}
}
