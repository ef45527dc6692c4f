/*
 * Stand-in for the pay statistics SDK (not served): logs each event with its data and keeps the
 * last events in memory, where a test reads them (events()).
 */
package com.qihoo.stat;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QHStatDo {

    private static final LinkedList<Map<String, String>> EVENTS = new LinkedList<Map<String, String>>();

    public static void event(String eventId, Map<String, String> attrs) {
        Map<String, String> e = new HashMap<String, String>();
        if (attrs != null) {
            e.putAll(attrs);
        }
        e.put("_id", eventId);
        Log.i("QHStatDo", "event " + eventId + " " + attrs);
        synchronized (EVENTS) {
            EVENTS.add(e);
            if (EVENTS.size() > 200) {
                EVENTS.removeFirst();
            }
        }
    }

    /** The app quits: the session's events are sent (here: logged). */
    public static void OnExit() {
        Log.i("QHStatDo", "exit, " + events().size() + " events in this session");
    }

    public static List<Map<String, String>> events() {
        synchronized (EVENTS) {
            return new ArrayList<Map<String, String>>(EVENTS);
        }
    }
}
