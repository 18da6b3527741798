// Stand-in for the InMobi SDK (not rebuilt here): initialized with a non-blank account id.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
	private static boolean initialized;

	public static void init(Context context, String accountId) {
		initialized = accountId != null && accountId.trim().length() > 0;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
