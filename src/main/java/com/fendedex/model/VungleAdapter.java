package com.fendedex.model;

import android.app.Activity;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VungleAdapter extends AdNetwork implements EventListener {
    /** This class's Log. */
    private static final Logger log = LoggerFactory.getLogger(VungleAdapter.class);
    private final VunglePub vungle = VunglePub.getInstance();

    protected VungleAdapter(final Activity activity, final String appId) {
        if (log.isInfoEnabled()) {
            log.info("VungleApp(Activity, String) - app_id={}", appId);
        }
        //init the SDK
        vungle.init(activity, appId);
        //set up the video listener to listen for ad start, end, and view events
        vungle.setEventListeners(this);
    }

    @Override
    public final void onPause(final Activity activity) {
        if (log.isInfoEnabled()) {
            log.info("VungleApp onActivityPause()");
        }
        vungle.onPause();
    }

    @Override
    public final boolean isAdReady() {
        if (log.isInfoEnabled()) {
            log.info("VungleApp isAdPlayable()");
        }

        return vungle.isAdPlayable();
    }

    @Override
    public final void onResume(final Activity activity) {
        if (log.isInfoEnabled()) {
            log.info("VungleApp onResume()");
        }
        vungle.onResume();
    }

    @Override
    public final void show() {
        if (log.isInfoEnabled()) {
            log.info("VungleApp startAd()");
        }
        final AdConfig config = new AdConfig();
        vungle.playAd(config);
    }

    /**
     * Fired when an ad ends.
     * @param wasCallToActionClicked whether the ad's call to action was clicked
     */
    @Override
    public void onAdEnd(final boolean wasCallToActionClicked) {
        if (log.isInfoEnabled()) {
            log.info("VungleApp onAdEnd(boolean) - flag={}", wasCallToActionClicked);
        }
        AdManager.getInstance().onAdClosed();
    }

    /**
     * Fired when ad playability changes.
     * @param isAdPlayable ad playability
     */
    @Override
    public void onAdPlayableChanged(final boolean isAdPlayable) {
        if (log.isInfoEnabled()) {
            log.info("VungleApp onAdPlayableChanged(boolean) - flag={}", isAdPlayable);
        }
    }

    /**
     * Fired when an ad starts playing.
     */
    @Override
    public void onAdStart() {
        if (log.isInfoEnabled()) {
            log.info("VungleApp onAdStart()");
        }
        AdManager.getInstance().onAdShown();
    }

    /**
     * Fired when no ad is available.
     * @param reason the reason the ad is unavailable.
     */
    @Override
    public void onAdUnavailable(final String reason) {
        if (log.isInfoEnabled()) {
            log.info("VungleApp onAdUnavailable(String) - reason={}", reason);
        }
    }

    @Override
    public void onVideoView(final boolean isCompletedView,
            final int watchedMillis, final int videoDurationMillis) {
        if (log.isInfoEnabled()) {
            log.info("VungleApp onVideoView(boolean, int, int) - isCompletedView={}, "
                    + "watchedMillis={}, videoDurationMillis={}",
                    isCompletedView, watchedMillis, videoDurationMillis);
        }
        if (isCompletedView) {
            AdManager.getInstance().grantReward(AdNetworkRegistry.getRewardAmount());
        }
    }

}
