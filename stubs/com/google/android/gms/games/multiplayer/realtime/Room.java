// Stand-in for Google Play Games services (not rebuilt here): a real-time room of this process.
// Participant ids are "p_1", "p_2"... in joining order; every member's client shares this object.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Room {
	private final String roomId;
	final int capacity;
	int autoMatchSlots;
	long exclusiveMask;
	boolean connected;
	private int joined;
	/** player id -> participant id, and participant id -> that member's config */
	private final Map<String, String> players = new LinkedHashMap<String, String>();
	private final Map<String, RoomConfig> configs = new LinkedHashMap<String, RoomConfig>();

	Room(String roomId, int capacity, int autoMatchSlots) {
		this.roomId = roomId;
		this.capacity = capacity;
		this.autoMatchSlots = autoMatchSlots;
	}

	synchronized String add(String playerId, RoomConfig config) {
		String participantId = "p_" + (++joined);
		players.put(playerId, participantId);
		configs.put(participantId, config);
		return participantId;
	}

	synchronized String remove(String playerId) {
		String participantId = players.remove(playerId);
		configs.remove(participantId);
		return participantId;
	}

	synchronized RoomConfig configOf(String participantId) {
		return configs.get(participantId);
	}

	synchronized Map<String, RoomConfig> members() {
		return new LinkedHashMap<String, RoomConfig>(configs);
	}

	synchronized boolean isFull() {
		return players.size() >= capacity;
	}

	public String getRoomId() {
		return roomId;
	}

	public synchronized String getParticipantId(String playerId) {
		return players.get(playerId);
	}

	public synchronized ArrayList<String> getParticipantIds() {
		return new ArrayList<String>(configs.keySet());
	}

	/**
	 * Each Participant built here carries only its participant id, while a real Participant also
	 * gives the player's display name and player details.
	 */
	public synchronized ArrayList<Participant> getParticipants() {
		ArrayList<Participant> list = new ArrayList<Participant>();
		for (String participantId : configs.keySet()) {
			list.add(new Participant(participantId));
		}
		return list;
	}

	@Override
	public synchronized String toString() {
		return "Room{" + roomId + ", " + configs.keySet() + (connected ? ", connected}" : "}");
	}
}
