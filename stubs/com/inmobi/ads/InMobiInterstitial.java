// Stand-in for the InMobi SDK (not rebuilt here): a rewarded interstitial that loads once the SDK is
// initialized; showing a loaded one displays it, completes its reward action and dismisses it.
package com.inmobi.ads;

import android.app.Activity;

import com.inmobi.sdk.InMobiSdk;

public class InMobiInterstitial {
	public interface InterstitialAdListener {
		void onAdLoadSucceeded(InMobiInterstitial ad);

		void onAdLoadFailed(InMobiInterstitial ad, String reason);

		void onAdDisplayed(InMobiInterstitial ad);

		void onAdRewardActionCompleted(InMobiInterstitial ad);

		void onAdDismissed(InMobiInterstitial ad);
	}

	private final InterstitialAdListener listener;
	private boolean ready;

	public InMobiInterstitial(Activity activity, InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		ready = InMobiSdk.isInitialized();
		if (ready) {
			listener.onAdLoadSucceeded(this);
		} else {
			listener.onAdLoadFailed(this, "SDK not initialized");
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		listener.onAdDisplayed(this);
		listener.onAdRewardActionCompleted(this);
		listener.onAdDismissed(this);
	}
}
