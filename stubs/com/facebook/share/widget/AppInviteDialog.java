// Stand-in for the Facebook SDK's AppInviteDialog (not rebuilt here): it shows the invite on a
// screen started for a result, which tells what the user did (RESULT_OK sent, anything else
// cancelled). An invite without an app link fails at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static final int REQUEST_CODE = 0xFB03;
	private final Activity activity;
	private FacebookCallback<Result> callback;

	public static final class Result {
		private Result() {
		}
	}

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		this.callback = callback;
		callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Result());
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(AppInviteContent content) {
		if (content.getApplinkUrl() == null || content.getApplinkUrl().isEmpty()) {
			callback.onError(new FacebookException("an invite needs an app link"));
			return;
		}
		Intent intent = new Intent("com.facebook.APP_INVITE").putExtra("applink_url", content.getApplinkUrl())
		        .putExtra("preview_image_url", content.getPreviewImageUrl());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
