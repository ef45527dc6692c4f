/*
 * Times one play session. start keeps the application context and a monotonic start time. end
 * reports the elapsed whole seconds as one event, then clears the context, so a second end without
 * a new start reports nothing.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.qihoo.gamecenter.sdk.common.stat.EventReporter;

import java.util.HashMap;

/** A play session from Matrix2.setActivity to destroy; its length is reported at the end. */
public class SdkSession {

    static final String SESSION_END = "360sdk_session_end";

    private static Context context;
    private static long startTime;

    public static void start(Activity activity) {
        context = activity.getApplicationContext();
        startTime = SystemClock.elapsedRealtime();
    }

    public static void end() {
        if (context == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // Integer division truncates, so 61500 ms reports "61".
        map.put("duration", String.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000));
        EventReporter.onEvent(context, SESSION_END, map);
        context = null;
    }
}
