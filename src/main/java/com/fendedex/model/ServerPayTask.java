/*
 * Confirms a MOL payment with the server on a worker thread: the response parameters are
 * serialized to JSON, encrypted, Base64-encoded and posted through AccountApi.finishMolOrder. The
 * outcome goes to ServerPayResultRunnable on the UI thread, with a null result on failure.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

final class ServerPayTask implements Runnable {
	final FendeDexPayActivity.PaymentResultListener listener;
	private final Map params;
	
	ServerPayTask(FendeDexPayActivity.PaymentResultListener l, Map m) {
		listener = l;
		params = m;
	}

	@Override
	public void run() {
		JsonObject ret = null;
		LoginResult orderResult = null;
		String signedData = null;
		try {
			String jsonStr = new Gson().toJson(params);
			byte[] content = jsonStr.getBytes();
			byte[] postData = CipherUtil.encrypt(content, "YOUR_KEY");
			// Up to three attempts, stopping at the first non-null reply: tmp-- tests 3, 2 and 1
			// before reaching 0.
			int tmp = 3;
			while (tmp-- > 0) {
				ret = AccountApi.finishMolOrder(Base64Codec.encode(postData));
				if (ret != null) {
					break;
				}
			}
			
			if (ret != null
					&& ret.has("code")
					&& ret.get("code").getAsInt() == 1000) {
				orderResult = LoginResult.fromJson(ret.get("data").getAsJsonObject());
				if (ret.has("signedData")) {
					signedData = ret.get("signedData").getAsString();
				} else {
					signedData = null;
				}
			} else {
				orderResult = null;
				signedData = null;
			}
		} catch (Exception ex) {
			// An exception leaves the result null, so the user still gets the order error.
			FendeDexPayActivity.logger.warn("Exception", ex);
		}
		listener.activity.runOnUiThread(new ServerPayResultRunnable(this, orderResult, signedData));
		
	}

}
