/*
 * Interstitial ad network built on the Flurry SDK. The constructor initialises the agent and
 * starts the first fetch, and the listener callbacks then keep an ad fetched. Display and close
 * are reported to the AdManager singleton, and each close triggers a new fetch. A fetch error
 * schedules another fetch after a delay on the main looper. A completed video grants the reward
 * amount from AdNetworkRegistry, and the activity lifecycle hooks open and end the Flurry session.
 */
package com.fendedex.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FlurryInterstitialAd extends AdNetwork implements FlurryAdInterstitialListener {

	private static final Logger log = LoggerFactory.getLogger(FlurryInterstitialAd.class);

	/**
	 * 30000 ms gives a 30-second pause between a failed fetch and the next attempt.
	 */
	private static final long RETRY_DELAY_MS = 30000;

	private FlurryAdInterstitial interstitial;

	public FlurryInterstitialAd(Activity activity, String flurryApiKey, String adSpaceName) {

		FlurryAgent.init(activity.getApplicationContext(), flurryApiKey);
		interstitial = new FlurryAdInterstitial(activity, adSpaceName);
		// The listener is set before fetchAd so that the fetch result reaches onFetched or onError
		// on this object.
		interstitial.setListener(this);
		interstitial.fetchAd();
	}

	@Override
	public final boolean isAdReady() {
		return interstitial.isReady();
	}

	@Override
	public final void show() {
		if(log.isInfoEnabled()) {
			log.info ("startAdAppShow()");
		}
		interstitial.displayAd();
	}

	@Override
	public final void onCreate(Activity activity) {
		if(log.isInfoEnabled()) {
			log.info ("onActivityStart()");
		}
		// Starts a Flurry session for this activity; onDestroy ends it, so the two should be
		// called for the same activity.
		FlurryAgent.onStartSession(activity); 
	}

	@Override
	public final void onDestroy(Activity activity) {
		if(log.isInfoEnabled()) {
			log.info ("onActivityStop()");
		}
		FlurryAgent.onEndSession(activity); 
	}

	@Override
	public void onAppExit(FlurryAdInterstitial ad) {
		if(log.isInfoEnabled()) {
			log.info ("onAppExit()");
		}
	}

	@Override
	public void onClicked(FlurryAdInterstitial ad) {
		if(log.isInfoEnabled()) {
			log.info ("onClicked()");
		}
	}

	@Override
	public void onClose(FlurryAdInterstitial ad) {
		if(log.isInfoEnabled()) {
			log.info ("onClose()");
		}
		AdManager.getInstance().onAdClosed();
		// A fresh fetch after each close gives the next show something to display.
		interstitial.fetchAd();
	}

	@Override
	public void onDisplay(FlurryAdInterstitial ad) {
		if(log.isInfoEnabled()) {
			log.info ("onDisplay()");
		}
		AdManager.getInstance().onAdShown();
	}

	@Override
	public void onError(FlurryAdInterstitial ad, FlurryAdErrorType type,
			int errorCode) {
		if(log.isInfoEnabled()) {
			log.info ("onError() {} {}", type, errorCode);
		}
		// A failed fetch is tried again after a pause, so isReady() can become true again.
		if (type == FlurryAdErrorType.FETCH) {
			// Posting to a handler on the main looper runs the retry on the UI thread, whatever
			// thread delivered the error. Error types other than FETCH are only logged.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					interstitial.fetchAd();
				}
			}, RETRY_DELAY_MS);
		}
	}

	@Override
	public void onFetched(FlurryAdInterstitial ad) {
		if(log.isInfoEnabled()) {
			log.info ("onFetched()");
		}
	}

	@Override
	public void onRendered(FlurryAdInterstitial ad) {
		if(log.isInfoEnabled()) {
			log.info ("onRendered()");
		}
	}

	@Override
	public void onVideoCompleted(FlurryAdInterstitial ad) {
		if(log.isInfoEnabled()) {
			log.info ("onVideoCompleted()");
		}
		// The reward is granted when the video completes, not when the ad is displayed or closed.
		AdManager.getInstance().grantReward(AdNetworkRegistry.getRewardAmount());
	}
}
