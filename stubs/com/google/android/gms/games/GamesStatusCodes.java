// Stand-in for Google Play Games services (not rebuilt here): status codes of games calls.
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_INVALID_REAL_TIME_ROOM_ID = 7002;

	private GamesStatusCodes() {
	}
}
