/*
 * Stand-in for the statistics SDK's agent (not served): logs each event with its data and keeps
 * the last events in memory, where a test reads them (events()).
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QHStatAgent {

    private static final LinkedList<Map<String, String>> EVENTS = new LinkedList<Map<String, String>>();

    public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
        Map<String, String> e = new HashMap<String, String>();
        if (attrs != null) {
            e.putAll(attrs);
        }
        e.put("_id", eventId);
        Log.i("QHStatAgent", "event " + eventId + " " + attrs);
        synchronized (EVENTS) {
            EVENTS.add(e);
            if (EVENTS.size() > 200) {
                EVENTS.removeFirst();
            }
        }
    }

    /** The last events, oldest first: each one's data with its id under "_id". */
    public static List<Map<String, String>> events() {
        synchronized (EVENTS) {
            return new ArrayList<Map<String, String>>(EVENTS);
        }
    }
}
