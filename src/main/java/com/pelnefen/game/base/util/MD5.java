/*
 * Hashes a string with the platform MD5 MessageDigest and writes the 16 digest bytes as 32
 * lowercase hex characters, returning null if MD5 is unavailable.
 */
package com.pelnefen.game.base.util;

import android.support.annotation.Keep;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Keep
public class MD5 {

    public static final String TAG = "MD5";

    public static String md5(String text) {
        String encodeStr = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuffer buffer = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                // Java bytes are signed, so -1 becomes 255 and prints as "ff".
                if (b < 0) {
                    b += 256;
                }
                // Pads single-digit values, so 10 prints as "0a", which keeps every byte at two
                // characters.
                if (b < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(b));
            }
            encodeStr = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }
}
