// Stand-in for Google Play services' ads (AdMob, not rebuilt here): a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {
	/** The error code for a request that cannot be served (no ad unit id). */
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
