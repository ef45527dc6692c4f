/*
 * Reads app identity data for the push SDK. getMetaData returns a manifest meta-data value as a
 * string. getUniqueDeviceId falls back from the system Android id to a random hex id stored in the
 * "pushsdk_config" prefs, the same file SharePreferenceUtils uses, under its own "device_id" key.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class AndroidUtils {

    /** The manifest meta-data value under key, or null. */
    public static String getMetaData(Context context, String key) {
        try {
            // Any failure here, such as the package not being found, is caught below and gives
            // null.
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            // String.valueOf lets a numeric or boolean meta-data value, for example the integer 5,
            // come back as the text "5".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** The Android id; without one, a random id made once and kept in prefs. */
    public static synchronized String getUniqueDeviceId(Context context) {
        // The method is synchronized so that two first calls in this process cannot each create
        // and store a different random id.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("pushsdk_config", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            // A 36-character UUID loses its four hyphens, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk asynchronously, but the in-memory prefs hold the value at once,
            // so later calls return this same id.
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
