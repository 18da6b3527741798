// Stand-in for the Unity Ads SDK (not rebuilt here): told of fetching, showing and hiding and of the video.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onFetchCompleted();

	void onFetchFailed();

	void onShow();

	void onHide();

	void onVideoStarted();

	void onVideoCompleted(String rewardItemKey, boolean skipped);
}
