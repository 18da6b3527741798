// Stand-in for the Vungle publisher SDK (not rebuilt here): after init with a non-blank app id an ad is playable; playing
// it starts it, views it to the end, ends it, and the next ad becomes playable.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
	private static final int VIDEO_MILLIS = 15000;
	private static final VunglePub instance = new VunglePub();
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private boolean initialized;
	private boolean playable;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		initialized = appId != null && appId.trim().length() > 0;
		playable = initialized;
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners.clear();
		listeners.addAll(Arrays.asList(eventListeners));
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public void playAd(AdConfig config) {
		if (!playable) {
			for (EventListener l : new ArrayList<EventListener>(listeners)) {
				l.onAdUnavailable(initialized ? "no ad cached" : "not initialized");
			}
			return;
		}
		playable = false;
		for (EventListener l : new ArrayList<EventListener>(listeners)) {
			l.onAdPlayableChanged(false);
			l.onAdStart();
			l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
			l.onAdEnd(true);
		}
		playable = true;
		for (EventListener l : new ArrayList<EventListener>(listeners)) {
			l.onAdPlayableChanged(true);
		}
	}

	public void onPause() {}

	public void onResume() {}
}
