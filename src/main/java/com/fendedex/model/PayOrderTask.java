/*
 * Creates a server order off the UI thread for the activity's product, payload and user with the
 * chosen pay type, then posts the outcome back: PayOrderSuccessRunnable when the reply has code
 * 1000, otherwise ShowOrderErrorTask.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;

final class PayOrderTask implements Runnable {
	private final int payType;
	final FendeDexPayActivity activity;
	
	PayOrderTask(FendeDexPayActivity a, int payType) {
		activity = a;
		this.payType = payType;
	}
	
	@Override
	public void run() {
		JsonObject response = AccountApi.startOrder(AppUtils.getUnid(), activity.payOrder.getProductId(), payType, activity.payOrder.getPayload());
		FendeDexPayActivity.logger.info("payorder:{}", response);
		// A null reply, a missing code or any other code counts as failure.
		if (response != null && response.has("code") && response.get("code").getAsInt() == 1000) {
			activity.runOnUiThread(new PayOrderSuccessRunnable(this, payType, response));
		} else {
			activity.runOnUiThread(new ShowOrderErrorTask(this));
		}
	}

	static final class ShowOrderErrorTask implements Runnable {
		private PayOrderTask owner;

		ShowOrderErrorTask(PayOrderTask owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			// The activity is read from the task when this runs, not when it is built.
			owner.activity.showOrderError();
		}
	}
}
