/*
 * Puts a Fyber rewarded video behind the AdNetwork calls. The constructor starts the SDK and
 * requests a video, and isAdReady and show pass straight through to it. The listener methods
 * report start, completion and close to AdManager.
 */
package com.fendedex.model;

import android.app.Activity;

import com.fyber.Fyber;
import com.fyber.ads.RewardedVideo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewarded video from Fyber. A video is requested at once and again after each close; a video
 * watched to the end grants the reward.
 */
class FyberAd extends AdNetwork implements RewardedVideo.Listener
{
    private static final Logger logger = LoggerFactory.getLogger(FyberAd.class);
    private RewardedVideo       video;

    public FyberAd(Activity activity, String appId, String securityToken)
    {
        Fyber.start(activity, appId, securityToken);
        video = new RewardedVideo(activity, this);
        video.request();
    }

    public final boolean isAdReady()
    {
        return video.isAvailable();
    }

    public final void show()
    {
        video.show();
    }

    public void onAdAvailable()
    {
        logger.info("onAdAvailable()");
    }

    public void onAdNotAvailable()
    {
        logger.info("onAdNotAvailable()");
    }

    public void onAdStarted()
    {
        logger.info("onAdStarted()");
        // The start of playback marks the ad as shown, not the call to show().
        AdManager.getInstance().onAdShown();
    }

    public void onAdCompleted()
    {
        logger.info("onAdCompleted()");
        AdManager.getInstance().grantReward(AdNetworkRegistry.getRewardAmount());
    }

    public void onAdClosed()
    {
        logger.info("onAdClosed()");
        AdManager.getInstance().onAdClosed();
        // Requests are made only here and in the constructor, so this keeps the next video loading
        // after each one.
        video.request();
    }
}
