// Stand-in for the Fyber SDK (not rebuilt here): started with a non-blank app id and security token.
package com.fyber;

import android.app.Activity;

public class Fyber {
	private static boolean started;

	public static void start(Activity activity, String appId, String securityToken) {
		started = appId != null && appId.trim().length() > 0 && securityToken != null && securityToken.trim().length() > 0;
	}

	public static boolean isStarted() {
		return started;
	}
}
