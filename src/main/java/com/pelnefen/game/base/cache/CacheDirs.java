/*
 * Builds cache and download paths. The static root paths are computed once, at class
 * initialization, from the external storage root. getCacheDir decides on each call, using a custom
 * directory if one is set, else the app's external cache directory, else its internal cache
 * directory, and getCachePath appends a file name to that result.
 */
package com.pelnefen.game.base.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CacheDirs {

    public static String appDir = "mgct"; //app目录
    public static int expireTime = 120;
    public static String rootDir = getExternalRoot() + File.separator + appDir;
    public static String cacheDir = rootDir +File.separator + "cache";
    public static String downloadDir = rootDir +File.separator + "download";

    private static String customCacheDir;

    public static String getCacheDir(Context context){
        // A null or empty custom directory falls through to the context's directories.
        if(!TextUtils.isEmpty(customCacheDir)){
            return customCacheDir;
        }
        File externalCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the app's own
        // cache directory is used instead.
        if(externalCacheDir == null){
            externalCacheDir = context.getCacheDir();
        }
        return externalCacheDir.getAbsolutePath();
    }

    /**
     * 文件全路径名
     */
    public static String getCachePath(Context context, String name){
        return getCacheDir(context) + File.separator + name;
    }



    /**
     * Returns null whenever external storage is not in the mounted state.
     */
    private static String getExternalRoot(){
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

}
