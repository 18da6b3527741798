// Stand-in for Google Play Games services (not rebuilt here): how to make or join a room, and
// who hears of it.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
	final RoomUpdateListener updateListener;
	RealTimeMessageReceivedListener messageListener;
	RoomStatusUpdateListener statusListener;
	Bundle autoMatchCriteria;
	String invitationId;
	final ArrayList<String> invitees = new ArrayList<String>();

	private RoomConfig(RoomUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
			long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static final class Builder {
		private final RoomConfig config;

		private Builder(RoomUpdateListener listener) {
			config = new RoomConfig(listener);
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			config.messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			config.statusListener = listener;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			config.autoMatchCriteria = criteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			config.invitationId = invitationId;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			config.invitees.addAll(playerIds);
			return this;
		}

		/**
		 * build returns the builder's one config, so setters called afterwards change a config
		 * already built; the real builder makes a new RoomConfig on each build.
		 */
		public RoomConfig build() {
			return config;
		}
	}
}
