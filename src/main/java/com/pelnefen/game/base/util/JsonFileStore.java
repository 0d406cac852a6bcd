package com.pelnefen.game.base.util;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.File;

/**
 * JSON blobs kept as files in the app's files dir, one file per name.
 */
@Keep
public class JsonFileStore {

    public static void saveJson(Context context, String json, String fileName) {
        // The name is a plain file directly in the files dir. Saving again under the same name
        // writes to that same file.
        FileUtil.writeFile(new File(context.getFilesDir(), fileName), json, "utf-8", false);
    }

    /**
     * Returns null when the file is missing or can't be read.
     */
    public static String loadStringFromFile(Context context, String fileName) {
        return FileUtil.readFile(new File(context.getFilesDir(), fileName));
    }
}
