// Stand-in for the Flurry SDK (not rebuilt here): an interstitial of an ad space that fetches once the agent
// is initialized; displaying a fetched one renders and shows it, plays its video to the end and closes it.
package com.flurry.android.ads;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryAdInterstitial {
	private final String adSpace;
	private FlurryAdInterstitialListener listener;
	private boolean ready;

	public FlurryAdInterstitial(Context context, String adSpace) {
		this.adSpace = adSpace;
	}

	public void setListener(FlurryAdInterstitialListener adListener) {
		listener = adListener;
	}

	public void fetchAd() {
		ready = FlurryAgent.isInitialized() && adSpace != null && adSpace.trim().length() > 0;
		if (ready) {
			listener.onFetched(this);
		} else {
			listener.onError(this, FlurryAdErrorType.FETCH, -1);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void displayAd() {
		if (!ready) {
			listener.onError(this, FlurryAdErrorType.RENDER, -1);
			return;
		}
		ready = false;
		listener.onRendered(this);
		listener.onDisplay(this);
		listener.onVideoCompleted(this);
		listener.onClose(this);
	}
}
