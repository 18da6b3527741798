/*
 * Completes a debug order on a worker thread through AccountApi.finishDebugOrder and reports on
 * the UI thread: code 1000 gives success with the returned product, payload and optional
 * signedData, and anything else shows the order error.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;

final class PayVerifyTask implements Runnable {
	final FendeDexPayActivity activity;
	private final LoginResult orderResult;
	
	PayVerifyTask(FendeDexPayActivity a, LoginResult r) {
		activity = a;
		orderResult = r;
	}
	
	@Override
	public void run() {
		JsonObject ret = AccountApi.finishDebugOrder(orderResult.orderId);
		// Final locals so the anonymous Runnable below can capture them.
		final LoginResult finalResult;
		final String signedData;
		if (ret != null && ret.has("code") && ret.get("code").getAsInt() == 1000) {
			finalResult = LoginResult.fromJson(ret.get("data").getAsJsonObject());
			if (ret.has("signedData")) {
				signedData = ret.get("signedData").getAsString();
			} else {
				signedData = null;
			}
		} else {
			finalResult = null;
			signedData = null;
		}
		
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (finalResult == null) {
					activity.showOrderError();
				} else {
					AppUtils.notifyChargeResult(activity, true, finalResult.productId, finalResult.payload, signedData);
				}
			}
		});
	}
}
