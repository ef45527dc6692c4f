package com.qihoo.gamecenter.gamepush.notification.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each game push was shown, and when the last two pushes were shown, in prefs.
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

    /** Records this push as shown now; the push shown before it becomes the previous one. */
    public static void recordShown(Context context, String sdkId) {
        SharedPreferences p = prefs(context);
        long now = System.currentTimeMillis();
        p.edit().putLong("shown_" + sdkId, now).putLong("previous", p.getLong("last", 0)).putLong("last", now).apply();
    }

    /**
     * True unless another push was shown within 24 hours before the one just recorded (doPush
     * records the current push before it asks).
     */
    public static boolean canShowOtherPush(Context context) {
        long previous = prefs(context).getLong("previous", 0);
        return previous == 0 || System.currentTimeMillis() - previous >= DAY;
    }
}
