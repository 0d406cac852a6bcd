/*
 * Gets and saves single string preferences through SP; each call first passes its context to
 * SP.init, and a save is applied with apply().
 */
package com.vallavan.lib.leto.util;

import android.content.Context;

import com.pelnefen.game.base.db.SP;

/**
 * The runtime's preferences, kept in SP's file.
 */
public class PrefsUtil {

    public static String getString(Context context, String key, String def) {
        SP.init(context);
        return SP.getString(key, def);
    }

    public static void saveString(Context context, String key, String value) {
        SP.init(context);
        SP.putString(key, value).apply();
    }
}
