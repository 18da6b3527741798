// Stand-in for the Facebook SDK's ShareLinkContent (not rebuilt here): a link to share, with its
// title and description; only its builder is called here.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	private ShareLinkContent(Uri contentUrl) {
		super(contentUrl);
	}

	public static class Builder {
		private String title;
		private String description;
		private Uri contentUrl;

		public Builder setContentTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}
	}
}
