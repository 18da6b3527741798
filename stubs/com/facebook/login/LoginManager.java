// Stand-in for the Facebook SDK's LoginManager (not rebuilt here): login starts a screen for a
// result, where the user agrees (RESULT_OK) or cancels; the user signed in is the one the device
// setting (System property) facebook.user.id names, and with none the login fails.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
	public static final int REQUEST_CODE = 0xFB01;
	private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
					return;
				}
				String userId = System.getProperty("facebook.user.id");
				if (userId == null || userId.isEmpty()) {
					callback.onError(new FacebookException("no Facebook user on this device"));
					return;
				}
				AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, System.currentTimeMillis() + TOKEN_LIFETIME);
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
