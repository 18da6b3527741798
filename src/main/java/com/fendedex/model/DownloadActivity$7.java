package com.fendedex.model;

import android.view.View;

/**
 * Cancel button of the failure dialog: reports the file as failed.
 */
final class DownloadActivity$7 implements View.OnClickListener {
	private final HttpDownloadCallback callback;

	DownloadActivity$7(HttpDownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		callback.call(false, "");
	}
}
