package com.fendedex.model;

import com.chartboost.sdk.Chartboost;

/**
 * Chartboost's interstitial (more apps) and rewarded video at the default location. A check that
 * finds nothing cached asks Chartboost to cache one, so a later check can find it. As an AdNetwork
 * it offers the rewarded video.
 */
class ChartboostAd extends AdNetwork
{
    private static final String LOCATION = "Default";

    protected ChartboostAd()
    {
        Chartboost.cacheInterstitial(LOCATION);
        Chartboost.cacheRewardedVideo(LOCATION);
    }

    protected static boolean isReady()
    {
        if (Chartboost.hasInterstitial(LOCATION))
        {
            return true;
        }
        Chartboost.cacheInterstitial(LOCATION);
        return false;
    }

    protected static void showInterstitial()
    {
        Chartboost.showInterstitial(LOCATION);
    }

    protected static boolean isVideoReady()
    {
        if (Chartboost.hasRewardedVideo(LOCATION))
        {
            return true;
        }
        Chartboost.cacheRewardedVideo(LOCATION);
        return false;
    }

    protected static void showVideo()
    {
        Chartboost.showRewardedVideo(LOCATION);
    }

    public final boolean isAdReady()
    {
        return isVideoReady();
    }

    public final void show()
    {
        showVideo();
    }
}
