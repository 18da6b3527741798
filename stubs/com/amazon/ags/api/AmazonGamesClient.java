// Stand-in for Amazon GameCircle (not rebuilt here). The service is always ready; the player is
// the device's Amazon account (AccountManager type "com.amazon.account"). The sign-in page
// looks at the device's accounts again and tells the signed-in listener what it found.
package com.amazon.ags.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

public final class AmazonGamesClient {
	private final PlayerClient playerClient;

	private AmazonGamesClient(Context context) {
		playerClient = new PlayerClient(context.getApplicationContext());
	}

	public static void initialize(final Context context, final AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceReady(new AmazonGamesClient(context));
			}
		});
	}

	public PlayerClient getPlayerClient() {
		return playerClient;
	}

	public void showSignInPage(Object... userData) {
		final boolean signedIn = playerClient.isSignedIn();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				playerClient.signedInChanged(signedIn);
			}
		});
	}
}
