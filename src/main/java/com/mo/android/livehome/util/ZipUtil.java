/*
 * Extracts the zip archive fromDir/zipName into a new directory, toDir + toFileName, copying each
 * entry through an 8 KB buffer.
 */
package com.mo.android.livehome.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	private static final int BUFFER = 8192;

	public void extractZipFilesFromDir(String zipName, String toFileName,
			String toDir, String fromDir) {
		int len;
		byte[] in = new byte[BUFFER];
		String _directory = "";
		// toDir is joined without a separator, so it must end with one; fromDir must be non-empty,
		// because its last character is read.
		_directory = toDir + toFileName + "/";
		File new_dir = new File(_directory);
		new_dir.mkdir();
		ZipFile zips;
		char temp = fromDir.charAt(fromDir.length() - 1);
		if (temp != '/') {
			fromDir = fromDir + "/";
		}
		try {
			zips = new ZipFile(fromDir + zipName);
			// entries must stay inside the target directory
			String canonicalDir = new File(_directory).getCanonicalPath() + File.separator;
			Enumeration<?> files = zips.entries();
			ZipEntry entry;
			while (files.hasMoreElements()) {
				entry = (ZipEntry) files.nextElement();
				String name = entry.getName();
				// Entries whose canonical path leaves the target directory, such as ../x, are
				// skipped.
				if (!new File(_directory + name).getCanonicalPath().startsWith(canonicalDir)) {
					continue;
				}
				if (entry.isDirectory()) {
					new_dir = new File(_directory + name);
					new_dir.mkdir();
				} else {
					BufferedInputStream in_stream = new BufferedInputStream(
							zips.getInputStream(entry), BUFFER);
					// Parent folders are not created here, and mkdir above makes one level only. A
					// file whose folder has not appeared as an earlier entry makes
					// FileOutputStream throw, and the catch then ends the whole extraction.
					File dest_file = new File(_directory + name);
					BufferedOutputStream out_stream = new BufferedOutputStream(
							new FileOutputStream(dest_file), BUFFER);
					while ((len = in_stream.read(in, 0, BUFFER)) != -1) {
						out_stream.write(in, 0, len);
					}
					out_stream.flush();
					out_stream.close();
					in_stream.close();
				}
			}
		} catch (IOException e) {
			Log.e("ZIP ERROR", e.toString());
		}
	}
}
