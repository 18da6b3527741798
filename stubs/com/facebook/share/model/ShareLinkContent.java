// Stand-in for the Facebook SDK's ShareLinkContent (not rebuilt here): only its builder is called
// here (the glue builds a link content and shares the photo content instead).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	public static class Builder {
		public Builder setContentTitle(String title) {
			return this;
		}

		public Builder setContentDescription(String description) {
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			return this;
		}
	}
}
