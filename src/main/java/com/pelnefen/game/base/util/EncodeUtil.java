package com.pelnefen.game.base.util;

import android.util.Base64;

/**
 * The encoding of the ad reports' d parameter: Base64 of the request's bytes.
 */
public class EncodeUtil {

    public static String encode(byte[] bytes) {
        // NO_WRAP keeps the result on one line, with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
