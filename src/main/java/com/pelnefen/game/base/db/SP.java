/*
 * Provides static access to a private SharedPreferences file named after the app package. init
 * must run before any other method, because every getter and put dereferences sp directly. The get
 * methods pass their defaults straight through. The put methods return an uncommitted Editor, so
 * the caller must call apply or commit on it for the value to be saved.
 */
package com.pelnefen.game.base.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import java.util.Map;
import java.util.Set;

@Keep
public class SP {

    private static SharedPreferences sp;

    /**
     * Also opens the LoginControl file, but only on the first call that finds sp null, so one call
     * prepares both stores.
     */
    public static synchronized void init(Context context) {
        if (sp == null) {
            LoginControl.init(context);
            sp = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public static String getString(String key) {
        // Defaults to null, so a missing key can be told apart from a stored empty string.
        return sp.getString(key, null);
    }

    public static int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public static float getFloat(String key, float def) {
        return sp.getFloat(key, def);
    }

    public static float getFloat(String key) {
        return sp.getFloat(key, 0);
    }

    public static long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public static long getLong(String key) {
        return sp.getLong(key, 0);
    }

    @TargetApi(11)
    public static Set<String> getStringSet(String key, Set<String> def) {
        return sp.getStringSet(key, def);
    }

    @TargetApi(11)
    public static Set<String> getStringSet(String key) {
        return sp.getStringSet(key, null);
    }

    public static Map<String, ?> getAll() {
        return sp.getAll();
    }

    public static SharedPreferences.Editor putString(String key, String value) {
        // Each call creates a new Editor. Further puts chained on the returned Editor share one
        // commit, but separate put calls each need their own apply or commit.
        return sp.edit().putString(key, value);
    }

    public static SharedPreferences.Editor putInt(String key, int value) {
        return sp.edit().putInt(key, value);
    }

    public static SharedPreferences.Editor putFloat(String key, float value) {
        return sp.edit().putFloat(key, value);
    }

    public static SharedPreferences.Editor putLong(String key, long value) {
        return sp.edit().putLong(key, value);
    }

    public static SharedPreferences.Editor putBoolean(String key, boolean value) {
        return sp.edit().putBoolean(key, value);
    }

    @TargetApi(11)
    public static SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        return sp.edit().putStringSet(key, values);
    }

    public static SharedPreferences getSp() {
        return sp;
    }

    /**
     * The argument is ignored and sp keeps the file opened by init.
     */
    public static void setSp(SharedPreferences sp) {
    }
}
