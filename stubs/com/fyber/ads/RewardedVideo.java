// Stand-in for the Fyber SDK (not rebuilt here): a rewarded video that is available once requested while
// Fyber is started; showing it starts it, plays it to the end and closes it.
package com.fyber.ads;

import android.app.Activity;

import com.fyber.Fyber;

public class RewardedVideo {
	public interface Listener {
		void onAdAvailable();

		void onAdNotAvailable();

		void onAdStarted();

		void onAdCompleted();

		void onAdClosed();
	}

	private final Listener listener;
	private boolean available;

	public RewardedVideo(Activity activity, Listener listener) {
		this.listener = listener;
	}

	public void request() {
		available = Fyber.isStarted();
		if (available) {
			listener.onAdAvailable();
		} else {
			listener.onAdNotAvailable();
		}
	}

	public boolean isAvailable() {
		return available;
	}

	public void show() {
		if (!available) {
			return;
		}
		available = false;
		listener.onAdStarted();
		listener.onAdCompleted();
		listener.onAdClosed();
	}
}
