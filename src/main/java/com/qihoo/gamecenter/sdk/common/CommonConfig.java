/*
 * Reads the game's SDK identity from the host app's manifest meta-data, loading that Bundle on
 * demand and keeping it for later lookups. String getters return the value's text or a given
 * default. Int getters parse that text and fall back to 0 when the key is missing or not a number.
 * The version code is read from the package info instead.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's SDK identity, read from the meta-data of the host app's manifest:
 * APP_ID, APP_KEY, APP_SECRET, PLATFORM_ID, CHANNEL, SDK_FLAG, SDK_ID, SDK_KEY, SDK_PACKAGE.
 */
public class CommonConfig {

    /**
     * Cached meta-data; it stays null, and is looked up again on the next call, until a lookup
     * with a non-null context succeeds.
     */
    private static Bundle metaData;

    public static int getAppId(Context ctx) {
        return getInt(ctx, "APP_ID");
    }

    public static String getAppKey(Context ctx) {
        return getString(ctx, "APP_KEY", "");
    }

    public static String getAppSecret(Context ctx) {
        return getString(ctx, "APP_SECRET", "");
    }

    public static int getPlatformId(Context ctx) {
        return getInt(ctx, "PLATFORM_ID");
    }

    public static String getChannel(Context ctx) {
        return getString(ctx, "CHANNEL", "default");
    }

    /** The game's own version code. */
    public static int getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getSdkFlag(Context ctx) {
        return getInt(ctx, "SDK_FLAG");
    }

    public static String getSdkId(Context ctx) {
        return getString(ctx, "SDK_ID", "");
    }

    public static String getSdkKey(Context ctx) {
        return getString(ctx, "SDK_KEY", "");
    }

    public static String getSdkPackage(Context ctx) {
        // Defaults to the game's own package name when the manifest has no SDK_PACKAGE, or to ""
        // when ctx is null.
        return getString(ctx, "SDK_PACKAGE", ctx == null ? "" : ctx.getPackageName());
    }

    private static int getInt(Context ctx, String key) {
        try {
            // A missing key reads "0" and parses to 0; " 42 " trims to 42, while "abc" throws and
            // returns 0.
            return Integer.parseInt(getString(ctx, key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getString(Context ctx, String key, String def) {
        Bundle data = load(ctx);
        Object v = data == null ? null : data.get(key);
        // String.valueOf also covers values the manifest stores as numbers, so an integer APP_ID
        // of 12345 becomes "12345" before getInt parses it.
        return v == null ? def : String.valueOf(v);
    }

    private static synchronized Bundle load(Context ctx) {
        if (metaData == null && ctx != null) {
            try {
                ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (Exception e) {
                return null;
            }
        }
        return metaData;
    }
}
