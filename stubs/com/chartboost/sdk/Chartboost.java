// Stand-in for the Chartboost SDK (not rebuilt here): once started with an app id and key it caches an
// interstitial or rewarded video per location on request; showing one uses it up and tells the delegate
// it was displayed, (for a video) completed with a reward of one, and dismissed.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static boolean started;
	private static ChartboostDelegate delegate = new ChartboostDelegate();
	private static final Set<String> interstitials = new HashSet<String>();
	private static final Set<String> videos = new HashSet<String>();

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		started = appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate != null ? chartboostDelegate : new ChartboostDelegate();
	}

	public static void onCreate(Activity activity) {}

	public static void onStart(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void onStop(Activity activity) {}

	public static void onDestroy(Activity activity) {}

	public static synchronized void cacheInterstitial(String location) {
		if (started) {
			interstitials.add(location);
		}
	}

	public static synchronized boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static void showInterstitial(String location) {
		synchronized (Chartboost.class) {
			if (!interstitials.remove(location)) {
				return;
			}
		}
		delegate.didDisplayInterstitial(location);
		delegate.didDismissInterstitial(location);
	}

	public static synchronized void cacheRewardedVideo(String location) {
		if (started) {
			videos.add(location);
		}
	}

	public static synchronized boolean hasRewardedVideo(String location) {
		return videos.contains(location);
	}

	public static void showRewardedVideo(String location) {
		synchronized (Chartboost.class) {
			if (!videos.remove(location)) {
				return;
			}
		}
		delegate.didDisplayRewardedVideo(location);
		delegate.didCompleteRewardedVideo(location, 1);
		delegate.didDismissRewardedVideo(location);
	}
}
