package com.qihoo.gamecenter.sdk.suspend.log;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.EventReporter;

import java.util.HashMap;

/** A float-window event with the place it came from. */
public class StatLogger {

	public static void logEvent(String eventId, String from, Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("from", from);
		EventReporter.report(context, eventId, map);
	}
}
