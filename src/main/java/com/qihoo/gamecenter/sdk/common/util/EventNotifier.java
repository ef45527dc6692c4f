package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.Intent;

/** Tells the SDK's parts in this app of an event: broadcast "action_sdk_event" (event_type, event_data). */
public class EventNotifier {

    public static void sendEvent(Context ctx, int eventType, String data) {
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent("action_sdk_event");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("event_type", eventType);
        intent.putExtra("event_data", data);
        ctx.sendBroadcast(intent);
    }
}
