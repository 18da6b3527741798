/*
 * Verifies a Google purchase with the server on a worker thread, retrying finishGoogleOrder up to
 * three times until a reply arrives; only code 1000 counts as success.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;

final class VerifyPurchaseTask implements Runnable {
	final PurchaseListener listener;
	private final ItemEntry purchase;
	
	VerifyPurchaseTask(PurchaseListener l, ItemEntry p) {
		listener = l;
		purchase = p;
	}
	
	@Override
	public void run() {
		JsonObject ret = null;
		int tmp = 3;
		while (tmp-- > 0) {
			ret = AccountApi.finishGoogleOrder(purchase.data, purchase.signature);
			if (ret != null) {
				break;
			}
		}
		final LoginResult orderResult;
		final String signedData;
		if (ret != null && ret.has("code") && ret.get("code").getAsInt() == 1000) {
			// The copy saved by PurchaseListener is removed, and the purchase tracked, only after
			// the server accepts it.
			AppUtils.removeGooglePayResult(purchase.data);
			orderResult = LoginResult.fromJson(ret.get("data").getAsJsonObject());
			AppUtils.trackPurchase(orderResult.productId);
			if (ret.has("signedData")) {
				signedData = ret.get("signedData").getAsString();
			} else {
				signedData = null;
			}
		} else {
			orderResult = null;
			signedData = null;
		}

		listener.activity.runOnUiThread(new VerifyPurchaseResultRunnable(this, orderResult, signedData));
	}
}
