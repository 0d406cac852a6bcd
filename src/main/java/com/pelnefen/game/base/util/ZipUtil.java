/*
 * Unpacks zip archives into a directory, from a file path or from any stream, and reports success
 * as a boolean instead of throwing. The path version only opens the file and hands the stream to
 * the stream version.
 */
package com.pelnefen.game.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static boolean unzip(String zipPath, String targetDir) {
        try {
            return unzip(new FileInputStream(zipPath), targetDir);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unpacks the zip into targetDir and closes the stream; false when it is not a zip holding at
     * least one entry, or when an entry would land outside targetDir.
     */
    public static boolean unzip(InputStream input, String targetDir) {
        ZipInputStream zis = new ZipInputStream(input);
        boolean any = false;
        try {
            // Canonical paths resolve .. segments and links, so the containment check below
            // compares real locations.
            File root = new File(targetDir).getCanonicalFile();
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                // Appending the separator stops an entry resolving to /a/bc from passing for root
                // /a/b, and it also rejects the root itself. An entry like ../x ends the unpack
                // with false, and files already written stay in place.
                if (!out.getPath().startsWith(root.getPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates the folders of files whose directory entries the zip doesn't list.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    for (int n; (n = zis.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
                // Only file entries set this, so a zip that holds nothing but directories returns
                // false.
                any = true;
            }
            return any;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.closeQuietly(zis);
        }
    }
}
