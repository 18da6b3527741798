/*
 * Screen that converts the guest account into a named account. It checks the form fields in order
 * and stops at the first failure with a toast. It then shows the progress dialog and hands the
 * saved guest id and the entered values to BindAccountRequestTask on the executor.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BindAccountController extends BaseScreen {
	
	private final static Logger logger = LoggerFactory.getLogger(BindAccountController.class);
	
	public BindAccountController(Activity activity, ProgressDialog progressDlg, Handler handler) {
		super(R.layout.fendedex_bind, activity, progressDlg, handler);
	}
	
	@Override
	public final void setupViews() {
		super.setupViews();
		// Only these two buttons get the screen's click handler. Clicks on other views reach just
		// the base class.
		int[] btnIds = {R.id.binding_button, R.id.cannel_login};
		for (int id : btnIds) {
			bindClick(id);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.cannel_login) {
			openScreen(HomePage.class.getName());
			return;
		}
		if (view.getId() == R.id.binding_button) {
			EditText eText = (EditText) getActivity().findViewById(R.id.reg_username_edit);
			final String username = eText.getEditableText().toString();
			
			// Empty username and empty password both show the same login_empty message. The dialog
			// is cancelled in case it is still open.
			if (!StringUtil.isNotEmpty(username)) {
				Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
				logger.warn("account id:{}", username);
				if (getProgressDialog().isShowing()) {
					getProgressDialog().cancel();
				}
				return;
			}

			eText = (EditText) getActivity().findViewById(R.id.reg_password_edit);
			final String password = eText.getEditableText().toString();
			if (!StringUtil.isNotEmpty(password)) {
				Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
				logger.warn("account pwd length:{}", password.length());
				if (getProgressDialog().isShowing()) {
					getProgressDialog().cancel();
				}
				return;
			}
			
			// Usernames must be 4 to 20 letters, digits, underscores or hyphens, so "ab_1" passes
			// and "ab" or "ab.c" fail.
			if (!username.matches("[0-9A-Za-z\\_\\-]{4,20}")) {
				logger.warn("account id:{}", username);
				Toast.makeText(getActivity(), R.string.accountid_size, Toast.LENGTH_LONG).show();
				if (getProgressDialog().isShowing()) {
					getProgressDialog().cancel();
				}
				return;
			}

			// Passwords use the same characters but need 6 to 20 of them.
			if (!password.matches("[0-9A-Za-z\\_\\-]{6,20}")) {
				logger.warn("account pwd length:{}", password.length());
				Toast.makeText(getActivity(), R.string.pwd_size, Toast.LENGTH_LONG).show();
				if (getProgressDialog().isShowing()) {
					getProgressDialog().cancel();
				}
				return;
			}
			
			eText = (EditText) getActivity().findViewById(R.id.reg_password_edit_2);
			final String passwordRepeat = eText.getEditableText().toString();
			
			// The confirmation field must match exactly, and it is checked only after the password
			// format passes.
			if (!password.equals(passwordRepeat)) {
				Toast.makeText(getActivity(), R.string.pwd_not_the_same, Toast.LENGTH_LONG).show();
				if (getProgressDialog().isShowing()) {
					getProgressDialog().cancel();
				}
				return;
			}

			eText = (EditText) getActivity().findViewById(R.id.reg_email_edit);
			String email = eText.getText().toString().trim();
			if ("".equals(email) || email.matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {
				// A missing guest_login preference yields an empty guest id, which is still sent.
				final String guestId = AppUtils.getPref("guest_login", "");
				if (!getProgressDialog().isShowing()) {
					getProgressDialog().show();
				}
				AppUtils.getExecutor().execute(new BindAccountRequestTask(this, guestId, username, password, email));
			} else {
				Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_LONG).show();
			}
		}
	}

}
