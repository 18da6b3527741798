// Stand-in for Google Play Games services (not rebuilt here): hears of invitations coming and going.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
