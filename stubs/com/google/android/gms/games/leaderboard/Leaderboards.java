// Stand-in for Google Play Games services (not rebuilt here): leaderboards kept in this process.
// Each board holds every player's best (highest) score and its tag; the board screen's intent
// carries the board id, the time span and the current player's best score and tag.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Leaderboards {
	public static final class SubmitScoreResult implements Result {
		private final Status status;
		private final String description;

		SubmitScoreResult(Status status, String description) {
			this.status = status;
			this.description = description;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public String toString() {
			return "SubmitScoreResult{" + status + ", " + description + "}";
		}
	}

	/** board id -> player id -> {score, tag} */
	private final Map<String, Map<String, Object[]>> boards = new TreeMap<String, Map<String, Object[]>>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		submitScore(client, leaderboardId, score, null);
	}

	/**
	 * A higher score always replaces the stored best here, whereas a Play Games leaderboard can be
	 * set so that lower scores rank better.
	 */
	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
		String player = Games.Players.getCurrentPlayerId(client);
		Map<String, Object[]> board = boards.get(leaderboardId);
		if (board == null) {
			board = new HashMap<String, Object[]>();
			boards.put(leaderboardId, board);
		}
		Object[] best = board.get(player);
		if (best == null || (Long) best[0] < score) {
			board.put(player, new Object[] { score, scoreTag });
		}
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId,
			long score) {
		return submitScoreImmediate(client, leaderboardId, score, null);
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId,
			long score, String scoreTag) {
		submitScore(client, leaderboardId, score, scoreTag);
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(new Status(GamesStatusCodes.STATUS_OK),
				leaderboardId + ":" + score + ":" + scoreTag));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return getLeaderboardIntent(client, leaderboardId, -1);
	}

	public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId, int timeSpan) {
		Intent intent = new Intent("games.standin.LEADERBOARD")
				.putExtra("leaderboardId", leaderboardId).putExtra("timeSpan", timeSpan);
		Map<String, Object[]> board = boards.get(leaderboardId);
		Object[] mine = board == null ? null : board.get(Games.Players.getCurrentPlayerId(client));
		if (mine != null) {
			intent.putExtra("score", (Long) mine[0]).putExtra("scoreTag", (String) mine[1]);
		}
		return intent;
	}

	/**
	 * Only boards that have had a score submitted in this process are listed, unlike Play Games,
	 * which shows every leaderboard defined for the game.
	 */
	public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		Games.Players.getCurrentPlayerId(client);
		return new Intent("games.standin.LEADERBOARDS").putStringArrayListExtra("leaderboardIds",
				new ArrayList<String>(boards.keySet()));
	}
}
