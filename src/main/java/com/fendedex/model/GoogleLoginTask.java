/*
 * Performs the Google sign-in against the account server on the thread running this task, then
 * reports the outcome through the shared AppUtils.loginCallback on the activity's UI thread. A
 * reply with code 1000 counts as success: the unid and location are stored in AppUtils and the
 * reply's fields go into the callback's Bundle. Every other outcome calls the callback with false
 * and shows a toast chosen by which fields the reply lacks.
 */
package com.fendedex.model;

import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class GoogleLoginTask implements Runnable {

	final AppUtils.GoogleLoginHelper helper;
	private final GoogleCalls.GoogleAccount account;
	GoogleLoginTask(AppUtils.GoogleLoginHelper helper,GoogleCalls.GoogleAccount account){
		this.helper = helper;
		this.account = account;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			// Only this network call runs off the UI thread; all handling of its result is posted
			// to the UI thread below.
			final JsonObject data = AccountApi.googlePlusSignIn(account.getId(), 
					account.getDisplayName(), 
					account.getEmail(), 
					AppUtils.buildDeviceId());
			helper.activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					Bundle bundle = new Bundle();
					try {
						// A null reply and a reply without a code are both reported as network
						// failures.
						if (data == null) {
							AppUtils.loginCallback.callback(false, bundle);
							Toast.makeText(helper.activity, R.string.network_fail, Toast.LENGTH_LONG).show();
						} else {
							if (!data.has("code")) {
								AppUtils.loginCallback.callback(false, bundle);
								Toast.makeText(helper.activity, R.string.network_fail, Toast.LENGTH_LONG).show();
							} else {
								// Code 1000 marks success, and every other code falls through to
								// the codeValue branch below.
								if (data.has("code") && data.get("code").getAsInt() == 1000) {
									JsonObject obj = data.get("data").getAsJsonObject();
									AppUtils.setUnid(obj.get("unid").getAsString());
									// Location is optional and is passed as null when the reply
									// has none.
									AppUtils.setLocation(obj.has("location") ? obj.get("location").getAsString() : null);

									// pass every returned field except the password on to the callback
									for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
										if (!entry.getKey().equalsIgnoreCase("pwd")) {
											// A field whose value is a nested object makes
											// getAsString throw, which lands in the catch below
											// and reports the login as failed.
											bundle.putString(entry.getKey(), entry.getValue().getAsString());
										}
									}
									AppUtils.loginCallback.callback(true, bundle);
									return;
								} else {
									if (!data.has("codeValue")) {
										AppUtils.loginCallback.callback(false, bundle);
										Toast.makeText(helper.activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
									} else {
										AppUtils.loginCallback.callback(false, bundle);
										// The toast shows the message looked up for codeValue
										// followed by the numeric code in brackets; for example,
										// code 1005 ends the text with "(1005)".
										Toast.makeText(helper.activity, AppUtils.lookupCodeString(data.get("codeValue").getAsString()) + "("
												+ data.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} catch (Exception e) {
						// Errors while reading the reply, such as a missing data field or a code
						// that is not a number, still end with a false callback and a toast.
						AppUtils.loginCallback.callback(false, bundle);
						AppUtils.logger.warn("Exception", e);
						Toast.makeText(helper.activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
					}
				}

			});
		} catch (Exception e) {
			// Reached when the sign-in call throws. The failure goes to loginCallback and the
			// toast is shown on the UI thread.
			AppUtils.logger.warn("Exception", e);
			helper.activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					AppUtils.loginCallback.callback(false, new Bundle());
					Toast.makeText(helper.activity, R.string.network_fail,
							Toast.LENGTH_LONG).show();
				}
			});
		}

	}

}
