// Stand-in for Google Play services' ads (AdMob, not rebuilt here): told of an ad's loading, opening and closing; each does nothing until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdOpened() {}

	public void onAdClosed() {}

	public void onAdLeftApplication() {}
}
