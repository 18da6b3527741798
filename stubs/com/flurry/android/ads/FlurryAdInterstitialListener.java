// Stand-in for the Flurry SDK (not rebuilt here): told of an interstitial's fetch, display, video and close.
package com.flurry.android.ads;

public interface FlurryAdInterstitialListener {
	void onFetched(FlurryAdInterstitial ad);

	void onError(FlurryAdInterstitial ad, FlurryAdErrorType type, int errorCode);

	void onRendered(FlurryAdInterstitial ad);

	void onDisplay(FlurryAdInterstitial ad);

	void onVideoCompleted(FlurryAdInterstitial ad);

	void onClose(FlurryAdInterstitial ad);

	void onClicked(FlurryAdInterstitial ad);

	void onAppExit(FlurryAdInterstitial ad);
}
