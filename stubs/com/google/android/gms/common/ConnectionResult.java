// Stand-in for Google Play services (not rebuilt here): why a GoogleApiClient did not connect.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	/** No sign-in screen is served here, so no failure has a resolution. */
	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution for " + errorCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{" + errorCode + "}";
	}
}
