/*
 * Runs on the UI thread after the Google billing check: it shows the Google pay button when
 * enabled and, in either case, cancels the shared loading dialog.
 */
package com.fendedex.model;

import android.view.View;
import android.widget.ImageButton;

import com.fendedex.sdk.r.R;

final class GoogleButtonRunnable implements Runnable {
	private final Boolean enabled;
	private FendeDexPayActivity.GoogleCheckCallback owner;

	GoogleButtonRunnable(FendeDexPayActivity.GoogleCheckCallback callback, Boolean value) {
		owner = callback;
		enabled = value;
	}

	@Override
	public void run() {
		// Unboxes enabled; GoogleCheckCallback posts this runnable only with true.
		if (enabled) {
			ImageButton btn = (ImageButton) owner.activity.findViewById(R.id.fendedex_pay_google);
			btn.setOnClickListener(owner.activity);
			btn.setVisibility(View.VISIBLE);
		}
		owner.activity.progressDialog.cancel();
	}
}
