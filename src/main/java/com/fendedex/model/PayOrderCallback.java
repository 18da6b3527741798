/*
 * Receives the server reply for the MyCard order query started in PayOrderSuccessRunnable: code
 * 1000 passes its data object to MyCardTipRunnable, anything else shows the order error, and both
 * are posted to the UI thread.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;

final class PayOrderCallback implements ArgCallback {
	FendeDexPayActivity activity;
	
	PayOrderCallback(FendeDexPayActivity a) {
		activity = a;
	}

	@Override
	public void callback(Object arg) {
		JsonObject ret = (JsonObject) arg;
		if (ret != null && ret.get("code").getAsInt() == 1000) {
			JsonObject data = ret.getAsJsonObject("data");
			FendeDexPayActivity.logger.info("mycard ret:{}", data);
			activity.runOnUiThread(new MyCardTipRunnable(activity, data));
		} else {
			activity.runOnUiThread(new ShowOrderErrorTask(this));
		}
	}

	static final class ShowOrderErrorTask implements Runnable {
		private PayOrderCallback owner;

		ShowOrderErrorTask(PayOrderCallback owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			// The activity is read from the callback when this runs, not when it is built.
			owner.activity.showOrderError();
		}
	}
}
