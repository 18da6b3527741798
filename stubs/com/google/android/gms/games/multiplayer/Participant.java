// Stand-in for Google Play Games services (not rebuilt here): one player's place in a room.
package com.google.android.gms.games.multiplayer;

public final class Participant {
	private final String participantId;

	public Participant(String participantId) {
		this.participantId = participantId;
	}

	public String getParticipantId() {
		return participantId;
	}

	@Override
	public String toString() {
		return participantId;
	}
}
