// Stand-in for Google Play Games services (not rebuilt here): the entry points of the games API.
// Its state (scores, achievements, rooms) lives in this process, so clients of one run share it.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.realtime.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	public static final Api<Object> API = new Api<Object>("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("games");
	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();
	public static final Invitations Invitations = new Invitations();
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

	private Games() {
	}
}
