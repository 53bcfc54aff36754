/*
 * Static helpers: the hex MD5 of a string, and a blocking statistics GET that swallows network
 * errors.
 */
package com.mo.android.livehome.util;

import android.util.Log;

import com.mo.android.livehome.SystemConst;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Utils {

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 text; used for cache file names and the
	 * UUID.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Constant.ENCODING_UTF8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two digits, and masking after the shift removes the sign, e.g.
				// byte -93 (0xA3) gives 'a' then '3'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends a GET to the statistics url and ignores the reply. Blocks, so callers run it off
	 * the main thread.
	 */
	public static void statUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(SystemConst.CONNECT_TIMEOUT);
			conn.setReadTimeout(8000);
			// getResponseCode sends the request and waits for the status line; the body is never
			// read.
			conn.getResponseCode();
		} catch (IOException e) {
			// Only IOException is caught, which includes malformed urls and timeouts.
			Log.w("Utils", "statUrl: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
