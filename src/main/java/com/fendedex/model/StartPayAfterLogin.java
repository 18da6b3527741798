/*
 * Login callback that resumes a purchase once login ends. On success it starts payment for the
 * stored product and payload with the same ChargeCallback. On failure it reports that charge as
 * failed to the callback without starting payment.
 */
package com.fendedex.model;

import android.app.Activity;
import android.os.Bundle;

final class StartPayAfterLogin implements LoginCallback {

	private final Activity activity;
	private final String productId;
	private final String payload;
	private final ChargeCallback callback;
	StartPayAfterLogin(Activity activity,String productId,String payload,ChargeCallback callback){
		this.activity = activity;
		this.productId = productId;
		this.payload = payload;
		this.callback = callback;
	}

	@Override
	public final void callback(boolean success, Bundle extra) {
		if(success){
			AppUtils.startPay(activity, productId, payload, callback);
		}else{
			callback.callback(false,productId, payload);
		}
	}

}
