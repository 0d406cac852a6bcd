/*
 * Offers blocking file helpers that read and write text, delete trees, copy, take digests and list
 * files. Streams are closed through IOUtil.closeQuietly in finally blocks, and I/O errors turn
 * into null or false rather than exceptions. A null path passed to deleteFile or getExtension
 * still throws.
 */
package com.pelnefen.game.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FileUtil {

    /**
     * Returns the file's text as UTF-8, or null when it is missing or can't be read.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from length() at this moment; if the file shrinks, off records
            // how much was read, and if it grows, only this many bytes are read.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0, n;
            // read may return fewer bytes than asked for, so the loop runs until the buffer is
            // full or read returns -1.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            // Decodes only the off bytes actually read.
            return new String(bytes, 0, off, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Encodes content in the named charset, e.g. "utf-8"; with append true it adds to the end
     * instead of replacing. An unknown charset throws UnsupportedEncodingException, an
     * IOException, so the result is false.
     */
    public static boolean writeFile(File file, String content, String charset, boolean append) {
        if (file == null || content == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(charset));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    /**
     * Deletes the children first, because File.delete fails on a directory that is not empty; any
     * failure passes silently.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child.getPath());
                }
            }
        }
        file.delete();
    }

    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        // Creates the parent folders of the target before opening it for writing.
        target.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; any I/O error gives false and may leave
            // a partly written target.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.closeQuietly(in, out);
        }
    }

    /**
     * The extension of a file name, path or URL with its dot (".js"), or "" when it has none.
     */
    public static String getExtension(String path) {
        // Drops the query and fragment, then keeps the last path segment: "a/b.min.js?v=2" becomes
        // "b.min.js", giving ".js", while "dir.v1/file" gives "".
        String name = path.replaceAll("[?#].*", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * Gives the file's MD5 as lower-case hex, or null if the file cannot be read.
     */
    public static String getFileMd5(File file) {
        return digest(file, "MD5");
    }

    /**
     * The SHA-1 digest of the file at path, the other digest that a game may ask for.
     */
    public static String getDigest(String path) {
        return digest(new File(path), "SHA-1");
    }

    private static String digest(File file, String algorithm) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                // Writes each byte as two lower-case hex digits, with the sign ignored by %02x:
                // byte -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // This catch covers an unknown algorithm name as well as read errors, and both give
            // null.
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * The files under dir, each as its path relative to root.
     */
    public static ArrayList<String> listFiles(File dir, String root) {
        ArrayList<String> list = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Recurses into subfolders, so the list holds only files, in the order
                    // listFiles gives, which is not specified.
                    list.addAll(listFiles(child, root));
                } else {
                    // URI relativize gives the path from root: root /data/g and file
                    // /data/g/js/a.js give "js/a.js".
                    list.add(new File(root).toURI().relativize(child.toURI()).getPath());
                }
            }
        }
        return list;
    }
}
