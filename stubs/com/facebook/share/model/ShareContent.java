// Stand-in for the Facebook SDK's ShareContent (not rebuilt here): content with the link it points to.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
	private final Uri contentUrl;

	ShareContent(Uri contentUrl) {
		this.contentUrl = contentUrl;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}
}
