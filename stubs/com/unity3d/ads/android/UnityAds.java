// Stand-in for the Unity Ads SDK (not rebuilt here): init with a non-blank game id fetches an ad; showing it
// shows it, plays the video to the end and hides it. Debug and test mode are only kept.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
	private static IUnityAdsListener listener;
	private static String gameId;
	private static boolean fetched;
	private static boolean debugMode;
	private static boolean testMode;

	public static void init(Activity activity, String id, IUnityAdsListener adsListener) {
		listener = adsListener;
		gameId = id;
		fetched = id != null && id.trim().length() > 0;
		if (fetched) {
			listener.onFetchCompleted();
		} else {
			listener.onFetchFailed();
		}
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	public static boolean canShow() {
		return fetched;
	}

	public static boolean show() {
		if (!fetched) {
			return false;
		}
		fetched = false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(gameId, false);
		listener.onHide();
		return true;
	}

	public static void changeActivity(Activity activity) {}
}
