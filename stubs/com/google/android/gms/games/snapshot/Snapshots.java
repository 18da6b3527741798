// Stand-in for Google Play Games services (not rebuilt here): the saved games screen.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public final class Snapshots {
	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton,
			boolean allowDelete, int maxSnapshots) {
		return new Intent("games.standin.SNAPSHOTS")
				.putExtra("player", Games.Players.getCurrentPlayerId(client)).putExtra("title", title)
				.putExtra("allowAdd", allowAddButton).putExtra("allowDelete", allowDelete)
				.putExtra("maxSnapshots", maxSnapshots);
	}
}
