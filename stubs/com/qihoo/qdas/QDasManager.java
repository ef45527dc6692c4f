/*
 * Stand-in for the push SDK's statistics library (not served): logs each event with its data and
 * keeps the last events in memory, where a test reads them (events()).
 */
package com.qihoo.qdas;

import android.content.Context;
import android.util.Log;

import com.qihoo.manufacturer.PushMessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QDasManager {

    private static final LinkedList<Map<String, String>> EVENTS = new LinkedList<Map<String, String>>();

    /** The push service is alive. */
    public static void startAliveEvent(Context context) {
        record("push_alive", new HashMap<String, String>());
    }

    /** A notification was shown for a push message. */
    public static void notificationEnableEvent(Context context, PushMessageModel model) {
        Map<String, String> data = new HashMap<String, String>();
        if (model != null) {
            data.put("messageId", model.messageId);
            data.put("messageSource", model.messageSource);
            data.put("messageType", model.messageType);
        }
        record("push_notification_shown", data);
    }

    private static void record(String eventId, Map<String, String> data) {
        Log.i("QDasManager", "event " + eventId + " " + data);
        data.put("_id", eventId);
        synchronized (EVENTS) {
            EVENTS.add(data);
            if (EVENTS.size() > 200) {
                EVENTS.removeFirst();
            }
        }
    }

    public static List<Map<String, String>> events() {
        synchronized (EVENTS) {
            return new ArrayList<Map<String, String>>(EVENTS);
        }
    }
}
