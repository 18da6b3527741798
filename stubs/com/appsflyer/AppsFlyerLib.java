// Stand-in for the AppsFlyer tracking SDK (not rebuilt here): it keeps the key and user id it is
// given and logs each tracking call.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static String key;
	private static String userId;

	public static void setAppsFlyerKey(String devKey) {
		key = devKey;
	}

	public static void setAppUserId(String id) {
		userId = id;
	}

	public static void sendTracking(Context context) {
		Log.i("AppsFlyerLib", "tracking " + context.getPackageName() + " key=" + key + " user=" + userId);
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		Log.i("AppsFlyerLib", "event " + event + "=" + value + " user=" + userId);
	}
}
