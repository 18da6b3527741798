// Stand-in for Google Play services' ads (AdMob, not rebuilt here): a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
