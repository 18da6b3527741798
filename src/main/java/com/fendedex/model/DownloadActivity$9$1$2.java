package com.fendedex.model;

import android.widget.TextView;

import com.fendedex.sdk.r.R;

/**
 * Shows the HTTP error label. It is posted from reset() so the view is changed on the main thread.
 */
final class DownloadActivity$9$1$2 implements Runnable {

	private DownloadActivity$9$1 parent;

	DownloadActivity$9$1$2(DownloadActivity$9$1 parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		TextView httpView = (TextView) parent.owner.activity.findViewById(R.id.http_status_text);
		httpView.setText(R.string.http_status_error);
	}
}
