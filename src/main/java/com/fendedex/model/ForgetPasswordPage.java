/*
 * Handles the reset-password form. It checks the account id and email on the device, sends the
 * request from the shared executor, and posts the reply back through the page's handler to close
 * the progress dialog and show a message. A success moves on to the home page.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the server to reset the password of an account id to the account's email. Opened from the
 * settings screen, and cancel goes back there.
 */
class ForgetPasswordPage extends BaseScreen {

	private static final Logger logger = LoggerFactory.getLogger(ForgetPasswordPage.class);

	public ForgetPasswordPage(Activity activity, ProgressDialog progressDialog, Handler handler) {
		super(R.layout.fendedex_forgetpwd, activity, progressDialog, handler);
	}

	@Override
	public final void setupViews() {
		super.setupViews();
		int[] btnIds = {R.id.cannel_login, R.id.forget_btn};
		for (int id : btnIds) {
			bindClick(id);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.cannel_login) {
			openScreen(SettingScreen.class.getName());
			return;
		}
		if (view.getId() == R.id.forget_btn) {
			final String accountId = ((EditText) getActivity().findViewById(R.id.user_edit)).getEditableText().toString();
			EditText eText = (EditText) getActivity().findViewById(R.id.reg_email_edit);
			final String email = eText.getText().toString().trim();
			// The email is trimmed for this check, so one made only of spaces counts as empty.
			if (!StringUtil.isNotEmpty(accountId) || "".equals(email)) {
				Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
				logger.warn("account id:{}", accountId);
				return;
			}
			// The email is checked as the bind screen checks it.
			if (!eText.getText().toString().matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {
				Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_LONG).show();
				return;
			}
			if (!getProgressDialog().isShowing()) {
				getProgressDialog().show();
			}
			AppUtils.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// A blocking server call kept off the UI thread; the handler brings the result
					// back so the toasts and the screen change run there.
					final JsonObject data = AccountApi.forgetPassword(accountId, email);
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (getProgressDialog().isShowing()) {
								getProgressDialog().cancel();
							}
							// A reply without a code is treated like no reply at all.
							if (data == null || !data.has("code")) {
								Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
							} else if (data.get("code").getAsInt() == 1000) {
								Toast.makeText(getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
								openScreen(HomePage.class.getName());
							} else if (!data.has("codeValue")) {
								Toast.makeText(getActivity(), R.string.unknown_fail, Toast.LENGTH_LONG).show();
							} else {
								// Shows the looked-up text for codeValue followed by the numeric
								// code, so code 1003 gives "<text>(1003)".
								Toast.makeText(getActivity(), AppUtils.lookupCodeString(data.get("codeValue").getAsString()) + "(" + data.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
		}
	}
}
