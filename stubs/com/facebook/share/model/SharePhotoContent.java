// Stand-in for the Facebook SDK's SharePhotoContent (not rebuilt here): photos to share, with a link.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * getPhotos returns a mutable list, where the SDK's is unmodifiable; setPhotos(null) throws here,
 * while the SDK's only clears the photos.
 */
public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(Uri contentUrl, List<SharePhoto> photos) {
		super(contentUrl);
		this.photos = photos;
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	public static class Builder {
		private Uri contentUrl;
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setPhotos(List<SharePhoto> photos) {
			this.photos.clear();
			this.photos.addAll(photos);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(contentUrl, new ArrayList<SharePhoto>(photos));
		}
	}
}
