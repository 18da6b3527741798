package com.fendedex.model;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.video.IUnityAdsVideoPlayerListener;
import com.unity3d.ads.android.webapp.UnityAdsWebData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles communication with Unity.
 */
class UnityAdsAdapter extends AdNetwork implements IUnityAdsListener, IUnityAdsVideoPlayerListener {
    private static final Logger log = LoggerFactory.getLogger(UnityAdsAdapter.class);
    private Activity activity;
    private String gameId;
    public UnityAdsAdapter(final Activity activity, final String gameId){
        this.activity = activity;
        this.gameId = gameId;
        log.info("UnityAds:{}", gameId);
        UnityAds.init(activity, gameId, this);
        UnityAds.setDebugMode(AdManager.getInstance().isDebugMode());
        UnityAds.setTestMode(AdManager.getInstance().isDebugMode());
    }

    @Override
    public final boolean isAdReady() {
        if (log.isDebugEnabled()) {
            log.debug("isAdAppEnabled()");
        }
        return UnityAds.canShow();
    }
    @Override
    public final void show() {
        if (log.isDebugEnabled()) {
            log.debug("startAdAppShow()");
        }
        UnityAds.show();
    }

    @Override
    public final void onResume(final Activity activity) {
        if (log.isDebugEnabled()) {
            log.debug("onActivityResume()");
        }
        UnityAds.changeActivity(activity);
    }
    /**
     * Sent by Unity Ads when a video ad completes playing.
     */
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        if (log.isDebugEnabled()) {
            log.debug("onCompletion()");
        }
    }
    /**
     * Sent when a video ad is being displayed and the video player's back button has been pressed.
     */
    public void onBackButtonClicked(final View view) {
        if (log.isDebugEnabled()) {
            log.debug("onBackButtonClicked()");
        }
    }
    /**
     * Sent when the video ad has been played to a specific position.
     * @param position The position the video has played to.
     */
    @Override
    public void onEventPositionReached(
            final UnityAdsWebData.UnityAdsVideoPosition position) {
        if (log.isDebugEnabled()) {
            log.debug("onEventPositionReached()");
        }
    }
    /**
     * Sent by Unity Ads when the video ad has been hidden from view.
     */
    public void onVideoHidden() {
        if (log.isDebugEnabled()) {
            log.debug("onVideoHidden()");
        }
    }
    /**
     * Sent by Unity Ads when an error occurs during video ad playback.
     */
    @Override
    public void onVideoPlaybackError() {
        if (log.isDebugEnabled()) {
            log.debug("onVideoPlaybackError()");
        }
    }
    /**
     * Sent by Unity Ads when a video ad starts playback.
     */
    @Override
    public void onVideoPlaybackStarted() {
        if (log.isDebugEnabled()) {
            log.debug("onVideoPlaybackStarted()");
        }
    }
    /**
     * Sent by Unity Ads when a video ad has been marked to be skipped.
     */
    @Override
    public void onVideoSkip() {
        if (log.isDebugEnabled()) {
            log.debug("onVideoSkip()");
        }
    }
    @Override
    public void onFetchCompleted() {
        if (log.isDebugEnabled()) {
            log.debug("onFetchCompleted()");
        }
    }
    @Override
    public void onFetchFailed() {
        if (log.isDebugEnabled()) {
            log.debug("onFetchFailed()");
        }
    }
    @Override
    public void onHide() {
        if (log.isDebugEnabled()) {
            log.debug("onHide()");
        }
        AdManager.getInstance().onAdClosed();
        // Re-initialize so the next ad can be loaded
        UnityAds.init(activity, gameId, this);
    }

    @Override
    public void onShow() {
        if (log.isDebugEnabled()) {
            log.debug("onShow()");
        }
        AdManager.getInstance().onAdShown();
    }
    @Override
    public void onVideoCompleted(final String rewardItemKey, final boolean skipped) {
        if (log.isDebugEnabled()) {
            log.debug("onVideoCompleted() {} {}", rewardItemKey, skipped);
        }
        // Finish, grant reward...

        //add to local
        AdManager.getInstance().grantReward(AdNetworkRegistry.getRewardAmount());
    }
    @Override
    public void onVideoStarted() {
        if (log.isDebugEnabled()) {
            log.debug("onVideoStarted()");
        }
    }
}
