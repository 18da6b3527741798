// Stand-in for Google Play Games services (not rebuilt here): the signed-in player, whose id is
// derived from the client's device account.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Players {
	public String getCurrentPlayerId(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		byte[] name = ("games:" + client.getAccountName()).getBytes(StandardCharsets.UTF_8);
		return Long.toUnsignedString(UUID.nameUUIDFromBytes(name).getMostSignificantBits());
	}
}
