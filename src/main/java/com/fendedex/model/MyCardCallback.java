/*
 * Handles the server reply to a confirmed MyCard payment: code 1000 yields a LoginResult from data
 * plus an optional signedData, anything else or a parse exception leaves the result null, and
 * MyCardResultRunnable reports it on the UI thread.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;

final class MyCardCallback implements ArgCallback {
	FendeDexPayActivity activity;
	
	MyCardCallback(FendeDexPayActivity a) {
		activity = a;
	}

	@Override
	public void callback(Object arg) {
		JsonObject ret = (JsonObject) arg;
		LoginResult orderResult;
		String signedData = null;
		if (ret != null) {
			// Assigned before the try so the result is definitely set at the post below even if
			// parsing throws.
			orderResult = null;
			try {
				if (ret != null && ret.has("code") && ret.get("code").getAsInt() == 1000) {
					orderResult = LoginResult.fromJson(ret.get("data").getAsJsonObject());
					if (ret.has("signedData")) {
						signedData = ret.get("signedData").getAsString();
					}
				} else {
					orderResult = null;
				}
			} catch (Exception ex) {
				FendeDexPayActivity.logger.warn("Exception", ex);
			}
		} else {
			orderResult = null;
		}
		activity.runOnUiThread(new MyCardResultRunnable(this, orderResult, signedData));
	}
};
