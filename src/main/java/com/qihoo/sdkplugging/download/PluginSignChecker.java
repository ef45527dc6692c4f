package com.qihoo.sdkplugging.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Checks that a plugin zip is signed with the host app's certificate: 1 valid, 2 unsigned or
 * signed by another, 3 the system gives no host certificate to compare with.
 */
public class PluginSignChecker {

    public static int checkSign(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return 2;
        }
        Certificate[] certs = readCertificates(apkPath);
        if (certs == null) {
            return 2;
        }
        Signature[] hostSigns = null;
        try {
            hostSigns = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
        }
        if (hostSigns == null || hostSigns.length == 0) {
            return 3;
        }
        try {
            for (Signature sign : hostSigns) {
                for (Certificate cert : certs) {
                    if (Arrays.equals(sign.toByteArray(), cert.getEncoded())) {
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
        }
        return 2;
    }

    // The signer certificates every entry carries (entries are read through so the jar checks
    // them); null when the zip cannot be read or an entry is unsigned.
    private static Certificate[] readCertificates(String apkPath) {
        JarFile jar = null;
        try {
            jar = new JarFile(apkPath, true);
            Certificate[] certs = null;
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jar.getInputStream(entry);
                while (in.read(buffer) != -1) {
                }
                in.close();
                if (entry.getCertificates() == null) {
                    return null;
                }
                certs = entry.getCertificates();
            }
            return certs;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (jar != null) {
                    jar.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
