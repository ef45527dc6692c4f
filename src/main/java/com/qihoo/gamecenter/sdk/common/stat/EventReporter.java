package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

/**
 * The SDK's statistics: every event goes to the statistics SDK (QHStatAgent). report adds the
 * SDK's common fields first (SdkUtils.reportEvent).
 */
public class EventReporter {

    private static Context appContext;

    public static void init(Application app) {
        appContext = app.getApplicationContext();
    }

    public static void onEvent(Context ctx, String eventId, HashMap<String, String> map) {
        QHStatAgent.onEvent(ctx != null ? ctx : appContext, eventId, map);
    }

    /** A push event: its numeric value (a time or a code) goes with the data as "value". */
    public static void onPushEvent(Context ctx, String key, int value, HashMap map) {
        HashMap<String, String> data = strings(map);
        data.put("value", String.valueOf(value));
        onEvent(ctx, key, data);
    }

    /** The map's keys and values as text; empty for null. */
    static HashMap<String, String> strings(HashMap map) {
        HashMap<String, String> data = new HashMap<String, String>();
        if (map != null) {
            for (Object k : map.keySet()) {
                data.put(String.valueOf(k), String.valueOf(map.get(k)));
            }
        }
        return data;
    }

    public static void report(Context ctx, String eventId) {
        SdkUtils.reportEvent(ctx, eventId, null);
    }

    public static void report(Context ctx, String eventId, HashMap<String, String> map) {
        SdkUtils.reportEvent(ctx, eventId, map == null ? null : new HashMap<String, String>(map));
    }

    /** The data of an event with one text: {"extra": text}. */
    public static HashMap<String, String> buildExtra(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("extra", text);
        return map;
    }

    public static HashMap<String, String> buildParams(String text) {
        return buildExtra(text);
    }
}
