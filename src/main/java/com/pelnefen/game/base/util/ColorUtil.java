/*
 * Wraps Color.parseColor, which throws IllegalArgumentException for a color string it does not
 * know.
 */
package com.pelnefen.game.base.util;

import android.graphics.Color;

public class ColorUtil {

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
