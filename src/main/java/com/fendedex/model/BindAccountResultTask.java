/*
 * Applies a bind-account response on the Handler's thread and reaches the controller through the
 * request task.
 */
package com.fendedex.model;

import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

final class BindAccountResultTask implements Runnable {
	
	private BindAccountRequestTask request;
	
	BindAccountResultTask(BindAccountRequestTask request, String username, String password, JsonObject result) {
		this.request = request;
		this.username = username;
		this.password = password;
		this.result = result;
	}

	private final String username;

	private final String password;

	private final JsonObject result;

	@Override
	public final void run() {
		if (request.controller.getProgressDialog().isShowing()) {
			request.controller.getProgressDialog().cancel();
		}
		// Credentials are handed over before the outcome is checked, so this also happens for
		// failed responses.
		BindAccountController.saveCredentials(username, password, result);
		// A missing "code" is treated as a network failure.
		if (!result.has("code")) {
			Toast.makeText(request.controller.getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
		} else if (result.has("code") && result.get("code").getAsInt() == 1000) {
			Toast.makeText(request.controller.getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
			AppUtils.putPref("AUTO_LOGIN_STATUS", "1");
			AppUtils.putPref("guest_login", "");			//清除游客登录信息
			request.controller.openScreen(HomePage.class.getName());
		} else {
			// For other codes, the server's codeValue is turned into a message with the numeric
			// code in parentheses. Without codeValue, a generic unknown-failure message is shown.
			if (!result.has("codeValue")) {
				Toast.makeText(this.request.controller.getActivity(), R.string.unknown_fail, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this.request.controller.getActivity(), AppUtils.lookupCodeString(result.get("codeValue").getAsString()) + "("
						+ result.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
