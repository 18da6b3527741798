/*
 * Holds the state of one joined room: the local participant id, a ready flag and the choice of
 * host. GoogleRealTimeRoom creates it once the waiting room returns RESULT_OK, marks it ready, and
 * clears readiness when the room is left.
 */
package com.fendedex.model;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RoomSession implements ConnectSession {

	private static final Logger logger = LoggerFactory
			.getLogger(RoomSession.class);

	private Room room;
	private GoogleApiClient apiClient;
	private GoogleRealTimeRoom owner;
	private String myParticipantId;
	private boolean ready = false;
	private Boolean hostOverride;

	public RoomSession(Room room, GoogleApiClient apiClient,
			GoogleRealTimeRoom owner, Boolean hostOverride) {
		this.room = room;
		this.apiClient = apiClient;
		this.myParticipantId = room.getParticipantId(Games.Players
				.getCurrentPlayerId(apiClient));
		this.owner = owner;
		this.hostOverride = hostOverride;

	}

	/**
	 * Marking it not ready also drops the host override, so isHost then falls back to the
	 * participant-id rule.
	 */
	public final void setReady(boolean ready) {
		if (!ready) {
			hostOverride = null;
		}
		this.ready = ready;
	}

	/**
	 * With no override, the host is the participant whose id sorts first as a string: ids {p_2,
	 * p_1} make p_1 host. Every client sees the same id list, so all of them pick the same host.
	 */
	@Override
	public final boolean isHost() {
		if (hostOverride != null) {
			logger.warn("isHost is {}", hostOverride);
			return this.hostOverride;
		}
		Set<String> idSet = new TreeSet<String>(this.room.getParticipantIds());
		logger.warn("idSet is {}", idSet);
		if (idSet.size() == 0) {
			return false;
		} else {
			String mainParticipantId = idSet.iterator().next();
			logger.warn("host id:{} {}", mainParticipantId, myParticipantId);
			return mainParticipantId.equals(myParticipantId);
		}
	}

	@Override
	public final boolean isReady() {
		return this.ready;
	}

	/**
	 * Sends on a new thread, one reliable message to each participant other than this one. Because
	 * the result callback is null, delivery outcomes are not observed.
	 */
	@Override
	public final void broadcast(final byte[] message) {
		Runnable runnable = new Runnable() {

			@Override
			public final void run() {
				for (Participant p : room.getParticipants()) {
					if (!p.getParticipantId().equals(myParticipantId)) {

						Games.RealTimeMultiplayer.sendReliableMessage(
								apiClient, null, message,
								room.getRoomId(), p.getParticipantId());
					}
				}

			}
		};
		new Thread(runnable).start();

	}

	@Override
	public final void leave() {
		Games.RealTimeMultiplayer.leave(apiClient, this.owner,
				this.room.getRoomId());
	}

}
