/*
 * Pairs share content with an optional result callback. callback(boolean) forwards the outcome
 * only when a callback was given, so creating one with null makes the report a no-op.
 */
package com.fendedex.model;

import com.facebook.share.model.ShareContent;

/**
 * What AppUtils.doShare shares, and who hears how it went.
 */
public class ShareContentRef {

	public interface ShareResultCallback {
		void callback(boolean result);
	}

	private final ShareContent content;
	private final ShareResultCallback callback;

	private ShareContentRef(ShareContent content, ShareResultCallback callback) {
		this.content = content;
		this.callback = callback;
	}

	/**
	 * The constructor is private, so this is the only way to build one.
	 */
	public static ShareContentRef create(ShareContent content, ShareResultCallback callback) {
		return new ShareContentRef(content, callback);
	}

	public ShareContent getContent() {
		return content;
	}

	public ShareResultCallback getCallback() {
		return callback;
	}

	public void callback(boolean result) {
		if (callback != null) {
			callback.callback(result);
		}
	}
}
