// Stand-in for the AppLovin SDK (not rebuilt here): the SDK, which must be initialized before ads load.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	private static boolean initialized;

	public static void initializeSdk(Context context) {
		initialized = context != null;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
