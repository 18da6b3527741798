// Stand-in for the Unity Ads SDK (not rebuilt here): told of the video player's playback.
package com.unity3d.ads.android.video;

import android.media.MediaPlayer;

import com.unity3d.ads.android.webapp.UnityAdsWebData;

public interface IUnityAdsVideoPlayerListener {
	void onCompletion(MediaPlayer mediaPlayer);

	void onEventPositionReached(UnityAdsWebData.UnityAdsVideoPosition position);

	void onVideoPlaybackStarted();

	void onVideoPlaybackError();

	void onVideoSkip();
}
