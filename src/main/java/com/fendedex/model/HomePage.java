/*
 * Drives the sign-in page, where each button starts one way in. Each login path runs its server
 * call on the shared executor and then posts a LoginResultTask with the reply to the handler.
 * Password sign-in also passes the reply to saveCredentials before posting. setupViews fills the
 * fields from the stored account id and password, and Facebook login adds a Graph profile request
 * before its server call.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The first account page: sign in with account id and password, guest play, Facebook login, and
 * the ways to the register and settings pages. The kept account id and password fill the fields,
 * and with auto-login on they sign in at once.
 */
class HomePage extends BaseScreen {

	private static final Logger logger = LoggerFactory.getLogger(HomePage.class);

	/**
	 * Created on the first Facebook login and kept so the activity result can reach it.
	 */
	private FacebookCalls facebook;

	public HomePage(Activity activity, ProgressDialog progressDialog, Handler handler) {
		super(R.layout.fendedex_home, activity, progressDialog, handler);
	}

	@Override
	public final void setupViews() {
		super.setupViews();
		int[] btnIds = {R.id.login_btn, R.id.register_btn, R.id.guest_btn, R.id.facebook_btn, R.id.setting_btn};
		for (int id : btnIds) {
			bindClick(id);
		}
		final String accountId = AppUtils.getPref("accountid", "");
		final String password = AppUtils.getPref("password", "");
		((EditText) getActivity().findViewById(R.id.user_edit)).setText(accountId);
		((EditText) getActivity().findViewById(R.id.password_edit)).setText(password);
		// Auto-login needs the flag set to "1" and both stored values non-empty; otherwise the
		// fields are only filled in.
		if ("1".equals(AppUtils.getPref("AUTO_LOGIN_STATUS", "0")) && StringUtil.isNotEmpty(accountId)
				&& StringUtil.isNotEmpty(password)) {
			logger.info("auto login:{}", accountId);
			signIn(accountId, password);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.register_btn) {
			openScreen(RegisterScreen.class.getName());
		} else if (view.getId() == R.id.setting_btn) {
			openScreen(SettingScreen.class.getName());
		} else if (view.getId() == R.id.guest_btn) {
			// The guest id is kept as AppUtils.guestLogin keeps it.
			String value = AppUtils.getPref("guest_login", "");
			// The first guest login creates a device id and stores it, so each later guest login
			// sends the same id.
			if ("".equals(value)) {
				value = AppUtils.buildDeviceId();
			}
			AppUtils.putPref("guest_login", value);
			final String deviceId = value;
			showProgress();
			AppUtils.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// The reply is posted so LoginResultTask runs on the handler's thread; guest
					// and Facebook logins pass 0 where password sign-in passes 1.
					getHandler().post(new LoginResultTask(AccountApi.anonymousLogin(deviceId), 0));
				}
			});
		} else if (view.getId() == R.id.facebook_btn) {
			facebookLogin();
		} else if (view.getId() == R.id.login_btn) {
			final String accountId = ((EditText) getActivity().findViewById(R.id.user_edit)).getEditableText().toString();
			final String password = ((EditText) getActivity().findViewById(R.id.password_edit)).getEditableText().toString();
			if (!StringUtil.isNotEmpty(accountId) || !StringUtil.isNotEmpty(password)) {
				Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
				logger.warn("account id:{}", accountId);
			} else {
				signIn(accountId, password);
			}
		}
	}

	private void showProgress() {
		if (!getProgressDialog().isShowing()) {
			getProgressDialog().show();
		}
	}

	/**
	 * Shared by the login button and by auto-login.
	 */
	private void signIn(final String accountId, final String password) {
		showProgress();
		AppUtils.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final JsonObject result = AccountApi.signIn(accountId, password);
				// Runs on the executor thread with the raw reply, before the result reaches the
				// UI.
				saveCredentials(accountId, password, result);
				getHandler().post(new LoginResultTask(result, 1));
			}
		});
	}

	private void facebookLogin() {
		if (facebook == null) {
			facebook = new FacebookCalls(getActivity().getApplicationContext());
		}
		facebook.login(getActivity(), Arrays.asList("email", "public_profile", "user_friends"), new FacebookCalls.LoginCallback() {
			@Override
			public void onSuccess(Object result) {
				final AccessToken token = AccessToken.getCurrentAccessToken();
				// Shown only once the Facebook login itself has succeeded, and left up through the
				// profile request and the server call.
				showProgress();
				// The name comes from the Facebook profile; the server keeps it with the id.
				GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(final JSONObject object, GraphResponse response) {
						// A failed profile request does not stop the login; the server just gets
						// an empty name.
						final String name = object == null ? "" : object.optString("name");
						AppUtils.getExecutor().execute(new Runnable() {
							@Override
							public void run() {
								// Sends the Facebook user id, the name and the access token string
								// for the server-side sign-in.
								final JsonObject json = AccountApi.facebookSignIn(token.getUserId(), name, token.getToken());
								getHandler().post(new LoginResultTask(json, 0));
							}
						});
					}
				}).executeAsync();
			}

			@Override
			public void onCancel() {
				// A cancelled login shows nothing and leaves the page as it is.
				logger.info("facebook login cancel");
			}

			@Override
			public void onError(FacebookException exception) {
				logger.warn("Exception", exception);
				Toast.makeText(getActivity(), R.string.CODE_LOGIN_FAIL, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before any Facebook login there is nothing to forward to.
		if (facebook != null) {
			facebook.onActivityResult(requestCode, resultCode, data);
		}
	}
}
