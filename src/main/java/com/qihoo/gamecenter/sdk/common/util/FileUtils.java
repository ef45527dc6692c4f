/*
 * Byte-level file helpers: copyFile copies one file to another, creating the target's folders;
 * readAll drains a stream into memory; deleteFile removes a path. copyFile and deleteFile report
 * failure as false, while readAll passes I/O errors up to its caller.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = dst.getParentFile();
            // The mkdirs result is ignored; if the folders can't be made, opening dst throws and
            // the catch returns false.
            if (parent != null) parent.mkdirs();
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; with an 8192-byte buffer it
            // does not return 0 here.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger.error("FileUtils", "copy failed: ", e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /** What is left in the stream, read to its end (the stream stays open). */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static boolean deleteFile(String path) {
        // A null path gives false without touching the file system.
        return path != null && new File(path).delete();
    }
}
