/*
 * Runs one AdMob interstitial as an AdNetwork. The constructor wires a listener and starts the
 * first load, and the listener keeps an ad loaded by reloading after each close and retrying after
 * failures. failedLoadCount, shared by the listener and onResume, counts consecutive failed loads
 * and caps the retries; a successful load or an activity resume resets it. Shown and closed are
 * reported to AdManager from the listener callbacks.
 */
package com.fendedex.model;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AdMobInterstitialAd extends AdNetwork
{
    private AdListener          adListener;
    private InterstitialAd      interstitialAd;
    private AtomicInteger       failedLoadCount = new AtomicInteger();
    private static final Logger logger          = LoggerFactory.getLogger(AdMobInterstitialAd.class);

    public AdMobInterstitialAd(Activity context, String unit_id)
    {
        adListener = new AdListener()
        {
            public final void onAdClosed()
            {
                logger.info("onAdClosed()");
                // Reloading right after a close lets the next isAdReady turn true without waiting
                // for a resume.
                AdRequest req = new AdRequest.Builder().build();
                interstitialAd.loadAd(req);
                AdManager.getInstance().onAdClosed();
                super.onAdClosed();
            }

            public final void onAdFailedToLoad(int error)
            {
                logger.info("onAdFailedToLoad() {}", error);
                super.onAdFailedToLoad(error);
                // retry loading up to 50 times in a row
                if (failedLoadCount.get() < 50)
                {
                    AdRequest req = new AdRequest.Builder().build();
                    interstitialAd.loadAd(req);
                }
                // The check reads the count before incrementing it. Failures 1 to 50 (counts 0 to
                // 49) each trigger a reload, and the 51st, at count 50, stops the retries until
                // onAdLoaded or onResume resets the count.
                failedLoadCount.incrementAndGet();
            }

            public final void onAdLeftApplication()
            {
                logger.info("onAdLeftApplication()");
                super.onAdLeftApplication();
            }

            public final void onAdLoaded()
            {
                logger.info("onAdLoaded()");
                failedLoadCount.set(0);
                super.onAdLoaded();
            }

            public final void onAdOpened()
            {
                logger.info("onAdOpened()");
                super.onAdOpened();
                // Shown is reported when the ad actually opens, not when show() is called.
                AdManager.getInstance().onAdShown();
            }
        };
        logger.debug("unit_id:{}", unit_id);
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdListener(this.adListener);
        this.interstitialAd.setAdUnitId(unit_id);
        AdRequest.Builder builder = new AdRequest.Builder();
        // In debug mode this device is a test device for the first request only, named by the
        // upper-case MD5 of its android_id as the ad library names it. Later reloads are built
        // without it.
        if (AdManager.getInstance().isDebugMode())
        {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            builder.addTestDevice(AdLifecycleHelper.md5Hex(deviceId.getBytes()).toUpperCase(Locale.US));
        }
        this.interstitialAd.loadAd(builder.build());
    }

    public final boolean isAdReady()
    {
        return this.interstitialAd.isLoaded();
    }

    public final void show()
    {
        // Does not check isLoaded; AdNetworkRegistry calls this only after isAdReady returns true.
        this.interstitialAd.show();
    }

    public final void onResume(Activity activity)
    {
        // Resuming gives a fresh budget of 50 retries and restarts loading when no ad is loaded.
        this.failedLoadCount.set(0);
        if (this.interstitialAd != null && !this.interstitialAd.isLoaded())
        {
            AdRequest req = new AdRequest.Builder().build();
            this.interstitialAd.loadAd(req);
        }
        super.onResume(activity);
    }


}
