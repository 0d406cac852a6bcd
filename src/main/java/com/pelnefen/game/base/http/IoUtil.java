/*
 * Text helpers for streams: readString and readFully turn an input stream into a String, and
 * writeString sends a String out. Each reports a failure only by printing the stack trace.
 */
package com.pelnefen.game.base.http;

import android.support.annotation.Keep;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

@Keep
public class IoUtil {
    /**
     * Line breaks are dropped, so "a\nb" comes back as "ab". Returns null on a read error, and
     * closes both the reader and the given stream either way.
     */
    public static String readString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String readFully(InputStream is) {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int bytes_read;
        try {
            // Copies in 4096-byte chunks until read returns -1. The stream is not closed here and
            // stays with the caller.
            while ((bytes_read = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, bytes_read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // bytes.toString decodes with the platform default charset, the same charset getBytes uses
        // in writeString.
        return bytes.toString();// 字节数组转换成字符串
    }

    public static void writeString(OutputStream out, String body) {
        try {
            out.write(body.getBytes());
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed even after a failed write, so the caller cannot reuse it
                // afterwards.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
