/*
 * Wraps one AdColony rewarded-video (V4VC) zone as an AdNetwork. The constructor configures the
 * SDK and registers this object for reward and availability callbacks. isAdReady and show act on
 * the current ad object, and the reward callback reports the close and any granted amount to
 * AdManager before replacing that object for the next show.
 */
package com.fendedex.model;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AdColonyAd extends AdNetwork implements AdColonyAdAvailabilityListener, AdColonyV4VCListener
{
    private String                  zoneId;
    private AdColonyV4VCAd          rewardedAd;
    private static final Logger     logger = LoggerFactory.getLogger(AdColonyAd.class);

    public AdColonyAd(Activity context, String appId, String zoneId)
    {
        this.zoneId = zoneId;
        AdColony.configure(context, null, appId, zoneId);
        AdColony.addV4VCListener(this);
        AdColony.addAdAvailabilityListener(this);
        rewardedAd = new AdColonyV4VCAd(zoneId);
    }

    public final boolean isAdReady()
    {
        return rewardedAd.isReady();
    }

    public final void show()
    {
        // Shown is reported here, before the SDK call, rather than from an SDK callback.
        AdManager.getInstance().onAdShown();
        rewardedAd.show();
    }

    public final void onPause(Activity context)
    {
        AdColony.pause();
    }

    public final void onResume(Activity context)
    {
        AdColony.resume(context);
    }

    public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
    {
        AdManager.getInstance().onAdClosed();
        if (reward.success())
        {
            AdManager.getInstance().grantReward(reward.amount());
        }
        // A fresh ad object for the same zone is made after every reward callback, whether or not
        // it succeeded, so the next isAdReady checks a new ad.
        rewardedAd = new AdColonyV4VCAd(zoneId);
    }

    public void onAdColonyAdAvailabilityChange(boolean available, String zone)
    {
        logger.info("flag:{} zone:{}", available, zone);
    }
}
