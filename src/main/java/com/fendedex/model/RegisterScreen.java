/*
 * Reads the four register fields when the register button is clicked and runs the checks in order,
 * stopping at the first one that fails with a toast. Only when every check passes does it show the
 * progress dialog and call signUp on the SDK executor. The reply is saved as credentials on that
 * worker thread and then posted to the handler as a LoginResultTask, so the network call stays off
 * the main thread. The cancel button goes back to HomePage instead.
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
 * Signs up a new account with the checks of the bind screen, then logs in with it.
 */
class RegisterScreen extends BaseScreen {

	private static final Logger logger = LoggerFactory.getLogger(RegisterScreen.class);

	/**
	 * The layout id goes to BaseScreen together with the dialog and handler that the click
	 * handling below uses.
	 */
	public RegisterScreen(Activity activity, ProgressDialog progressDialog, Handler handler) {
		super(R.layout.fendedex_register, activity, progressDialog, handler);
	}

	@Override
	public final void setupViews() {
		super.setupViews();
		// These two buttons are the only ones routed to onClick, with one bindClick call per id.
		int[] btnIds = {R.id.register_btn, R.id.cannel_login};
		for (int id : btnIds) {
			bindClick(id);
		}
	}

	/**
	 * Toasts the failed check and cancels the progress dialog only if it is showing.
	 */
	private void fail(int message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		if (getProgressDialog().isShowing()) {
			getProgressDialog().cancel();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.cannel_login) {
			openScreen(HomePage.class.getName());
			return;
		}
		if (view.getId() == R.id.register_btn) {
			final String username = ((EditText) getActivity().findViewById(R.id.reg_username_edit)).getEditableText().toString();
			final String password = ((EditText) getActivity().findViewById(R.id.reg_password_edit)).getEditableText().toString();
			final String passwordRepeat = ((EditText) getActivity().findViewById(R.id.reg_password_edit_2)).getEditableText().toString();
			EditText eText = (EditText) getActivity().findViewById(R.id.reg_email_edit);
			final String email = eText.getText().toString().trim();

			// Same checks, order and toasts as BindAccountController.
			if (!StringUtil.isNotEmpty(username) || !StringUtil.isNotEmpty(password)) {
				logger.warn("account id:{}", username);
				fail(R.string.login_empty);
			} else if (!username.matches("[0-9A-Za-z\\_\\-]{4,20}")) {
				logger.warn("account id:{}", username);
				fail(R.string.accountid_size);
			} else if (!password.matches("[0-9A-Za-z\\_\\-]{6,20}")) {
				logger.warn("account pwd length:{}", password.length());
				fail(R.string.pwd_size);
			} else if (!password.equals(passwordRepeat)) {
				fail(R.string.pwd_not_the_same);
			} else if (!"".equals(email) && !eText.getText().toString().matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {
				Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_LONG).show();
			} else {
				// Guarded so a repeat click while a request is running does not call show again.
				if (!getProgressDialog().isShowing()) {
					getProgressDialog().show();
				}
				AppUtils.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						// The credentials are stored before the result is posted, so
						// LoginResultTask (given 1) runs only after they are saved.
						final JsonObject result = AccountApi.signUp(username, password, email);
						saveCredentials(username, password, result);
						getHandler().post(new LoginResultTask(result, 1));
					}
				});
			}
		}
	}
}
