package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.util.HashMap;

/** Events the game (CP) sends through the SDK, reported with the SDK's common fields. */
public class CpEventReporter {

    public static void report(Context ctx, String eventId, HashMap map) {
        HashMap<String, String> data = new HashMap<String, String>();
        if (map != null) {
            for (Object k : map.keySet()) {
                data.put(String.valueOf(k), String.valueOf(map.get(k)));
            }
        }
        SdkUtils.reportEvent(ctx, eventId, data);
    }
}
