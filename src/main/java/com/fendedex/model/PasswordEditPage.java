/*
 * Screen for changing an account password. It reads the account id, current password, new password
 * and its repeat from the fendedex_editpwd layout and checks them in order. It then sends the
 * change to the account server on the AppUtils executor. Each failed check shows a toast and
 * cancels the progress dialog if it is open; only input that passes every check shows the dialog.
 * The server reply is handled back on the screen's Handler, which closes the dialog, saves the
 * credentials and shows a result toast; code 1000 also opens the home page.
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

class PasswordEditPage extends BaseScreen {

	private static final Logger log = LoggerFactory.getLogger(PasswordEditPage.class);

	public PasswordEditPage(Activity activity, ProgressDialog progressDialog, Handler handler) {
		super(R.layout.fendedex_editpwd, activity, progressDialog, handler);
	}

	@Override
	public final void setupViews() {
		super.setupViews();
		int[] btns = new int[] { R.id.cannel_login, R.id.edit_btn };
		for (int btn : btns) {
			bindClick(btn);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.cannel_login) {
			openScreen(SettingScreen.class.getName());
		} else if (v.getId() == R.id.edit_btn) {
			EditText accountEdit = (EditText) getActivity().findViewById(R.id.user_edit);
			final String accountId = accountEdit.getEditableText().toString();
			// isNotEmpty trims, so an id made only of spaces counts as empty.
			if (!StringUtil.isNotEmpty(accountId)) {
				Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
				log.warn("account id:{}", accountId);
				if (getProgressDialog().isShowing()) {
					getProgressDialog().cancel();
				}
			} else {
				EditText passwordEdit = (EditText) getActivity().findViewById(R.id.password_edit);
				final String password = passwordEdit.getEditableText().toString();
				if (!StringUtil.isNotEmpty(password)) {
					Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
					log.warn("account pwd:{}", password);
					if (getProgressDialog().isShowing()) {
						getProgressDialog().cancel();
					}
				} else {
					EditText newPasswordEdit = (EditText) getActivity().findViewById(R.id.npwd_edit);
					final String newPassword = newPasswordEdit.getEditableText().toString();
					if (!StringUtil.isNotEmpty(newPassword)) {
						Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
						log.warn("account pwd:{}", newPassword);
						if (getProgressDialog().isShowing()) {
							getProgressDialog().cancel();
						}
					} else {
						// Account ids must be 4 to 20 letters, digits, underscores or hyphens:
						// "ab_1" passes, while "ab" or "a b c" fails. The current password is only
						// checked for being non-blank, not against any format.
						if (!accountId.matches("[0-9A-Za-z\\_\\-]{4,20}")) {
							log.warn("account id:{}", accountId);
							Toast.makeText(getActivity(), R.string.accountid_size, Toast.LENGTH_LONG).show();
							if (getProgressDialog().isShowing()) {
								getProgressDialog().cancel();
							}
						} else if (!newPassword.matches("[0-9A-Za-z\\_\\-]{6,20}")) {
							log.warn("account pwd: invalid format");
							Toast.makeText(getActivity(), R.string.pwd_size, Toast.LENGTH_LONG).show();
							if (getProgressDialog().isShowing()) {
								getProgressDialog().cancel();
							}
						} else {
							EditText newPasswordRepeatEdit = (EditText) getActivity().findViewById(R.id.npwd_edit2);

							// The repeat is compared exactly, without trimming, so an extra
							// trailing space in either field makes them differ.
							if (!newPassword.equals(newPasswordRepeatEdit.getEditableText().toString())) {
								Toast.makeText(getActivity(), R.string.pwd_not_the_same, Toast.LENGTH_LONG).show();
								if (getProgressDialog().isShowing()) {
									getProgressDialog().cancel();
								}
							} else {
								if (!getProgressDialog().isShowing()) {
									getProgressDialog().show();
								}
								AppUtils.getExecutor().execute(new Runnable() {
									@Override
									public final void run() {
										// editPassword runs on the executor thread; everything
										// that touches views is posted back through getHandler().
										final JsonObject data = AccountApi.editPassword(accountId, password, newPassword);
										getHandler().post(new Runnable() {
											@Override
											public final void run() {
												if (getProgressDialog().isShowing()) {
													getProgressDialog().cancel();
												}
												// saveCredentials is called for every reply, before
												// its code is inspected.
												saveCredentials(accountId, newPassword, data);	
												// A reply without a code is reported as a network
												// failure.
												if (!data.has("code")) {
													Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
												} else if (data.has("code") && data.get("code").getAsInt() == 1000) {

													Toast.makeText(getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
													
													openScreen(HomePage.class.getName());
													
												} else {
													if (!data.has("codeValue")) {
														Toast.makeText(getActivity(), R.string.unknown_fail, Toast.LENGTH_LONG).show();
													} else {
														Toast.makeText(getActivity(), AppUtils.lookupCodeString(data.get("codeValue").getAsString()) + "(" + data.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
													}
												}
											}
										});
									}
								});
							}
						}
					}
				}
			}
		}
	}
}
