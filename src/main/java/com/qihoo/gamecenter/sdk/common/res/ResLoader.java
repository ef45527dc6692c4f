/*
 * Finds one resource by numeric id inside a zip pack in the app's assets and returns its raw bytes
 * or a decoded Drawable. loadBytes scans the pack's entries in order and compares each name, with
 * its last extension removed, against the decimal id. loadDrawable decodes those bytes as a
 * bitmap. Either returns null when the pack can't be opened, no entry matches, or the bytes don't
 * decode.
 */
package com.qihoo.gamecenter.sdk.common.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads one resource by numeric id from a resource pack in the assets. A pack is a zip whose
 * entries are named by the decimal id ("67108973.png"). Missing pack or id: null.
 */
public class ResLoader {

    public static byte[] loadBytes(Context ctx, String packPath, int resId) {
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(ctx.getAssets().open(packPath));
            String id = String.valueOf(resId);
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String name = e.getName();
                int dot = name.lastIndexOf('.');
                // With no dot the whole name is compared, so an entry named "67108973" matches
                // just as "67108973.png" does. The first matching entry wins.
                if (id.equals(dot < 0 ? name : name.substring(0, dot))) {
                    return FileUtils.readAll(zin);
                }
            }
        } catch (Exception ex) {
            Logger.warn("ResLoader", packPath, " #", resId, ": ", ex);
        } finally {
            try {
                if (zin != null) zin.close();
            } catch (Exception ex) {
            }
        }
        return null;
    }

    public static Drawable loadDrawable(Context ctx, String packPath, int resId) {
        byte[] data = loadBytes(ctx, packPath, resId);
        if (data == null) {
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bmp == null ? null : new BitmapDrawable(ctx.getResources(), bmp);
    }
}
