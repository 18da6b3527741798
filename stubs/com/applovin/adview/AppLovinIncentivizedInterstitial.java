// Stand-in for the AppLovin SDK (not rebuilt here): a rewarded interstitial that preloads once the SDK is
// initialized; showing a loaded one displays it, plays its video to the end, verifies the reward and hides it.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
	private AppLovinAd loaded;

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	public void preload(AppLovinAdLoadListener listener) {
		if (!AppLovinSdk.isInitialized()) {
			listener.failedToReceiveAd(-1);
			return;
		}
		loaded = new AppLovinAd();
		listener.adReceived(loaded);
	}

	public boolean isAdReadyToDisplay() {
		return loaded != null;
	}

	public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
			AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
		AppLovinAd ad = loaded;
		if (ad == null) {
			return;
		}
		loaded = null;
		displayListener.adDisplayed(ad);
		playbackListener.videoPlaybackBegan(ad);
		playbackListener.videoPlaybackEnded(ad, 100, true);
		rewardListener.userRewardVerified(ad, new HashMap<String, String>());
		displayListener.adHidden(ad);
	}
}
