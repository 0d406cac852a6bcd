package com.pelnefen.game.base.util;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * A mini game's own folders under the app's files dir: its unpacked package (source), the files
 * it keeps (store) and its temporary files (temp). Each is made when asked for.
 */
public class StorageUtil {

    public static File getMiniAppSourceDir(Context context, String appId) {
        return dir(context, appId, "source");
    }

    public static File getMiniAppStoreDir(Context context, String appId) {
        return dir(context, appId, "store");
    }

    public static File getMiniAppTempDir(Context context, String appId) {
        return dir(context, appId, "temp");
    }

    /**
     * A new name in the game's temp dir, as the game sees it: wdtmp://<unique name><ext>.
     */
    public static String generateTmpUrlWithExt(String ext) {
        // This gives 32 hex characters. ext must carry its own dot, as in ".png".
        return "wdtmp://" + UUID.randomUUID().toString().replace("-", "") + ext;
    }

    private static File dir(Context context, String appId, String name) {
        // The path is files/leto/<appId>/<name>. mkdirs also makes the missing leto and appId
        // folders and does nothing when they already exist.
        File dir = new File(new File(new File(context.getFilesDir(), "leto"), appId), name);
        dir.mkdirs();
        return dir;
    }
}
