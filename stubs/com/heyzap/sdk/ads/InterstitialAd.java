// Stand-in for the Heyzap ads SDK (not rebuilt here): an interstitial fetched at start and again after each show;
// displaying one that is available shows and closes it.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {
	private static boolean available;

	static void fetch() {
		HeyzapAds.post(new Runnable() {
			public void run() {
				available = HeyzapAds.isStarted();
			}
		});
	}

	public static boolean isAvailable() {
		return available;
	}

	public static void display(Activity activity) {
		if (!available) {
			return;
		}
		available = false;
		fetch();
	}
}
