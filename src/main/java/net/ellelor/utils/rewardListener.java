/*
 * Forwards rewarded-ad events to the game script. Completion, non-completion and failure to show
 * become rewardDone codes 1, 0 and -1. A newly available ad triggers rewardReady.
 */
package net.ellelor.utils;

import android.util.Log;

import com.heyzap.sdk.ads.HeyzapAds;

class rewardListener implements HeyzapAds.OnStatusListener, HeyzapAds.OnIncentiveResultListener {

    @Override
    public void onComplete(String tag) {
        heyzap.notifyRes(1);
    }

    @Override
    public void onIncomplete(String tag) {
        heyzap.notifyRes(0);
    }
    
    /**
     * Show, hide, click, audio and fetch-failure events are ignored.
     */
    @Override
    public void onShow(String tag) {
    }
    @Override
    public void onFailedToShow(final String tag) {
        heyzap.notifyRes(-1);
    }
    @Override
    public void onHide(final String tag) {
    }
    @Override
    public void onClick(String tag) {
    }
    @Override
    public void onAudioFinished() {
    }
    @Override
    public void onAudioStarted() {
    }
    @Override
    public void onAvailable(final String tag) {
        Log.i("heyzap","ads ready: " + tag);
        // Sent at once, without the one-second delay that notifyRes adds.
        sysUtils.execScript("adHandler.rewardReady();");
    }
    @Override
    public void onFailedToFetch(final String tag) {
    }

}
