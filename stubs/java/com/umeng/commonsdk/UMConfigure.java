/*
 * Stand-in for Umeng's analytics start-up (an outside service, not served): keeps what the SDK
 * started analytics with, and sends nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static boolean processEvent;

    /**
     * Ignores pushSecret, which Umeng uses for push.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        Log.i("UMConfigure", "analytics started: " + appKey + " " + channel);
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }
}
