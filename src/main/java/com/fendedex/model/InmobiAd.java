/*
 * Puts an InMobi interstitial behind the AdNetwork calls. The constructor starts the SDK and loads
 * an ad, and isAdReady and show pass straight through to it. The listener methods report display,
 * reward and dismissal to AdManager.
 */
package com.fendedex.model;

import android.app.Activity;

import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewarded interstitial from InMobi. An ad is loaded at once and again after each dismiss; a
 * completed reward action grants the reward.
 */
class InmobiAd extends AdNetwork implements InMobiInterstitial.InterstitialAdListener
{
    private static final Logger logger = LoggerFactory.getLogger(InmobiAd.class);
    private InMobiInterstitial  interstitial;

    public InmobiAd(Activity activity, String appId)
    {
        InMobiSdk.init(activity, appId);
        interstitial = new InMobiInterstitial(activity, this);
        interstitial.load();
    }

    public final boolean isAdReady()
    {
        return interstitial.isReady();
    }

    public final void show()
    {
        interstitial.show();
    }

    public void onAdLoadSucceeded(InMobiInterstitial ad)
    {
        logger.info("onAdLoadSucceeded()");
    }

    public void onAdLoadFailed(InMobiInterstitial ad, String reason)
    {
        // A failed load is only logged; the next load call comes only from onAdDismissed.
        logger.info("onAdLoadFailed() {}", reason);
    }

    public void onAdDisplayed(InMobiInterstitial ad)
    {
        logger.info("onAdDisplayed()");
        AdManager.getInstance().onAdShown();
    }

    public void onAdRewardActionCompleted(InMobiInterstitial ad)
    {
        logger.info("onAdRewardActionCompleted()");
        // The reward follows the reward action alone, separate from display or dismissal.
        AdManager.getInstance().grantReward(AdNetworkRegistry.getRewardAmount());
    }

    public void onAdDismissed(InMobiInterstitial ad)
    {
        logger.info("onAdDismissed()");
        AdManager.getInstance().onAdClosed();
        // Loading here keeps an ad coming after each one is dismissed.
        interstitial.load();
    }
}
