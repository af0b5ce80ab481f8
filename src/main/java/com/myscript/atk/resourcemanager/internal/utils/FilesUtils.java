/*
 * File helpers. delete removes a file or directory tree after first renaming it, so the original
 * path is released at once. move and copy stream bytes through a 1 KB buffer; move also deletes
 * the source once both streams have closed.
 */
package com.myscript.atk.resourcemanager.internal.utils;

import com.myscript.atk.resourcemanager.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FilesUtils {
	private static final boolean DBG = false;
	private static final String TAG = LogUtil.makeLogTag(FilesUtils.class);

	private FilesUtils() {
	}

	public static void delete(File file) {
		// Rename first so the original path is free immediately
		File dir = new File(file.getAbsolutePath() + System.currentTimeMillis());
		file.renameTo(dir);
		// Everything below works on the renamed path, so a new file can appear at the original
		// name without being deleted.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children.length == 0) {
				dir.delete();
			} else {
				for (String s : children) {
					// Children are removed depth-first, because a directory can only be deleted
					// once it is empty.
					delete(new File(dir, s));
				}
				dir.delete();
			}
		} else {
			dir.delete();
		}
	}

	public static void move(File src, File dst) throws IOException {
		FileInputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);

			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}

			// An explicit close lets a failed flush throw before the source is deleted;
			// closeQuietly in finally only covers the early-exit paths.
			inStream.close();
			outStream.close();

			src.delete();
		} finally {
			IOUtils.closeQuietly(inStream);
			IOUtils.closeQuietly(outStream);
		}
	}

	public static void copy(File src, File dst) throws IOException {
		FileInputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}

			inStream.close();
			outStream.close();
		} finally {
			IOUtils.closeQuietly(inStream);
			IOUtils.closeQuietly(outStream);
		}
	}

}
