// Stand-in for the Vungle publisher SDK (not rebuilt here): told of an ad's playability, start, view and end.
package com.vungle.publisher;

public interface EventListener {
	void onAdPlayableChanged(boolean isAdPlayable);

	void onAdUnavailable(String reason);

	void onAdStart();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdEnd(boolean wasCallToActionClicked);
}
