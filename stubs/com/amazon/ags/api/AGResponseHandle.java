// Stand-in for Amazon GameCircle (not rebuilt here): a request's answer, handed to its callback
// on the main looper.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T extends RequestResponse> {
	private final T response;

	public AGResponseHandle(T response) {
		this.response = response;
	}

	public void setCallback(final AGResponseCallback<T> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(response);
			}
		});
	}
}
