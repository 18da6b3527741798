// Stand-in for the Chartboost SDK's delegate (not rebuilt here): callbacks that do nothing until overridden.
package com.chartboost.sdk;

public class ChartboostDelegate {
	public void didDisplayInterstitial(String location) {}

	public void didDismissInterstitial(String location) {}

	public void didDisplayRewardedVideo(String location) {}

	public void didCompleteRewardedVideo(String location, int reward) {}

	public void didDismissRewardedVideo(String location) {}
}
