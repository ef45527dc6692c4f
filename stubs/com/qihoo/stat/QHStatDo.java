/*
 * Stand-in for the pay statistics SDK (not served): logs each event with its data, and at exit how
 * many there were.
 */
package com.qihoo.stat;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QHStatDo {

    private static final AtomicInteger COUNT = new AtomicInteger();

    public static void event(String eventId, Map<String, String> attrs) {
        Log.i("QHStatDo", "event " + eventId + " " + attrs);
        COUNT.incrementAndGet();
    }

    /** The app quits: the session's events are sent (here: counted in the log). */
    public static void OnExit() {
        Log.i("QHStatDo", "exit, " + COUNT.get() + " events in this session");
    }
}
