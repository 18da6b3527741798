package com.fendedex.model;

import com.chartboost.sdk.ChartboostDelegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The delegate AppUtils gives Chartboost: reports shown and dismissed ads and a completed rewarded
 * video to AdManager. The reward is the SDK's own amount, not Chartboost's.
 */
class ChartboostEventDelegate extends ChartboostDelegate
{
    private static final Logger logger = LoggerFactory.getLogger(ChartboostEventDelegate.class);

    public void didDisplayInterstitial(String location)
    {
        logger.info("didDisplayInterstitial() {}", location);
        AdManager.getInstance().onAdShown();
    }

    public void didDismissInterstitial(String location)
    {
        logger.info("didDismissInterstitial() {}", location);
        AdManager.getInstance().onAdClosed();
    }

    public void didDisplayRewardedVideo(String location)
    {
        logger.info("didDisplayRewardedVideo() {}", location);
        AdManager.getInstance().onAdShown();
    }

    public void didCompleteRewardedVideo(String location, int reward)
    {
        logger.info("didCompleteRewardedVideo() {} {}", location, reward);
        AdManager.getInstance().grantReward(AdNetworkRegistry.getRewardAmount());
    }

    public void didDismissRewardedVideo(String location)
    {
        logger.info("didDismissRewardedVideo() {}", location);
        AdManager.getInstance().onAdClosed();
    }
}
