/*
 * Wraps an AppLovin rewarded video as an AdNetwork. The constructor initialises the SDK and starts
 * preloading. isAdReady and show delegate to the incentivized interstitial, which gets this object
 * as every listener. Display, close and a verified reward are forwarded to AdManager, and a new ad
 * is preloaded after each close or a failed load.
 */
package com.fendedex.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AppLovinRewardAdapter extends AdNetwork implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

	private final static Logger logger =  LoggerFactory.getLogger(AppLovinRewardAdapter.class);
	
	/**
	 * 30 000 ms, the delay before a failed preload is retried.
	 */
	private static final long RETRY_DELAY_MS = 30000;

	private AppLovinIncentivizedInterstitial incentivizedAd;

	private Activity activity;

	public AppLovinRewardAdapter(Activity activity) {
		if (logger.isInfoEnabled()) {
			logger.info("ApplovinApp()");
		}
		this.activity = activity;
		AppLovinSdk.initializeSdk(activity.getApplicationContext());
		incentivizedAd = AppLovinIncentivizedInterstitial.create(activity);
		// This object is the load listener, so adReceived or failedToReceiveAd reports the result.
		incentivizedAd.preload(this);
	}
	
	@Override
	public final boolean isAdReady() {
		if (logger.isInfoEnabled()) {
			logger.info("isAdAppEnabled()");
		}
		return incentivizedAd.isAdReadyToDisplay();
	}
	
	@Override
	public final void show() {
		if (logger.isInfoEnabled()) {
			logger.info("startAdAppShow()");
		}
		// This object is passed as reward, playback, display and click listener, in that order.
		incentivizedAd.show(activity, this, this, this, this);
	}
	

	
	@Override
	public void adReceived(AppLovinAd appLovinAd) {
		if (logger.isInfoEnabled()) {
			logger.info("adReceived()");
		}
	}

	@Override
	public void failedToReceiveAd(int errorCode) {
		if (logger.isInfoEnabled()) {
			logger.info("failedToReceiveAd() {}", errorCode);
		}
		// A failed preload is tried again after a pause, so isAdReady can become true again.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				incentivizedAd.preload(AppLovinRewardAdapter.this);
			}
		}, RETRY_DELAY_MS);
	}

	@Override
	public void adClicked(AppLovinAd appLovinAd) {
		if (logger.isInfoEnabled()) {
			logger.info("adClicked()");
		}
	}

	@Override
	public void adDisplayed(AppLovinAd appLovinAd) {
		if (logger.isInfoEnabled()) {
			logger.info("adDisplayed()");
		}
		// AdManager is told an ad is on screen. adHidden makes the matching onAdClosed call.
		AdManager.getInstance().onAdShown();
	}

	@Override
	public void adHidden(AppLovinAd appLovinAd) {
		if (logger.isInfoEnabled()) {
			logger.info("adHidden()");
		}
		AdManager.getInstance().onAdClosed();
		// The closed ad is used up, so another one is preloaded to make isAdReady true for the
		// next show.
		incentivizedAd.preload(this);
	}
	
	@Override
	public void videoPlaybackBegan(AppLovinAd ad) {
		if (logger.isInfoEnabled()) {
			logger.info("videoPlaybackBegan()");
		}
	}

	@Override
	public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
		if (logger.isInfoEnabled()) {
			logger.info("videoPlaybackEnded()");
		}
	}

	@Override
	public void userDeclinedToViewAd(AppLovinAd ad) {
		if (logger.isInfoEnabled()) {
			logger.info("userDeclinedToViewAd()");
		}
	}

	@Override
	public void userOverQuota(AppLovinAd ad, Map response) {
		if (logger.isInfoEnabled()) {
			logger.info("userOverQuota()");
		}
	}

	@Override
	public void userRewardRejected(AppLovinAd ad, Map response) {
		if (logger.isInfoEnabled()) {
			logger.info("userRewardRejected()");
		}
	}

	@Override
	public void userRewardVerified(AppLovinAd ad, Map response) {
		if (logger.isInfoEnabled()) {
			logger.info("userRewardVerified()");
		}
		// The reward is granted only after AppLovin verifies it. The amount comes from
		// AdNetworkRegistry, not from the response map.
		AdManager.getInstance().grantReward(AdNetworkRegistry.getRewardAmount());
	}

	@Override
	public void validationRequestFailed(AppLovinAd ad, int responseCode) {
		if (logger.isInfoEnabled()) {
			logger.info("validationRequestFailed()");
		}
	}

}
