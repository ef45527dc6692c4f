/*
 * Stand-in for the push SDK's statistics library (not served): logs each event with its data.
 */
package com.qihoo.qdas;

import android.content.Context;
import android.util.Log;

import com.qihoo.manufacturer.PushMessageModel;

import java.util.HashMap;
import java.util.Map;

public class QDasManager {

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
    }
}
