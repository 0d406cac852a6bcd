/*
 * Reads device, screen, locale and telephony values from Android APIs as static helpers.
 * getDeviceBean gathers some of them, with the network values, into one sorted map. The telephony
 * getters turn a null or any exception into "", and the app version falls back to 0, so these
 * return a value instead of failing.
 */
package com.vallavan.lib.leto.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.pelnefen.game.base.util.NetworkUtil;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's identity and screen, as the ad requests send them. What the app may not read (the
 * phone's ids without the phone permission) is "".
 */
public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Gives the versionCode of the running package; any failure, such as the package not
            // being found, gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        // Width and height come in pixels, as the context's display metrics report them.
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static String getScreenWidthText(Context context) {
        return String.valueOf(getScreenWidth(context));
    }

    public static String getScreenHeightText(Context context) {
        return String.valueOf(getScreenHeight(context));
    }

    public static String getDensity(Context context) {
        // The density scale as text; a density of 3 gives "3.0".
        return String.valueOf(metrics(context).density);
    }

    public static int getDensityDpi(Context context) {
        // The density in dots per inch, e.g. 480 on a screen whose density is 3.
        return metrics(context).densityDpi;
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static String getCountry(Context context) {
        // For the locale en_US this gives "US", and getLanguage gives "en"; a locale with no
        // country gives "".
        return locale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getDeviceId(Context context) {
        try {
            // Reading the id without phone permission throws SecurityException, and a missing
            // TelephonyManager fails too; both end here as "".
            return orEmpty(phone(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            return orEmpty(phone(context).getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The fallback is "", used for a null id and for any exception.
     */
    public static String getSubscriberIdOrFallback(Context context) {
        try {
            return orEmpty(phone(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device as the ad policy request sends it.
     */
    public static Map<String, String> getDeviceBean(Context context) {
        // The TreeMap keeps keys sorted, so the map iterates android_id, brand, imei, model,
        // network, operator, os, os_version, whatever the order of the puts.
        Map<String, String> device = new TreeMap<>();
        device.put("os", "android");
        device.put("os_version", getOsVersion());
        device.put("brand", getBrand());
        device.put("model", getModel());
        device.put("android_id", getAndroidId(context));
        // imei carries the telephony device id, so it is "" without phone permission.
        device.put("imei", getDeviceId(context));
        device.put("network", NetworkUtil.getNetworkType(context));
        device.put("operator", NetworkUtil.getNetworkOperator(context));
        return device;
    }
}
