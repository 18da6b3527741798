// Stand-in for Google Play services' GoogleApiClient (not rebuilt here). It connects when the
// device has a Google account (AccountManager type "com.google"), whose name is the signed-in
// user (the one named by Builder.setAccountName, else the first), and otherwise fails with
// SIGN_IN_REQUIRED. Callbacks arrive on the main looper.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context.getApplicationContext());
		}

		/**
		 * The API is ignored in this stub, unlike Play services, which connects only the APIs
		 * added to the builder.
		 */
		public Builder addApi(Api<?> api) {
			return this;
		}

		/**
		 * The scope is ignored too, unlike Play services, which asks the user to grant each added
		 * scope at sign-in.
		 */
		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder setAccountName(String accountName) {
			client.wantedAccount = accountName;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
	private String accountName;
	private String wantedAccount;
	private boolean connecting;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** The signed-in account's name, or null while not connected. */
	public String getAccountName() {
		return accountName;
	}

	public void connect() {
		if (accountName != null || connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return; // disconnected meanwhile
				}
				connecting = false;
				for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
					if (accountName == null && (wantedAccount == null || wantedAccount.equals(account.name))) {
						accountName = account.name;
					}
				}
				if (accountName != null) {
					for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
						c.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
						l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					}
				}
			}
		});
	}

	public void disconnect() {
		accountName = null;
		connecting = false;
	}

	public boolean isConnected() {
		return accountName != null;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
