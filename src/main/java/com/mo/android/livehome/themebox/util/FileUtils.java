/*
 * Static file helpers for the theme box: an existence check, a recursive delete, reading a file or
 * stream into a string, and writing a bitmap as PNG after creating its parent folders.
 */
package com.mo.android.livehome.themebox.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Deletes a file, or a folder with everything in it (a theme folder has subfolders).
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		// listFiles gives null for a plain or missing file, which ends the recursion; children go
		// first because File.delete fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		// The result of delete is ignored, so a file that cannot be removed is left without
		// notice.
		file.delete();
	}

	/**
	 * The file's text without surrounding white space, so an encrypted line decrypts.
	 */
	public static String getFileContent(String path) throws IOException {
		return readFile(new FileInputStream(path)).trim();
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String readFile(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void savePngFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		// Parent folders are made first so that a path in a folder that does not exist yet can
		// still be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
