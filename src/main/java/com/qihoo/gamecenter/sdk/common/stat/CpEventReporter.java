package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.util.HashMap;

/** Events the game (CP) sends through the SDK, reported with the SDK's common fields. */
public class CpEventReporter {

    public static void report(Context ctx, String eventId, HashMap map) {
        SdkUtils.reportEvent(ctx, eventId, EventReporter.strings(map));
    }
}
