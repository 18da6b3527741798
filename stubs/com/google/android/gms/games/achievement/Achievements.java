// Stand-in for Google Play Games services (not rebuilt here): each player's achievements, kept in
// this process. Unlocking reveals; steps only grow. The achievements screen's intent lists them as
// "id:STATE:steps".
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Achievements {
	public static final class LoadAchievementsResult implements Result {
		private final AchievementBuffer buffer;

		LoadAchievementsResult(AchievementBuffer buffer) {
			this.buffer = buffer;
		}

		@Override
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public AchievementBuffer getAchievements() {
			return buffer;
		}
	}

	private final Map<String, Map<String, Achievement>> players = new HashMap<String, Map<String, Achievement>>();

	private synchronized Achievement of(GoogleApiClient client, String id) {
		Map<String, Achievement> mine = mine(client);
		Achievement achievement = mine.get(id);
		if (achievement == null) {
			achievement = new Achievement(id);
			mine.put(id, achievement);
		}
		return achievement;
	}

	private synchronized Map<String, Achievement> mine(GoogleApiClient client) {
		String player = Games.Players.getCurrentPlayerId(client);
		Map<String, Achievement> mine = players.get(player);
		if (mine == null) {
			mine = new LinkedHashMap<String, Achievement>();
			players.put(player, mine);
		}
		return mine;
	}

	public synchronized void unlock(GoogleApiClient client, String id) {
		of(client, id).state = "UNLOCKED";
	}

	public synchronized void reveal(GoogleApiClient client, String id) {
		Achievement achievement = of(client, id);
		if ("HIDDEN".equals(achievement.state)) {
			achievement.state = "REVEALED";
		}
	}

	public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
		of(client, id).steps += numSteps;
	}

	public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
		Achievement achievement = of(client, id);
		achievement.steps = Math.max(achievement.steps, numSteps);
	}

	/**
	 * The buffer holds only achievements this player's calls have named, its status is always OK
	 * and forceReload is ignored, unlike Play Games, which loads every achievement defined for the
	 * game and can fail.
	 */
	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(
				new ArrayList<Achievement>(mine(client).values()))));
	}

	public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
		ArrayList<String> list = new ArrayList<String>();
		for (Achievement achievement : mine(client).values()) {
			list.add(achievement.toString());
		}
		return new Intent("games.standin.ACHIEVEMENTS").putStringArrayListExtra("achievements",
				list);
	}
}
