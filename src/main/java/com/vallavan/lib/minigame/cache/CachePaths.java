/*
 * Builds file system paths for cached game packages. The public static directory strings are
 * computed once, when the class loads, from the external storage state at that moment.
 * getCacheFilePath joins a file name to getCacheDir, which uses a custom directory if one has been
 * set, then the app's external cache directory, then the system download cache directory.
 */
package com.vallavan.lib.minigame.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CachePaths {
	public static String appDirName = "mgct";
	public static int timeout = 120;
	public static String sdcardAppDir = getSdcardPath() + File.separator + appDirName;
	public static String cacheDir = sdcardAppDir + File.separator + "cache";
	public static String downloadDir = sdcardAppDir + File.separator + "download";
	private static String customCacheDir;

	public static void setCustomCacheDir(String customCacheDir) {
		CachePaths.customCacheDir = customCacheDir;
	}

	public static String getCacheDir(Context context) {
		// Null and empty both count as unset here.
		if(!TextUtils.isEmpty(customCacheDir)) {
			return customCacheDir;
		}
		File cacheFile = context.getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is unavailable, so the fallback is
		// needed to avoid dereferencing null.
		if (cacheFile == null) {
			cacheFile = Environment.getDownloadCacheDirectory();
		}
		return cacheFile.getAbsolutePath();
	}

	public static String getCacheFilePath(Context context, String fileName) {
		return getCacheDir(context) + File.separator + fileName;
	}

	private static String getSdcardPath() {
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (sdCardExist)
			return Environment.getExternalStorageDirectory().getPath();
		else
			return null;
	}
}
