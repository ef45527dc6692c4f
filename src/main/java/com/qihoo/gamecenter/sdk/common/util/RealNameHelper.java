/*
 * Stores per-user real-name flags in the default SDK prefs, under keys that append the qid to a
 * fixed prefix. For example, qid 42 gives realname_status_42, and a null qid gives
 * realname_status_null.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/** Real-name status per user (qid), kept in the SDK prefs. */
public class RealNameHelper {

    public static void saveStatus(Context ctx, int status, String qid) {
        PrefsUtil.putInt(ctx, "realname_status_" + qid, status);
    }

    public static void saveRegistered(Context ctx, boolean registered, String qid) {
        PrefsUtil.putBoolean(ctx, "realname_registered_" + qid, registered);
    }

    public static boolean isRegistered(Context ctx, String qid) {
        return PrefsUtil.getBoolean(ctx, "realname_registered_" + qid);
    }
}
