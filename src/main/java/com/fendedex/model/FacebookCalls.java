/*
 * Every call registers its Facebook callback on one shared CallbackManager, turning success,
 * cancel and error into the SDK's own callbacks. Results arrive only after the hosting activity
 * passes its results to onActivityResult here. The constructor initializes the Facebook SDK, so an
 * instance must exist before any call. Login passes the raw LoginResult on, while share and
 * invites reduce their outcome to a boolean.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SDK's Facebook calls: login, share and app invites. Each one answers its callback once; the
 * activity they run in hands its activity results on through onActivityResult.
 */
public class FacebookCalls {

	static final Logger logger = LoggerFactory.getLogger(FacebookCalls.class);

	public interface LoginCallback {
		void onSuccess(Object result);

		void onCancel();

		void onError(FacebookException exception);
	}

	public interface ShareCallback {
		void status(boolean success);
	}

	public interface AppInviteCallback {
		void status(boolean success);
	}

	/**
	 * Shared by login, share and invites; it routes each activity result to the Facebook callback
	 * registered for its request.
	 */
	private final CallbackManager callbackManager = CallbackManager.Factory.create();

	public FacebookCalls(Context context) {
		FacebookSdk.sdkInitialize(context);
	}

	public void login(Activity activity, List<String> permissions, final LoginCallback callback) {
		// Registered before the login starts, so the answer has a handler when it comes back
		// through onActivityResult.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				logger.info("facebook login:{}", result.getAccessToken());
				callback.onSuccess(result);
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				callback.onError(error);
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}

	public void share(Activity activity, ShareContent content, final ShareCallback callback) {
		ShareDialog dialog = new ShareDialog(activity);
		dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				logger.info("facebook share post:{}", result.getPostId());
				callback.status(true);
			}

			@Override
			public void onCancel() {
				// Cancel and error both become false, so a share caller cannot tell them apart.
				callback.status(false);
			}

			@Override
			public void onError(FacebookException error) {
				logger.warn("Exception", error);
				callback.status(false);
			}
		});
		dialog.show(content);
	}

	public void appInvites(Activity activity, String appLinkUrl, String previewImageUrl, final AppInviteCallback callback) {
		// The invite content is built from the two URLs only; the AppInviteDialog shows it.
		AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl)
		        .setPreviewImageUrl(previewImageUrl).build();
		AppInviteDialog dialog = new AppInviteDialog(activity);
		dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				callback.status(true);
			}

			@Override
			public void onCancel() {
				callback.status(false);
			}

			@Override
			public void onError(FacebookException error) {
				logger.warn("Exception", error);
				callback.status(false);
			}
		});
		dialog.show(content);
	}

	/**
	 * Must be called from the hosting activity's onActivityResult; otherwise no login, share or
	 * invite callback ever fires.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
