// Stand-in for Google+ (not rebuilt here): the signed-in account's name (the device account).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {
	public String getAccountName(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return client.getAccountName();
	}
}
