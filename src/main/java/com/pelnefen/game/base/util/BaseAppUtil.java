package com.pelnefen.game.base.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

import java.util.Random;

public class BaseAppUtil {

    /**
     * The application's meta-data value of that name in the manifest, or null.
     */
    public static String getMetaStringValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            // String.valueOf turns a numeric meta-data value, e.g. 123, into "123".
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The meta-data value as an int, or 0 when it is missing or not a number.
     */
    public static int getMetaIntValue(Context context, String name) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing value gives 0
            // too.
            return Integer.parseInt(getMetaStringValue(context, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // Needs max >= min; e.g. (3, 5) draws nextInt(3), giving 3, 4 or 5.
        return min + new Random().nextInt(max - min + 1);
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Flags 0: only whether the package exists is checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Does nothing when the package is not installed or has no launcher entry.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Downloads the app with the DownloadManager into the external files' Download folder, named
     * by the MD5 of its URL, where the callers look for it; returns the download's id.
     */
    public static long downloadApk(Context context, String url, String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The same URL always maps to the same file name, so callers find the file by hashing the
        // URL again.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, MD5.md5(url));
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Asks the system to install the downloaded app, handing it the file through the SDK's file
     * provider.
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.vallavan.lib.leto.files", apk),
                "application/vnd.android.package-archive");
        // The grant lets the installer read the content URI; NEW_TASK allows a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
