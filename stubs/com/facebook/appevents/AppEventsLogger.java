// Stand-in for the Facebook SDK's AppEventsLogger (not rebuilt here): it logs each app activation
// and deactivation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "activate " + context.getPackageName());
	}

	public static void deactivateApp(Context context) {
		Log.i("AppEventsLogger", "deactivate " + context.getPackageName());
	}
}
