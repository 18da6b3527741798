/*
 * Shown on the UI thread after the server prepares a MyCard order. With ReturnCode "1" it asks the
 * user to confirm the Amount, and OK starts the MyCard SDK payment with the AuthCode; its result
 * returns through the activity's onActivityResult. Cancel closes this dialog and the loading
 * dialog, and any other ReturnCode shows the order error.
 */
package com.fendedex.model;

import android.view.View;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import java.text.MessageFormat;

import tw.com.mycard.paymentsdk.MyCardSDK;

final class MyCardTipRunnable implements Runnable {
	private final JsonObject data;
	private FendeDexPayActivity activity;

	MyCardTipRunnable(FendeDexPayActivity a, JsonObject response) {
		activity = a;
		data = response;
	}

	@Override
	public void run() {
		if ("1".equals(data.get("ReturnCode").getAsString())) {
			final ProgressDialogBase dialog = new ProgressDialogBase(this.activity);
			dialog.setTitle(R.string.login_alt_title);
			dialog.setMessage(MessageFormat.format(activity.getString(R.string.fendedex_mycard_tips), data.get("Amount")));
			// 取消 
			dialog.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					activity.progressDialog.cancel();
				}
			});
			dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String authcode = data.get("AuthCode").getAsString();
					FendeDexPayActivity.logger.info("AuthCode received");
					MyCardSDK sdk = new MyCardSDK(activity);
					sdk.StartPayActivityForResult(AppUtils.isDebugable(), authcode);
				}
			});
			dialog.show();

		} else {
			// Toast
			activity.showOrderError();
		}
	}
}
