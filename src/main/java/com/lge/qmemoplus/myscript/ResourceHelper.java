package com.lge.qmemoplus.myscript;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ResourceHelper {

	protected static final String TAG = ResourceHelper.class.getSimpleName();

	/**
	 * Set only by copyResourceFromFile on a failed copy, and reset and read by getLangSearchPath
	 * around one copying run.
	 */
	private static boolean sCopyFailed;

	/**
	 * Resolves path under the Data directory and extracts the asset of the same name only if no
	 * file is there yet; the absolute path is returned whether or not the extraction worked.
	 */
	public static String checkResourcePath(final Context context, final String path) {
		final File parent = context.getDir("Data", 0);
		File resourceFile = new File(parent, path);
		if (!resourceFile.exists()) {
			copyResourceFromAssets(context, path, resourceFile);
		}
		return resourceFile.getAbsolutePath();
	}

	private static void copyResourceFromAssets(
			final Context context, final String path, final File resourceFile) {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		boolean copied = false;
		try {
			// Creates the intermediate directories, so nested relative paths can be written into
			// Data.
			resourceFile.getParentFile().mkdirs();
			inputStream = new BufferedInputStream(context.getAssets().open(path));
			outputStream = new BufferedOutputStream(new FileOutputStream(resourceFile));
			// Copies in 8192-byte chunks, writing only len bytes each time because the last read
			// may fill the buffer partly.
			final byte[] buff = new byte[8192];
			int len;
			while ((len = inputStream.read(buff)) != -1) {
				outputStream.write(buff, 0, len);
			}
			copied = true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Cannot create file " + resourceFile);
		} catch (IOException e) {
			Log.e(TAG, "Error while extracting resource " + path + " from assets");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "copyResourceFromAssets / Error while extracting resource " + path + " from assets");
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					// A failed close can leave buffered bytes unwritten, so the copy is treated as
					// failed.
					copied = false;
					Log.e(TAG, "copyResourceFromAssets / Error while extracting resource " + path + " from assets");
				}
			}
			// A partial file must go: callers copy only when the target is absent, so a truncated
			// leftover would never be replaced.
			if (!copied) {
				resourceFile.delete();
			}
		}
	}

	/**
	 * Same copy loop as copyResourceFromAssets, but it reads from a filesystem path and records
	 * any failure in sCopyFailed.
	 */
	private static void copyResourceFromFile(
			final Context context, final String path, final File resourceFile) {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		boolean copied = false;
		try {
			resourceFile.getParentFile().mkdirs();
			inputStream = new BufferedInputStream(new FileInputStream(path));
			outputStream = new BufferedOutputStream(new FileOutputStream(resourceFile));
			final byte[] buff = new byte[8192];
			int len;
			while ((len = inputStream.read(buff)) != -1) {
				outputStream.write(buff, 0, len);
			}
			copied = true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Cannot create file " + e.toString());
		} catch (IOException e) {
			Log.e(TAG, "Error while extracting resource " + path + " from assets");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "copyResourceFromFile / Error while extracting resource " + path + " from assets");
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					copied = false;
					Log.e(TAG, "copyResourceFromFile / Error while extracting resource " + path + " from assets");
				}
			}
			if (!copied) {
				sCopyFailed = true;
				resourceFile.delete();
			}
		}
	}

	/**
	 * Copies path into resourceFile only if resourceFile does not exist, so files copied by an
	 * earlier run are skipped and never overwritten.
	 */
	public static void checkResourcePath(final Context context, final String path, final File resourceFile) {
		Log.d(TAG, "resourceFile.exists() : " + resourceFile.exists());
		if (!resourceFile.exists()) {
			copyResourceFromFile(context, path, resourceFile);
		}
	}

	public static void deleteOldVODBResource(Context context) {
		String pathName = getBundleDataPath(context) + File.separator
				+ "VODB" + File.separator;
		File file = new File(pathName);

		if (file.exists() == false) {
			return;
		}
		File[] filelist = file.listFiles();
		if (filelist == null) {
			return;
		}
		for (File tempFile : filelist) {
			if (!tempFile.getName().startsWith("property")
					&& !tempFile.getName().equals("8.7.1.407")) {
				deleteRecursive(tempFile);
			}
		}
	}

	/**
	 * Removes the external Calligraphy folder and logs how many milliseconds the deletion took.
	 */
	private static void deleteCalliDicFolder() {
		long startTime = System.currentTimeMillis();
		String calligraphyDicPath = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "Calligraphy";
		File calligraphyDicFolder = new File(calligraphyDicPath);
		if (calligraphyDicFolder.exists()) {
			deleteRecursive(calligraphyDicFolder);
		}
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "delete file time : " + (endTime - startTime));
	}

	/**
	 * Once the internal conf directory exists, no copying happens. The same internal path is
	 * returned either way, even if copying failed.
	 */
	public static String getLangSearchPath(Context context) {
		String internalConfPath = getBundleDataPath(context) + File.separator
				+ "VODB" + File.separator
				+ "8.7.1.407" + File.separator
				+ "conf";

		File file = new File(internalConfPath);
		if (file.exists()) {
			return internalConfPath;
		}

		// Migrate the resources from external storage into the internal data directory
		String externalVODB = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "Calligraphy"
				+ File.separator + "VODB"
				+ File.separator;
		String internalVODB = "VODB" + File.separator;
		String externalVersion = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "Calligraphy"
				+ File.separator + "VODB"
				+ File.separator + "8.7.1.407"
				+ File.separator;
		String internalVersion = "VODB" + File.separator
				+ "8.7.1.407" + File.separator;
		// Reset first, so that only failures from this run keep the external folder from being
		// deleted.
		sCopyFailed = false;
		// Copies the top-level VODB files first, then the conf directory, then the per-language
		// resources.
		copyLatestJsonFile(context, externalVODB, internalVODB);

		copyConfFile(context, externalVersion, internalVersion);
		copyResourcesFile(context, externalVersion, internalVersion);
		if (!sCopyFailed) {
			deleteCalliDicFolder();
		}
		return internalConfPath;
	}

	private static void copyLatestJsonFile(Context context, String externalVODB, String internalVODB) {
		File parent = context.getDir("Data", 0);

		File externalConf = new File(externalVODB);
		if (!externalConf.exists()) {
			Log.d(TAG, "conf file not exist");
			return;
		}
		File[] confList = externalConf.listFiles();
		if (confList == null) {
			return;
		}
		for (int i = 0; i < confList.length; i++) {
			Log.d(TAG, "confList[i].getName() : " + confList[i].getName());
			if (confList[i].isDirectory()) {
				continue;
			}
			File confInternal = new File(parent, internalVODB
					+ confList[i].getName());
			checkResourcePath(context, externalVODB + File.separator
					+ confList[i].getName(), confInternal);
		}
	}

	private static void copyConfFile(Context context, String path, String dbPath) {
		File parent = context.getDir("Data", 0);
		String externalConf = path + "conf";
		String internalConf = dbPath + "conf"
				+ File.separator;

		File exConf = new File(externalConf);
		if (!exConf.exists()) {
			Log.d(TAG, "conf file not exist");
			return;
		}
		File[] confList = exConf.listFiles();
		if (confList == null) {
			return;
		}
		for (int i = 0; i < confList.length; i++) {
			Log.d(TAG, "confList[i].getName() : " + confList[i].getName());
			File confInternal = new File(parent, internalConf
					+ confList[i].getName());
			checkResourcePath(context, externalConf + File.separator
					+ confList[i].getName(), confInternal);
		}
	}

	private static void copyResourcesFile(Context context, String path, String dbPath) {
		File parent = context.getDir("Data", 0);
		String externalResources = path
				+ "resources";
		String internalResources = dbPath
				+ "resources" + File.separator;

		File resources = new File(externalResources);
		File[] langList = resources.listFiles();
		if (langList == null) {
			return;
		}
		Log.d(TAG, "langList.length : " + langList.length);
		for (int i = 0; i < langList.length; i++) {
			String eLang = langList[i].getAbsolutePath();
			String iLang = internalResources + langList[i].getName()
					+ File.separator;
			Log.d(TAG, "langList[i].getName() : " + eLang);
			File resList = new File(eLang);
			File[] resFileList = resList.listFiles();
			if (resFileList != null) {

				Log.d(TAG, "resList.length : " + resFileList.length);
				for (int j = 0; j < resFileList.length; j++) {
					Log.d(TAG,
							"resList[j].getName() : " + resFileList[j].getName());
					File resInternal = new File(parent, iLang
							+ resFileList[j].getName());
					checkResourcePath(context, eLang + File.separator
							+ resFileList[j].getName(), resInternal);
				}
			}
		}
	}

	/**
	 * Context.getDir creates the "Data" directory if needed, so this path always names an existing
	 * directory when creation succeeds.
	 */
	public static String getBundleDataPath(final Context context) {
		File parent = context.getDir("Data", 0);
		return parent.getAbsolutePath();
	}

	/**
	 * Empties a directory depth-first before deleting it. A null listing, such as an unreadable
	 * directory, is treated as empty, and the final delete is still attempted.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			if (files != null) {
				for (File child : files) {
					child.delete();
					deleteRecursive(child);
				}
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Appends "/libMyScriptEngine.so" to the app's native library directory.
	 */
	public static String getEnginePath(Context context) {
		String path = null;
		String applicationPath = null;
		String enginePath = "/libMyScriptEngine.so";

		if (context != null) {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			applicationPath = applicationInfo.nativeLibraryDir;
		}

		path = applicationPath + enginePath;

		return path;
	}
}
