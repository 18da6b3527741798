package com.fendedex.model;

import android.view.View;

/**
 * Retry button: reruns on the executor whichever retry task the activity stored last.
 */
final class DownloadActivity$8 implements View.OnClickListener {
	private DownloadActivity activity;

	DownloadActivity$8(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.getExecutor().execute(activity.retryTask);
	}
}
