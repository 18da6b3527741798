/*
 * An immutable value built only through create, holding an app link URL, a preview image URL and
 * an optional Boolean callback; callback(result) passes the outcome on.
 */
package com.fendedex.model;

/**
 * The app link and preview image AppUtils.doAppInvites invites with, and who hears how it went.
 */
public class AppInviteRef {

	private final String appLinkUrl;
	private final String previewImageUrl;
	private final ArgCallback<Boolean> callback;

	private AppInviteRef(String appLinkUrl, String previewImageUrl, ArgCallback<Boolean> callback) {
		this.appLinkUrl = appLinkUrl;
		this.previewImageUrl = previewImageUrl;
		this.callback = callback;
	}

	public static AppInviteRef create(String appLinkUrl, String previewImageUrl, ArgCallback<Boolean> callback) {
		return new AppInviteRef(appLinkUrl, previewImageUrl, callback);
	}

	public String getAppLinkUrl() {
		return appLinkUrl;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public ArgCallback<Boolean> getCallback() {
		return callback;
	}

	/**
	 * With no callback given, reporting does nothing, so a reference can be made without a
	 * listener.
	 */
	public void callback(boolean result) {
		if (callback != null) {
			callback.callback(result);
		}
	}
}
