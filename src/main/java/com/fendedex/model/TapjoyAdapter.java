/*
 * Exposes one Tapjoy placement through the AdNetwork interface. It creates TapjoyAds for the given
 * app id and that placement, then forwards readiness and show calls with the stored name, and
 * forwards create and destroy to Tapjoy's activity start and stop.
 */
package com.fendedex.model;

import android.app.Activity;

final class TapjoyAdapter extends AdNetwork {
    private TapjoyAds ads;
    private String placementName;

    protected TapjoyAdapter(final Activity activity, final String appId, final String placementName) {
        this.ads = new TapjoyAds(activity, appId, placementName);
        this.placementName = placementName;
    }

    @Override
    public final boolean isAdReady() {
        // Stays false until Tapjoy has connected and created the placement.
        return this.ads.isAdReady(this.placementName);
    }

    @Override
    public final void show() {
        this.ads.showAd(this.placementName);
    }

    @Override
    public final void onCreate(final Activity activity) {
        TapjoyAds.onActivityStart(activity);
    }

    @Override
    public final void onDestroy(final Activity activity) {
        TapjoyAds.onActivityStop(activity);
    }

}
