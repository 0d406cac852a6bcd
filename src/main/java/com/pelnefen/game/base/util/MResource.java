package com.pelnefen.game.base.util;

import android.content.Context;

/**
 * Looks up a resource id by name in the host app's resources, which hold the SDK's.
 */
public class MResource {

    /**
     * name is "R.type.name", e.g. "R.layout.leto_input_bar".
     */
    public static int getIdByName(Context context, String name) {
        // The leading "R" is ignored. A name without two dots throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = name.split("\\.");
        return getIdByName(context, parts[1], parts[2]);
    }

    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when there is no such resource.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
