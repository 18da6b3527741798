package com.fendedex.model;

import android.content.Intent;

/**
 * Base of every ad network adapter: AdNetworkRegistry asks it whether an ad is ready, shows it and
 * passes on the activity's lifecycle and results.
 */
abstract class AdNetwork extends AdLifecycleHelper
{
    public abstract boolean isAdReady();

    public abstract void show();

    public void onActivityResult(int requestCode, int resultCode, Intent data){}
}
