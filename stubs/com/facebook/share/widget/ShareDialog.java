// Stand-in for the Facebook SDK's ShareDialog (not rebuilt here): it shows the content on a share
// screen started for a result, which tells what the user did (RESULT_OK shared, with the post id
// in the extra "post_id"; anything else cancelled). A photo file that does not exist fails at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.ArrayList;

public class ShareDialog {
	public static final int REQUEST_CODE = 0xFB02;
	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
		callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(ShareContent content) {
		Intent intent = new Intent("com.facebook.SHARE");
		if (content.getContentUrl() != null) {
			intent.putExtra("link", content.getContentUrl().toString());
		}
		if (content instanceof SharePhotoContent) {
			ArrayList<String> photos = new ArrayList<String>();
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				Uri uri = photo.getImageUrl();
				if (uri == null || ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile())) {
					callback.onError(new FacebookException("photo not found: " + uri));
					return;
				}
				photos.add(uri.toString());
			}
			intent.putStringArrayListExtra("photos", photos);
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
