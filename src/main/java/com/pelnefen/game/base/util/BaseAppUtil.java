package com.pelnefen.game.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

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
            return Integer.parseInt(getMetaStringValue(context, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getNum(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }
}
