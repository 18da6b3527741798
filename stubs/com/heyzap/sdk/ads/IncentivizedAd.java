// Stand-in for the Heyzap ads SDK (not rebuilt here): a rewarded video, available once fetched while started.
// Displaying it shows it and hides it; it is watched to the end unless its activity is finishing, and
// displaying one that is not available fails.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class IncentivizedAd {
	private static boolean available;
	private static HeyzapAds.OnIncentiveResultListener resultListener;
	private static HeyzapAds.OnStatusListener statusListener;

	public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener) {
		resultListener = listener;
	}

	public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
		statusListener = listener;
	}

	public static void fetch() {
		HeyzapAds.post(new Runnable() {
			public void run() {
				available = HeyzapAds.isStarted();
				if (statusListener == null) {
					return;
				}
				if (available) {
					statusListener.onAvailable(HeyzapAds.DEFAULT_TAG);
				} else {
					statusListener.onFailedToFetch(HeyzapAds.DEFAULT_TAG);
				}
			}
		});
	}

	public static boolean isAvailable() {
		return available;
	}

	public static void display(Activity activity) {
		String tag = HeyzapAds.DEFAULT_TAG;
		if (!available) {
			if (statusListener != null) {
				statusListener.onFailedToShow(tag);
			}
			return;
		}
		available = false;
		if (statusListener != null) {
			statusListener.onShow(tag);
		}
		if (resultListener != null) {
			if (activity.isFinishing()) {
				resultListener.onIncomplete(tag);
			} else {
				resultListener.onComplete(tag);
			}
		}
		if (statusListener != null) {
			statusListener.onHide(tag);
		}
	}
}
