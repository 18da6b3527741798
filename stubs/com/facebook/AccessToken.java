// Stand-in for the Facebook SDK's AccessToken (not rebuilt here): the signed-in user's token, kept
// in the app's preferences so that it outlives a restart, until logout.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Unlike the Facebook SDK's class, it holds only a token, a user id and an expiry in epoch
 * milliseconds, with no application id, permissions or getExpires Date.
 */
public final class AccessToken {
	private static final String PREFS = "com.facebook.AccessToken";
	private static AccessToken current;
	private final String token;
	private final String userId;
	private final long expires;

	public AccessToken(String token, String userId, long expires) {
		this.token = token;
		this.userId = userId;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
		Context context = FacebookSdk.getApplicationContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
			if (accessToken != null) {
				editor.putString("token", accessToken.token).putString("user_id", accessToken.userId).putLong("expires", accessToken.expires);
			}
			editor.commit();
		}
	}

	static void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = prefs.getString("user_id", null);
		current = userId == null ? null : new AccessToken(prefs.getString("token", null), userId, prefs.getLong("expires", 0));
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}

	@Override
	public String toString() {
		return "AccessToken{userId=" + userId + ", expires=" + expires + "}";
	}
}
