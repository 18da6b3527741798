// Stand-in for Google Play Games services (not rebuilt here): real-time rooms matched inside this
// process. An auto-match create joins an open room of another player whose exclusive bit mask does
// not overlap, else opens one; invited players get an invitation "roomId:playerId" to join. When a
// room is full every member is told it is connected; messages go to the recipient's listener.
// Listeners are called on the main looper.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RealTimeMultiplayer {
	public static final int REAL_TIME_MESSAGE_FAILED = -1;

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	private final List<Room> rooms = new ArrayList<Room>();
	/** open invitation id -> its room */
	final Map<String, Room> invitations = new LinkedHashMap<String, Room>();
	private int nextRoom;
	private int nextToken;

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private Room find(String roomId) {
		for (Room room : rooms) {
			if (room.getRoomId().equals(roomId)) {
				return room;
			}
		}
		return null;
	}

	public synchronized void create(GoogleApiClient client, final RoomConfig config) {
		String player = Games.Players.getCurrentPlayerId(client);
		long mask = config.autoMatchCriteria == null ? 0 : config.autoMatchCriteria.getLong("exclusive_bit_mask");
		Room room = null;
		if (config.invitees.isEmpty() && config.autoMatchCriteria != null) {
			for (Room open : rooms) {
				if (room == null && !open.connected && open.autoMatchSlots > 0 && open.getParticipantId(player) == null
						&& (open.exclusiveMask & mask) == 0) {
					room = open;
					room.autoMatchSlots--;
				}
			}
		}
		if (room == null) {
			int slots = config.autoMatchCriteria == null ? 0 : config.autoMatchCriteria.getInt("max_automatch_players");
			room = new Room("room_" + (++nextRoom), 1 + config.invitees.size() + slots, slots);
			rooms.add(room);
			for (String invitee : config.invitees) {
				invitations.put(room.getRoomId() + ":" + invitee, room);
			}
		}
		room.exclusiveMask |= mask;
		room.add(player, config);
		final Room created = room;
		post(new Runnable() {
			@Override
			public void run() {
				config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, created);
			}
		});
		connectIfFull(room);
	}

	public synchronized void join(GoogleApiClient client, final RoomConfig config) {
		String player = Games.Players.getCurrentPlayerId(client);
		final Room room = config.invitationId != null && config.invitationId.endsWith(":" + player)
				? invitations.remove(config.invitationId) : null;
		if (room != null) {
			room.add(player, config);
		}
		post(new Runnable() {
			@Override
			public void run() {
				config.updateListener.onJoinedRoom(
						room == null ? GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID : GamesStatusCodes.STATUS_OK, room);
			}
		});
		if (room != null) {
			connectIfFull(room);
		}
	}

	private void connectIfFull(final Room room) {
		if (!room.isFull()) {
			return;
		}
		room.connected = true;
		for (final Map.Entry<String, RoomConfig> member : room.members().entrySet()) {
			final List<String> peers = room.getParticipantIds();
			peers.remove(member.getKey());
			post(new Runnable() {
				@Override
				public void run() {
					RoomConfig config = member.getValue();
					if (config.statusListener != null) {
						config.statusListener.onConnectedToRoom(room);
						config.statusListener.onPeersConnected(room, peers);
					}
					config.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
				}
			});
		}
	}

	public synchronized void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		String player = Games.Players.getCurrentPlayerId(client);
		final Room room = find(roomId);
		final String left = room == null ? null : room.remove(player);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onLeftRoom(left == null ? GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID
						: GamesStatusCodes.STATUS_OK, roomId);
			}
		});
		if (left == null) {
			return;
		}
		for (final RoomConfig config : room.members().values()) {
			if (config.statusListener != null) {
				post(new Runnable() {
					@Override
					public void run() {
						config.statusListener.onPeerLeft(room, Collections.singletonList(left));
						config.statusListener.onPeersDisconnected(room, Collections.singletonList(left));
					}
				});
			}
		}
		if (room.members().isEmpty()) {
			rooms.remove(room);
			invitations.values().removeAll(Collections.singleton(room));
		}
	}

	public synchronized int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
			byte[] messageData, String roomId, final String recipientParticipantId) {
		String player = Games.Players.getCurrentPlayerId(client);
		Room room = find(roomId);
		String sender = room == null || !room.connected ? null : room.getParticipantId(player);
		final RoomConfig to = sender == null ? null : room.configOf(recipientParticipantId);
		if (to == null || to.messageListener == null) {
			return REAL_TIME_MESSAGE_FAILED;
		}
		final int token = ++nextToken;
		final RealTimeMessage message = new RealTimeMessage(messageData.clone());
		post(new Runnable() {
			@Override
			public void run() {
				to.messageListener.onRealTimeMessageReceived(message);
				if (callback != null) {
					callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, token, recipientParticipantId);
				}
			}
		});
		return token;
	}

	/**
	 * This intent carries the stub's own action and extras, so only an activity of this app that
	 * handles that action can answer it; the real method returns an intent that opens the Google
	 * Play Games player picker.
	 */
	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent("games.standin.PICK_PLAYERS")
				.putExtra("player", Games.Players.getCurrentPlayerId(client)).putExtra("min_players", minPlayers)
				.putExtra("max_players", maxPlayers);
	}

	/**
	 * Like the picker, this intent names the stub's own action and extras, where the real method's
	 * intent opens the Google Play Games waiting room screen.
	 */
	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		return new Intent("games.standin.WAITING_ROOM")
				.putExtra("player", Games.Players.getCurrentPlayerId(client)).putExtra("roomId", room.getRoomId())
				.putExtra("minParticipantsToStart", minParticipantsToStart);
	}
}
