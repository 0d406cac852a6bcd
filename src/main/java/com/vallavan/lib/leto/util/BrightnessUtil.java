/*
 * Reads the system brightness mode and level from Settings.System and changes the brightness of a
 * single Activity window. Before doing so it switches the system mode to manual when it is
 * automatic. It also turns the window's keep-screen-on flag on or off. A missing setting counts as
 * manual mode and level 0.
 */
package com.vallavan.lib.leto.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessUtil {

    public static boolean isAutoBrightness(Context context) {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }
        return automicBrightness;
    }

    public static int getBrightness(Context context) {

        ContentResolver contentResolver = context.getContentResolver();
        int defVal = 0;
        try {
            defVal = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return defVal;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Values are clamped
     * to 1..255 and scaled to the window's 0..1 range: 128 gives about 0.502, and 0 becomes 1,
     * which gives about 0.004. Only this window's brightness changes; the system level stays as it
     * was.
     */
    public static void setBrightness(Context context, int value) {
        if (isAutoBrightness(context)) {
            disableAutoBrightness(context);
        }
        Activity act = (Activity) context;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        if (value < 1) value = 1;
        if (value > 255) value = 255;
        lp.screenBrightness = value * (1f / 255f);
        act.getWindow().setAttributes(lp);
    }

    public static void disableAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    // 设置屏幕常亮
    public static void setKeepScreenOn(Activity act, boolean keepOn) {
        Window win = act.getWindow();
        if (keepOn) {
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
