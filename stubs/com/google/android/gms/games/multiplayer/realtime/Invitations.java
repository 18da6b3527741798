// Stand-in for Google Play Games services (not rebuilt here): the invitation inbox screen. Its
// intent lists the current player's open invitations ("invitations"); the screen hands the chosen
// one back as the "invitation" extra.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.ArrayList;

public final class Invitations {
	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		String player = Games.Players.getCurrentPlayerId(client);
		ArrayList<Invitation> list = new ArrayList<Invitation>();
		synchronized (Games.RealTimeMultiplayer) {
			for (String invitationId : Games.RealTimeMultiplayer.invitations.keySet()) {
				if (invitationId.endsWith(":" + player)) {
					list.add(new Invitation(invitationId));
				}
			}
		}
		return new Intent("games.standin.INVITATIONS").putParcelableArrayListExtra("invitations",
				list);
	}
}
