/*
 * Checks BrightnessUtil on a Robolectric activity. It reads brightness and mode from system
 * settings, and setting a brightness leaves automatic mode and writes a window brightness scaled
 * from 0–255 into 0–1. Keep-screen-on toggles only the window's FLAG_KEEP_SCREEN_ON bit.
 */
package com.vallavan.lib.leto.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrightnessUtilTest {
    @Test
    public void readsAndSetsTheBrightness_leavingAutoMode_andKeepsTheScreenOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings are written directly so that the getters have known values: 90 and
        // automatic mode.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        assertEquals(90, BrightnessUtil.getBrightness(activity));
        assertTrue(BrightnessUtil.isAutoBrightness(activity));

        // 300 is above 255, and the window brightness comes out as 1, so out-of-range values are
        // capped at full.
        BrightnessUtil.setBrightness(activity, 300);
        assertFalse(BrightnessUtil.isAutoBrightness(activity));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Example: 51 / 255 = 0.2, the scaled window value.
        BrightnessUtil.setBrightness(activity, 51);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        BrightnessUtil.setKeepScreenOn(activity, true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        BrightnessUtil.setKeepScreenOn(activity, false);
        // Turning it off clears that bit alone; the rest of the flags are not checked.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
