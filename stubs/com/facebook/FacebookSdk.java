// Stand-in for the Facebook SDK's FacebookSdk (not rebuilt here): it keeps the application context
// and loads the access token saved by an earlier login.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		AccessToken.load(applicationContext);
	}

	static Context getApplicationContext() {
		return applicationContext;
	}
}
