package com.fendedex.model;

import com.google.gson.JsonObject;

final class PayOrderTask implements Runnable {
	private final int payType;
	final FendeDexPayActivity activity;
	
	PayOrderTask(FendeDexPayActivity a, int tType) {
		activity = a;
		payType = tType;
	}
	
	@Override
	public void run() {
		JsonObject payload = AccountApi.startOrder(AppUtils.getUnid(), activity.payOrder.getProductId(), payType, activity.payOrder.getPayload());
		FendeDexPayActivity.logger.info("payorder:{}", payload);
		if (payload != null && payload.has("code") && payload.get("code").getAsInt() == 1000) {
			activity.runOnUiThread(new PayOrderSuccessRunnable(this, payType, payload));
		} else {
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					activity.showOrderError();
				}
			});
		}
	}

}
