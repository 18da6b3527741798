// Stand-in for Umeng's analytics SDK (not rebuilt here): it logs each event it is handed and keeps
// them, in order, where a run can read them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	private static final List<String> events = new ArrayList<String>();

	protected static void record(String event) {
		Log.i("MobclickAgent", event);
		synchronized (events) {
			events.add(event);
		}
	}

	/** The events recorded so far, oldest first. */
	public static List<String> recorded() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	public static void onEvent(Context context, String eventId) {
		record("event:" + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record("event:" + eventId + map);
	}
}
