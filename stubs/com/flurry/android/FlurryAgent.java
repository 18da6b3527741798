// Stand-in for the Flurry SDK (not rebuilt here): the agent, initialized with a non-blank API key; sessions are not tracked.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	private static boolean initialized;

	public static void init(Context context, String apiKey) {
		initialized = apiKey != null && apiKey.trim().length() > 0;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void onStartSession(Context context) {}

	public static void onEndSession(Context context) {}
}
