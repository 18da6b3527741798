/*
 * Sets up a real-time multiplayer room on an already connected GoogleApiClient and exposes the
 * result as a RoomSession. connect stores the activity, callback and client, registers this object
 * with AppUtils under requestId, and shows a RoomChoiceDialog whose buttons lead to a quick
 * auto-match, the select-opponents screen or the invitation inbox. Those screens come back through
 * onActivityResult, which creates or joins a room; onRoomCreated and onJoinedRoom then open the
 * waiting room, and its result builds the session and reports true. The other paths report false
 * through the ClientConnCallback, and the keep-screen-on flag set on create or join is cleared on
 * most exits.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fendedex.sdk.r.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GoogleRealTimeRoom extends AdLifecycleHelper implements
		ConnectController, RealTimeMessageReceivedListener,
		RoomStatusUpdateListener, RoomUpdateListener {

	/**
	 * Cannot be dismissed with back or an outside touch, so the user must press one of its four
	 * views. right_text reports false; each of the others starts the matching choice, reconnecting
	 * first through the shared GoogleCalls if the client has dropped. The dialog cancels itself
	 * after every click.
	 */
	final class RoomChoiceDialog extends Dialog implements View.OnClickListener {

		public RoomChoiceDialog(Context ctx) {
			super(ctx, R.style.dialogTheme);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			setContentView(R.layout.fendedex_google_rt);
			int[] ids = { R.id.fendedex_sqg, R.id.fendedex_iselect,
					R.id.fendedex_inbox, R.id.right_text };
			for (int id : ids) {
				findViewById(id).setOnClickListener(this);
			}
		}

		@Override
		public final void onClick(final View v) {
			if (v.getId() == R.id.right_text) {
				clientCallback.connectCallback(false);
			} else {

				if (!apiClient.isConnected()) {

					// This replaces the account callback stored in GoogleCalls and clears its
					// friends callback. The lambda tests apiClient itself rather than the account
					// it is given; if GoogleCalls gets no current person it posts nothing, and
					// this code never runs.
					AppUtils.getGoogleCalls().startConnect(activity,
							new GoogleCalls.GoogleAccountCallback() {

								@Override
								public void postGoogleAccount(
										final GoogleCalls.GoogleAccount account) {
									if (apiClient.isConnected()) {
										startRoomChoice(v.getId());
									} else {
										clientCallback
												.connectCallback(false);
									}
								}
							}, null);
				} else {
					startRoomChoice(v.getId());
				}
			}
			cancel();

		}

		/**
		 * cancel, dismiss and show log any exception from the window instead of passing it on.
		 */
		@Override
		public final void cancel() {
			try {
				super.cancel();
			} catch (Exception e) {
				logger.warn("Exception", e);
			}
		}

		@Override
		public final void dismiss() {

			try {
				super.dismiss();
			} catch (Exception e) {
				logger.warn("Exception", e);
			}

		}

		@Override
		public final void show() {
			try {
				super.show();
			} catch (Exception e) {
				logger.warn("Exception", e);
			}
		}

	}

	private static final Logger logger = LoggerFactory
			.getLogger(GoogleRealTimeRoom.class);
	private Activity activity;
	private GoogleApiClient apiClient;
	/**
	 * Key under which connect registers this object with AppUtils; it is registered only once.
	 */
	private int requestId = 400;
	private RoomSession session;
	private ClientConnCallback clientCallback;
	private ProgressDialog progressDialog;
	/**
	 * Latest room from the create, join or connect callbacks; the waiting-room result and every
	 * leave call read it.
	 */
	private Room room;
	/**
	 * null for auto-match, true when this player picked opponents, false when accepting from the
	 * inbox; it is handed to RoomSession as the host override.
	 */
	private Boolean hostFlag = false;

	/**
	 * Shows a progress dialog that cannot be cancelled, then branches on the clicked view id.
	 * Quick game creates a room at once with auto-match criteria of exactly one opponent (min 1,
	 * max 1, exclusive bitmask 0) and keeps the screen on. The other two launch screens whose
	 * results return under 10000 and 10001.
	 */
	private void startRoomChoice(final int opt) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading_status));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		if (opt == R.id.fendedex_sqg) {
			hostFlag = null;
			Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1,
					0);
			RoomConfig.Builder roomConfigBuilder = createRoomConfigBuilder();
			roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			RoomConfig roomConfig = roomConfigBuilder.build();
			Games.RealTimeMultiplayer.create(apiClient, roomConfig);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (opt == R.id.fendedex_iselect) {
			hostFlag = true;
			Intent intent = Games.RealTimeMultiplayer
					.getSelectOpponentsIntent(apiClient, 1, 1);
			activity.startActivityForResult(intent, 10000);
		} else if (opt == R.id.fendedex_inbox) {

			hostFlag = false;
			logger.info("startInvitationInbox(){}", apiClient.isConnected());
			Intent intent = Games.Invitations.getInvitationInboxIntent(apiClient);
			activity.startActivityForResult(intent, 10001);
		}

	}

	/**
	 * client[0] must be a GoogleApiClient; any further arguments are ignored, and an empty array
	 * throws. A client that is not connected gets false at once, and no dialog is shown.
	 */
	@Override
	public final void connect(final Activity activity,
			final ClientConnCallback ccb, Object... client) {
		this.activity = activity;
		this.clientCallback = ccb;
		this.apiClient = (GoogleApiClient) client[0];

		if (!apiClient.isConnected()) {
			logger.warn("client is not connect!");
			ccb.connectCallback(false);
		} else {
			if (!AppUtils.hasAdCallback(requestId)) {
				AppUtils.registerAdCallback(requestId, this);
			}

			new RoomChoiceDialog(activity).show();
		}
	}

	@Override
	public final ConnectSession getSession() {
		return this.session;
	}

	/**
	 * Every room config sends room updates, messages and status changes back to this object, so
	 * the listener methods below receive them.
	 */
	private RoomConfig.Builder createRoomConfigBuilder() {
		return RoomConfig.builder(this)
				.setMessageReceivedListener(this)
				.setRoomStatusUpdateListener(this);
	}

	@Override
	public void onConnectedToRoom(final Room room) {
		logger.info("onConnectedToRoom({})", room);
		this.room = room;
	}

	@Override
	public void onDisconnectedFromRoom(final Room room) {
		// Leaves using the room stored by onRoomCreated, onJoinedRoom, onConnectedToRoom or onRoomConnected, not the parameter.
		Games.RealTimeMultiplayer.leave(apiClient, this, this.room.getRoomId());
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onP2PConnected(final String participantId) {
		logger.info("onP2PConnected({})", participantId);
	}

	@Override
	public void onP2PDisconnected(final String participantId) {
		logger.info("onP2PDisconnected({})", participantId);
	}

	@Override
	public void onPeerDeclined(final Room room, final List<String> peerIds) {

	}

	@Override
	public void onPeerInvitedToRoom(final Room room, final List<String> peerIds) {
		logger.info("onPeerInvitedToRoom({},{})", room, peerIds);

	}

	@Override
	public void onPeerJoined(final Room room, final List<String> peerIds) {
		logger.info("onPeerJoined({},{})", room, peerIds);
	}

	@Override
	public void onPeerLeft(final Room room, final List<String> peerIds) {
		logger.info("onPeerLeft({},{})", room, peerIds);
	}

	@Override
	public void onPeersConnected(final Room room, final List<String> peerIds) {
		logger.info("onPeersConnected({},{})", room, peerIds);
	}

	@Override
	public void onPeersDisconnected(final Room room, final List<String> peerIds) {
		logger.info("onPeersDisconnected({},{})", room, peerIds);
	}

	@Override
	public void onRoomAutoMatching(final Room room) {
		logger.info("onRoomAutoMatching({})", room);
	}

	@Override
	public void onRoomConnecting(final Room room) {
		logger.info("onRoomConnecting({})", room);
	}

	/**
	 * Hands the raw bytes straight to the callback stored by connect.
	 */
	@Override
	public void onRealTimeMessageReceived(final RealTimeMessage realTimeMessage) {
		this.clientCallback.readCallback(realTimeMessage.getMessageData());
	}

	/**
	 * On failure the progress dialog is cancelled and false reported; on success the room is
	 * stored before the waiting room opens, because the 10002 result and leave depend on it.
	 */
	@Override
	public void onJoinedRoom(final int statusCode, final Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			progressDialog.cancel();
			this.clientCallback.connectCallback(false);
		} else {
			this.room = room;
			Intent waitingRoom = Games.RealTimeMultiplayer
					.getWaitingRoomIntent(apiClient, room,
							Integer.MAX_VALUE);
			activity.startActivityForResult(waitingRoom, 10002);
		}

	}

	/**
	 * Runs after any leave, including one from RoomSession; clearing readiness also drops the host
	 * override, and false is reported.
	 */
	@Override
	public void onLeftRoom(final int statusCode, final String roomId) {
		if (session != null) {
			session.setReady(false);
		}
		this.clientCallback.connectCallback(false);
	}

	/**
	 * A failure reports false and clears keep-screen-on, but the room is stored in either case.
	 */
	@Override
	public void onRoomConnected(final int statusCode, final Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			this.clientCallback.connectCallback(false);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		this.room = room;

	}

	/**
	 * Same handling as onJoinedRoom, for a room this player created.
	 */
	@Override
	public void onRoomCreated(final int statusCode, final Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			progressDialog.cancel();
			this.clientCallback.connectCallback(false);
		} else {
			this.room = room;
			Intent waitingRoom = Games.RealTimeMultiplayer
					.getWaitingRoomIntent(apiClient, room,
							Integer.MAX_VALUE);
			activity.startActivityForResult(waitingRoom, 10002);
		}

	}

	@Override
	public final void onActivityResult(final Activity activity,
			final int requestCode, final int responseCode, final Intent intent) {
		// An inbox cancel reports false; an accepted invitation is joined by its id, with the
		// result arriving in onJoinedRoom.
		if (requestCode == 10001) {
			// Returning from the invitation inbox

			if (responseCode != Activity.RESULT_OK) {
				// user canceled
				progressDialog.cancel();
				this.clientCallback.connectCallback(false);
				return;
			} else {
				Bundle invitationExtras = intent.getExtras();

				Invitation invitation = invitationExtras
						.getParcelable("invitation");

				// accept invitation
				RoomConfig roomConfig = createRoomConfigBuilder()
						.setInvitationIdToAccept(invitation.getInvitationId())
						.build();
				Games.RealTimeMultiplayer.join(apiClient, roomConfig);
				activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			}

		} else if (requestCode == 10000) {
			// Returning from the 'Select players' dialog
			if (responseCode != Activity.RESULT_OK) {
				// user canceled
				progressDialog.cancel();
				this.clientCallback.connectCallback(false);
				return;
			} else {
				// Reads the players and auto-match extras that the select-opponents screen
				// returns.
				ArrayList<String> invitees = intent
						.getStringArrayListExtra("players");

				int minAutoMatchPlayers = intent.getIntExtra(
						"min_automatch_players",
						0);
				int maxAutoMatchPlayers = intent.getIntExtra(
						"max_automatch_players",
						0);

				Bundle autoMatchCriteria = null;
				// Auto-match criteria are added only for a positive minimum: min 1 and max 2 give
				// criteria (1, 2, 0), while min 0 invites only the chosen players.
				if (minAutoMatchPlayers > 0) {
					autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
							minAutoMatchPlayers, maxAutoMatchPlayers, 0);
				}
				// create a room with the selected players
				RoomConfig.Builder roomConfigBuilder = createRoomConfigBuilder();
				roomConfigBuilder.addPlayersToInvite(invitees);
				if (autoMatchCriteria != null) {
					roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
				}
				RoomConfig roomConfig = roomConfigBuilder.build();
				Games.RealTimeMultiplayer.create(apiClient, roomConfig);
				activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			}

		} else if (requestCode == 10002) {

			// The progress dialog is cancelled first, on every waiting-room outcome.
			progressDialog.cancel();
			// RESULT_OK builds the session from the stored room and hostFlag, marks it ready and
			// reports true.
			if (responseCode == Activity.RESULT_OK) {
				session = new RoomSession(room, this.apiClient, this, hostFlag);
				session.setReady(true);
				this.clientCallback.connectCallback(true);
			} else if (responseCode == Activity.RESULT_CANCELED) {
				this.clientCallback.connectCallback(false);
				logger.info("leave {}", room);
				Games.RealTimeMultiplayer.leave(apiClient, this,
						room.getRoomId());
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else if (responseCode == 10005) {
				this.clientCallback.connectCallback(false);
				Games.RealTimeMultiplayer.leave(apiClient, this,
						room.getRoomId());
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {

				// Any other code reports false without leaving the room.
				this.clientCallback.connectCallback(false);
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		}

	}
}
