/*
 * Runs a Facebook login and, when it succeeds, reads the user's profile and asks the account
 * server to bind that Facebook id and name to the current unid. Control goes from the login
 * callback to a Graph request, then to the shared executor for the blocking server call. It then
 * returns to the UI thread in answer(), which every outcome ends in.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
 * Started by AppUtils.connectSocialFacebook: logs in to Facebook, binds the Facebook id and name to
 * the unid, loads the friends through AppUtils.getFriendsCallback(), answers
 * AppUtils.getSignInCallback() with the outcome and finishes.
 */
public class FacebookSocialConnectActivity extends Activity {

	static final Logger logger = LoggerFactory.getLogger(FacebookSocialConnectActivity.class);

	private FacebookCalls facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebook = new FacebookCalls(getApplicationContext());
		// Cancel and error skip the profile step and report false at once.
		facebook.login(this, Arrays.asList("public_profile", "user_friends"), new FacebookCalls.LoginCallback() {
			@Override
			public void onSuccess(Object result) {
				bind(AccessToken.getCurrentAccessToken());
			}

			@Override
			public void onCancel() {
				logger.info("facebook connect cancel");
				answer(false);
			}

			@Override
			public void onError(FacebookException exception) {
				logger.warn("Exception", exception);
				answer(false);
			}
		});
	}

	private void bind(final AccessToken token) {
		GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(final JSONObject object, GraphResponse response) {
				// A null profile means the Graph request failed, so the bind is never attempted.
				if (object == null) {
					logger.warn("facebook load me fail:{}", response);
					answer(false);
					return;
				}
				// The bind is a blocking server call, so it runs on the shared executor and not
				// inside the Graph callback.
				AppUtils.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						JsonObject json = AccountApi.bindThirdParty(AppUtils.getUnid(), PlatformType.FACEBOOK.getCode(),
						        token.getUserId(), object.optString("name"), false);
						logger.info("facebook bind:{}", json);
						// Only a reply code of 1000 counts as bound; a null reply or one without a
						// code gives false, and the friends request is sent only when bound.
						boolean bound = json != null && json.has("code") && json.get("code").getAsInt() == 1000;
						if (bound) {
							GraphRequest.newMyFriendsRequest(token, AppUtils.getFriendsCallback()).executeAsync();
						}
						answer(bound);
					}
				});
			}
		}).executeAsync();
	}

	private void answer(final boolean result) {
		// Posted to the UI thread because answer() is reached from the executor as well as from
		// SDK callbacks; finish() runs whether or not a sign-in callback is registered.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArgCallback<Boolean> callback = AppUtils.getSignInCallback();
				if (callback != null) {
					callback.callback(result);
				}
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login's result arrives at this activity, so it must be forwarded for the login
		// callback to fire.
		facebook.onActivityResult(requestCode, resultCode, data);
	}
}
