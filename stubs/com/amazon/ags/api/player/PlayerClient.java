// Stand-in for Amazon GameCircle (not rebuilt here): the player from the device's Amazon account
// (AccountManager type "com.amazon.account"): id derived from the account name, alias its part
// before '@', and no avatar (an empty url).
package com.amazon.ags.api.player;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.amazon.ags.api.AGResponseHandle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class PlayerClient {
	private final Context context;
	private AGSignedInListener listener;

	public PlayerClient(Context context) {
		this.context = context;
	}

	private Account account() {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.amazon.account");
		return accounts.length == 0 ? null : accounts[0];
	}

	public void setSignedInListener(AGSignedInListener listener) {
		this.listener = listener;
	}

	public void signedInChanged(boolean signedIn) {
		if (listener != null) {
			listener.onSignedInStateChange(signedIn);
		}
	}

	public boolean isSignedIn() {
		return account() != null;
	}

	public AGResponseHandle<RequestPlayerResponse> getLocalPlayer(Object... userData) {
		Account account = account();
		Player player = null;
		if (account != null) {
			String id = "player-" + UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8));
			int at = account.name.indexOf('@');
			player = new Player(id, at < 0 ? account.name : account.name.substring(0, at), "");
		}
		return new AGResponseHandle<RequestPlayerResponse>(new RequestPlayerResponse(player));
	}
}
