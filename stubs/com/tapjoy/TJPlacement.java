// Stand-in for the Tapjoy SDK (not rebuilt here): a placement whose content is ready once requested while
// connected; showing it uses it up.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
	private final String name;
	private final TJPlacementListener listener;
	private boolean ready;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public boolean isContentAvailable() {
		return ready;
	}

	public boolean isContentReady() {
		return ready;
	}

	public void requestContent() {
		if (!Tapjoy.isConnected()) {
			listener.onRequestFailure(this, new TJError(-1, "not connected"));
			return;
		}
		ready = true;
		listener.onRequestSuccess(this);
		listener.onContentReady(this);
	}

	public void showContent() {
		if (!ready) {
			return;
		}
		ready = false;
		final TJPlacement self = this;
		Tapjoy.play(new Runnable() {
			public void run() {
				listener.onContentShow(self);
			}
		}, new Runnable() {
			public void run() {
				listener.onContentDismiss(self);
			}
		});
	}
}
