package com.vallavan.lib.leto.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

/**
 * Views that float over the game screen, and the screen's figures they are placed by.
 */
public class FloatViewHelper {

    /**
     * The height the navigation bar takes from the bottom of the screen: 0 when there is none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return Math.max(0, real.y - usable.y);
    }

    /**
     * Whether the host app is the SDK's own game box, whose package the SDK's R names.
     */
    public static boolean isTargetPackage(Context context) {
        return context.getPackageName().equals(com.vallavan.lib.leto.R.class.getPackage().getName());
    }
}
