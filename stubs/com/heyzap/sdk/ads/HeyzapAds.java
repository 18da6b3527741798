// Stand-in for the Heyzap ads SDK (not rebuilt here): started with a non-blank publisher id; fetching an ad takes a
// turn of the main thread. Listeners hear of fetches and shows by the ad's tag.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HeyzapAds {
	static final String DEFAULT_TAG = "default";
	private static boolean started;

	public interface OnStatusListener {
		void onShow(String tag);

		void onClick(String tag);

		void onHide(String tag);

		void onFailedToShow(String tag);

		void onAvailable(String tag);

		void onFailedToFetch(String tag);

		void onAudioStarted();

		void onAudioFinished();
	}

	public interface OnIncentiveResultListener {
		void onComplete(String tag);

		void onIncomplete(String tag);
	}

	public static void start(String publisherId, Activity activity) {
		started = publisherId != null && publisherId.trim().length() > 0;
		InterstitialAd.fetch();
	}

	static boolean isStarted() {
		return started;
	}

	static void post(Runnable fetch) {
		new Handler(Looper.getMainLooper()).post(fetch);
	}
}
