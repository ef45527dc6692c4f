package com.qihoo.gamecenter.sdk.suspend.log;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.EventReporter;

/** A float-window event with one label (the game's package). */
public class StatReporter {

	public static void report(String eventId, String label, Context context) {
		EventReporter.report(context, eventId, EventReporter.buildExtra(label));
	}
}
