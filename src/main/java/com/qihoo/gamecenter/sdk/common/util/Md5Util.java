/*
 * Computes lower-case hex MD5 digests of a string's UTF-8 bytes, or of a file's contents read in 8
 * KB chunks. md5 and getFileMd5 delegate to stringMd5 and fileMd5. Both turn a null input, a
 * missing or non-regular file, or any exception into the empty string, so callers test for ""
 * rather than catching.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Hex MD5 (lower case) of a string or a file; "" when it cannot be computed. */
public class Md5Util {

    public static String md5(String s) {
        return stringMd5(s);
    }

    public static String stringMd5(String s) {
        if (s == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getFileMd5(File file) {
        return fileMd5(file);
    }

    public static String fileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            Logger.error("Md5Util", e);
            return "";
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    private static String hex(byte[] bytes) {
        // Lower-cased here whatever case bytesToHex uses, so "abc" gives
        // 900150983cd24fb0d6963f7d28e17f72.
        return SdkUtils.bytesToHex(bytes).toLowerCase();
    }
}
