package com.qihoo.gamecenter.gamepush.notification.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each game push was shown, and when the last push was shown, in prefs.
 */
public class PushDisplayRecord {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("game_push_record", Context.MODE_PRIVATE);
    }

    public static boolean hasShownWithin24Hours(Context context, String sdkId) {
        long shown = prefs(context).getLong("shown_" + sdkId, 0);
        return shown > 0 && System.currentTimeMillis() - shown < DAY;
    }

    /** Records this push as shown now. */
    public static void recordShown(Context context, String sdkId) {
        long now = System.currentTimeMillis();
        prefs(context).edit().putLong("shown_" + sdkId, now).putLong("last", now).apply();
    }

    /** True unless another push was shown within 24 hours (doPush asks before it records this one). */
    public static boolean canShowOtherPush(Context context) {
        long last = prefs(context).getLong("last", 0);
        return last == 0 || System.currentTimeMillis() - last >= DAY;
    }
}
