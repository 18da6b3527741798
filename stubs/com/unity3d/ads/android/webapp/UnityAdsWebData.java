// Stand-in for the Unity Ads SDK (not rebuilt here): the positions a video reports as it plays.
package com.unity3d.ads.android.webapp;

public class UnityAdsWebData {
	public enum UnityAdsVideoPosition {
		Start, FirstQuartile, MidPoint, ThirdQuartile, End
	}
}
