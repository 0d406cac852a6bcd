package com.pelnefen.game.base.util;

import android.content.Context;

/**
 * Looks a resource id up by name in the app's own package, written as "R.type.name" or as a type
 * and a name; 0 when there is none.
 */
public class MResource {

    public static int getIdByName(Context context, String name) {
        String[] parts = name.split("\\.");
        return getIdByName(context, parts[1], parts[2]);
    }

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
