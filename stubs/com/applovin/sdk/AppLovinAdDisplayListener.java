// Stand-in for the AppLovin SDK (not rebuilt here): told when an ad is displayed and hidden.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);

	void adHidden(AppLovinAd ad);
}
