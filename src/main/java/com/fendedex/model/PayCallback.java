package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands the pay box's result back to the app that started it: RESULT_OK with the signed order in
 * "pay_other_result", or RESULT_CANCELED.
 */
final class PayCallback implements Runnable {

	private final Activity activity;
	private final boolean success;
	private final String result;

	PayCallback(Activity activity, boolean success, String result) {
		this.activity = activity;
		this.success = success;
		this.result = result;
	}

	@Override
	public void run() {
		if (success && StringUtil.isNotEmpty(result)) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("pay_other_result", result));
		} else {
			activity.setResult(Activity.RESULT_CANCELED);
		}
	}
}
