package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.EventReporter;

import java.util.HashMap;

/**
 * The pay funnel's statistics: each step of an order or a payment (its start, or its end with
 * success or the reason it failed) goes to the statistics SDK as one event named by the step.
 */
public class PayStatistics {

    public static void record(Context ctx, boolean inSdk, String step, boolean ended, boolean succeeded, String reason) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("in_sdk", String.valueOf(inSdk));
        if (ended) {
            data.put("result", succeeded ? "succ" : "fail");
        }
        if (reason != null) {
            data.put("reason", reason);
        }
        EventReporter.onEvent(ctx, step, data);
    }

    public static void track(Context ctx, boolean inSdk, String step, boolean ended, boolean succeeded, String reason) {
        record(ctx, inSdk, step, ended, succeeded, reason);
    }
}
