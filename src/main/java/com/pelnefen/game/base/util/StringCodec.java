package com.pelnefen.game.base.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The reversible encoding of the values UserLoginStore keeps: Base64 of their UTF-8 bytes.
 */
public class StringCodec {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String s) {
        // With NO_WRAP there are no line breaks in the result. decode uses the same flag.
        return Base64.encodeToString(s.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String s) {
        // Input that is not valid Base64 throws IllegalArgumentException.
        return new String(Base64.decode(s, Base64.NO_WRAP), UTF_8);
    }
}
