// Stand-in for Google Play services' ads (AdMob, not rebuilt here): an interstitial that loads when asked with an ad unit id
// set; showing a loaded one opens it and, once watched, closes it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener = new AdListener() {};
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void setAdUnitId(String unitId) {
		adUnitId = unitId;
	}

	public void loadAd(AdRequest request) {
		if (adUnitId == null || adUnitId.trim().length() == 0) {
			loaded = false;
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		loaded = true;
		listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		listener.onAdOpened();
		listener.onAdClosed();
	}
}
