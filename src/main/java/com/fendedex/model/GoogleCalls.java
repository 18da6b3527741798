/*
 * Wraps one GoogleApiClient set up for the Plus profile and login scopes and for Games, and drives
 * sign-in, the player's profile, the friends list, leaderboards, achievements and the saved-games
 * screen through it. The caller builds it with a Context, then calls startConnect with an Activity
 * and callbacks. onConnected turns the current person into a GoogleAccount, saves it as JSON in a
 * preference and posts it, then requests visible people, whose result comes back through onResult
 * to the friends callback. Sign-in resolutions and the leaderboard and achievement screens report
 * back only when their results are passed into onActivityResult.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own connection listener, failure listener and people-load result callback; the
 * invitation methods only log.
 */
public class GoogleCalls implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<People.LoadPeopleResult>, OnInvitationReceivedListener {

	/**
	 * Static and package-visible so the nested GoogleAccount.toGoogleAccount can log through it
	 * too.
	 */
	static final Logger logger = LoggerFactory
			.getLogger(GoogleCalls.class);

	/**
	 * Value holder that Gson writes using the SerializedName keys; toGoogleAccount reads those
	 * same keys back, so the JSON saved in onConnected can be parsed again.
	 */
	public static class GoogleAccount {

		public GoogleAccount(final Person person) {
			this(person, null);
		}

		/**
		 * Copies the id and display name out of the Person when built; the email stays null when
		 * the one-argument constructor is used.
		 */
		public GoogleAccount(final Person person, final String mail) {
			this.googleId = person.getId();
			this.googlePlusName = person.getDisplayName();
			this.email = mail;

		}

		public String getEmail() {
			return email;
		}

		public String getId() {
			return this.googleId;
		}

		public String getDisplayName() {
			return this.googlePlusName;
		}

		/**
		 * Leaves every field null; toGoogleAccount starts from this and fills in only what the
		 * JSON holds.
		 */
		public GoogleAccount() {
		}

		// google plus id
		@SerializedName("id")
		private String googleId;
		// google plus 's nickname
		@SerializedName("displayName")
		private String googlePlusName;

		@SerializedName("email")
		private String email;

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("GoogleAccount [id=");
			builder.append(googleId);
			builder.append(", displayName=");
			builder.append(googlePlusName);
			builder.append(", email=");
			builder.append(email);
			builder.append("]");
			return builder.toString();
		}

		/**
		 * Sets only the fields whose keys are present, so absent keys stay null; for example
		 * {"id":"7","displayName":"Ann"} gives id 7, display name Ann and email null.
		 */
		public static GoogleAccount toGoogleAccount(final String json_data) {
			logger.debug("Google Account data:{}", json_data);
			final JsonObject jobj = new Gson().fromJson(json_data, JsonObject.class);
			final GoogleAccount account = new GoogleAccount();
			if (jobj.has("id")) {
				account.googleId = jobj.get("id").getAsString();
			}
			if (jobj.has("displayName")) {
				account.googlePlusName = jobj.get("displayName")
						.getAsString();
			}
			if (jobj.has("email")) {
				account.email = jobj.get("email").getAsString();
			}
			logger.info("account obj:{}", account);
			return account;
		}

	}

	/**
	 * Set by startConnect and used to launch the sign-in resolution and the leaderboard screens,
	 * so those need startConnect to have run first.
	 */
	private Activity activity;

	private GoogleAccountCallback accountCallback;

	private FriendsCallback friendsCallback;
	/**
	 * Replaced on each leaderboard display call; when any leaderboard screen returns, only the
	 * latest one is invoked.
	 */
	private VoidCallback leaderboardCallback;
	private VoidCallback achievementsCallback;
	/**
	 * Request codes that onActivityResult uses to tell the results apart; RC_SAVEDGAMES has no
	 * branch there, so a saved-games result produces no callback.
	 */
	private static final int RC_SIGN_IN = 9001;

	private static final int RC_LEADERBOARD_UI = 9003;
	private static final int RC_ACHIEVEMENT_UI = 9002;
	private static final int RC_SAVEDGAMES = 9009;

	/**
	 * True while a sign-in resolution is on screen, so further failures in that time are ignored;
	 * cleared when the RC_SIGN_IN result arrives or when launching the resolution fails.
	 */
	private boolean resolving = false;

	private GoogleApiClient apiClient;

	/**
	 * Only builds the client; connecting starts in startConnect. Plus.API is added twice, each
	 * time with a different scope.
	 */
	public GoogleCalls(final Context ctx) {
		this.apiClient = new GoogleApiClient.Builder(ctx)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_PROFILE).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
	}

	/**
	 * Queues the score without waiting; the outcome is not observed.
	 */
	public void submitScore(final String leaderboardID, final long score) {
		Games.Leaderboards.submitScore(this.apiClient, leaderboardID, score);
	}

	public void submitScore(final String leaderboardID, final long score,
			final String metaTag) {
		Games.Leaderboards.submitScore(this.apiClient, leaderboardID, score,
				metaTag);
	}

	/**
	 * Sends at once and passes the result to scoreResultCallback only when the result is non-null.
	 */
	public void submitScoreImmediate(final String leaderboardID,
			final long score,
			final ArgCallback<Leaderboards.SubmitScoreResult> scoreResultCallback) {
		Games.Leaderboards.submitScoreImmediate(this.apiClient, leaderboardID,
				score).setResultCallback(
		new ResultCallback<Leaderboards.SubmitScoreResult>() {

			@Override
			public void onResult(Leaderboards.SubmitScoreResult scoreSubmissionData) {
				if (scoreSubmissionData != null) {
					scoreResultCallback.callback(scoreSubmissionData);
				}
			}

		});
	}

	/**
	 * Same as the overload above, with metaTag sent along with the score.
	 */
	public void submitScoreImmediate(final String leaderboardID,
			final long score, final String metaTag,
			final ArgCallback<Leaderboards.SubmitScoreResult> scoreResultCallback) {
		Games.Leaderboards.submitScoreImmediate(this.apiClient, leaderboardID,
				score, metaTag).setResultCallback(
		new ResultCallback<Leaderboards.SubmitScoreResult>() {

			@Override
			public void onResult(Leaderboards.SubmitScoreResult scoreSubmissionData) {
				if (scoreSubmissionData != null) {
					scoreResultCallback.callback(scoreSubmissionData);
				}
			}

		});
	}

	/**
	 * Stores the callback before launching, so that onActivityResult can call it when the
	 * RC_LEADERBOARD_UI result arrives.
	 */
	public void displayLeaderBoard(final String leaderboardID,
			final VoidCallback leaderboardCB) {
		leaderboardCallback = leaderboardCB;
		final Intent lintent = Games.Leaderboards.getLeaderboardIntent(
				this.apiClient, leaderboardID);
		activity.startActivityForResult(lintent, RC_LEADERBOARD_UI);
	}

	public void displayAllLeaderBoard(final VoidCallback leaderboardCB) {
		leaderboardCallback = leaderboardCB;
		final Intent lintent = Games.Leaderboards.getAllLeaderboardsIntent(
				this.apiClient);
		activity.startActivityForResult(lintent, RC_LEADERBOARD_UI);
	}

	public void displayLeaderBoard(final String leaderboardID,
			final int scope, final VoidCallback leaderboardCB) {
		leaderboardCallback = leaderboardCB;
		final Intent lintent = Games.Leaderboards.getLeaderboardIntent(
				this.apiClient, leaderboardID, scope);
		activity.startActivityForResult(lintent, RC_LEADERBOARD_UI);
	}

	public GoogleApiClient getGoogleApiClient() {
		return this.apiClient;
	}

	/**
	 * Records the activity and callbacks, then starts an asynchronous connect whose outcome
	 * arrives in onConnected or onConnectionFailed. A throwable here is only logged, and neither
	 * callback hears of it.
	 */
	public void startConnect(final Activity activity,
			final GoogleAccountCallback accountCallback,
			final FriendsCallback friendsCallback) {
		try {
			this.activity = activity;
			this.accountCallback = accountCallback;
			this.friendsCallback = friendsCallback;
			this.apiClient.connect();

		} catch (final Throwable e) {
			logger.warn("Exception", e);
		}

	}

	/**
	 * Passes false for forceReload, so cached data may be used. The handler is called once per
	 * achievement name in buffer order, and the buffer is released afterwards.
	 */
	public void ahievements_load(
			final ArgCallback<String> achievementNameHandler) {
		Games.Achievements.load(apiClient, false).setResultCallback(
				new ResultCallback<Achievements.LoadAchievementsResult>() {
					@Override
					public void onResult(
							final Achievements.LoadAchievementsResult r) {
						final AchievementBuffer buffer = r.getAchievements();
						final int bufferSize = buffer.getCount();
						for (int i = 0; i < bufferSize; i++) {
							Achievement ach = buffer.get(i);
							achievementNameHandler.callback(ach.getName());
						}
						buffer.release();
					}
				});
	}

	/**
	 * Launches from the given act rather than the stored activity; the callback fires only if that
	 * act's RC_ACHIEVEMENT_UI result is forwarded to onActivityResult.
	 */
	public void achievements_show(final Activity act,
			final VoidCallback achievementsCB) {
		achievementsCallback = achievementsCB;
		act.startActivityForResult(
				Games.Achievements.getAchievementsIntent(this.apiClient),
				RC_ACHIEVEMENT_UI);
	}

	public void achievements_reveal(final String achievementID) {
		Games.Achievements.reveal(this.apiClient, achievementID);
	}

	/**
	 * currentSteps is an absolute step count, whereas achievements_increment adds stepAdvanced to
	 * the count already held.
	 */
	public void achievements_setSteps(final String achievementID,
			final int currentSteps) {
		Games.Achievements.setSteps(this.apiClient, achievementID, currentSteps);
	}

	public void achievements_unlock(final String achievementID) {
		Games.Achievements.unlock(this.apiClient, achievementID);
	}

	public void achievements_increment(final String achievementID,
			final int stepAdvanced) {
		Games.Achievements.increment(this.apiClient, achievementID,
				stepAdvanced);
	}

	/**
	 * Opens the snapshot picker with that title, allowing both the add and the delete buttons and
	 * listing at most 5 snapshots.
	 */
	public void showSavedGamesUI(final Activity ctx) {
		final Intent intent = Games.Snapshots.getSelectSnapshotIntent(
				this.apiClient, "See My Saves", true, true,
				5);
		ctx.startActivityForResult(intent, RC_SAVEDGAMES);
	}

	/**
	 * Handles the loadVisible request made in onConnected. The list is filled inside the
	 * initializer of an anonymous ArrayList subclass: on success each Person becomes a
	 * GoogleAccount with a null email, and the buffer is closed even if a conversion throws. On a
	 * failure status the list stays empty but is still posted.
	 */
	@Override
	public void onResult(final People.LoadPeopleResult peopleData) {
		logger.info("onResult peopleData:{}", peopleData);

		final List<GoogleAccount> friendList = new ArrayList<GoogleAccount>() {
			{
				if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
					PersonBuffer personBuffer = peopleData.getPersonBuffer();
					try {
						int count = personBuffer.getCount();
						for (int i = 0; i < count; i++) {
							GoogleAccount friend = new GoogleAccount(
									personBuffer.get(i));
							add(friend);
						}
					} finally {
						personBuffer.close();
					}
				} else {
					logger.debug("Error requesting visible circles: {}",
							peopleData.getStatus());
				}
			}
		};
		if (friendsCallback != null) {
			friendsCallback.postFriends(friendList);
		}

	}

	/**
	 * If getCurrentPerson returns null, no account is stored or posted, but friends are still
	 * requested. Any exception posts a null account, so the caller learns that sign-in did not
	 * produce a profile.
	 */
	@Override
	public void onConnected(final Bundle bundle) {
		logger.debug("onConnected() called. Sign in successful!");
		try {
			if (Plus.PeopleApi.getCurrentPerson(this.apiClient) != null) {
				final Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(this.apiClient);
				account = new GoogleAccount(currentPerson,
						Plus.AccountApi.getAccountName(this.apiClient));
				logger.info("googleAccount json_data:{}", new Gson()
						.toJson(account));
				// Saves the account JSON under google_plus_account_save in the id, displayName and
				// email format that toGoogleAccount parses.
				AppUtils.putPref("google_plus_account_save",
						new Gson().toJson(account));
				if (accountCallback != null) {
					accountCallback.postGoogleAccount(account);
				}

			}
			// Passing this routes the result to onResult; the null page token asks for the first
			// page.
			Plus.PeopleApi.loadVisible(this.apiClient, null).setResultCallback(
					this);
		} catch (final Exception e) {
			if (accountCallback != null) {
				accountCallback.postGoogleAccount(null);
			}
			logger.warn("Exception", e);
		}
	}

	/**
	 * A failure with a resolution launches the sign-in flow under RC_SIGN_IN, and only one is
	 * launched at a time. A failure without one posts a null account.
	 */
	@Override
	public void onConnectionFailed(final ConnectionResult result) {
		logger.debug("onConnectionFailed() called, result: {}", result);
		if (resolving) {
			logger.debug("onConnectionFailed() ignoring connection failure; already resolving.");
			return;
		} else if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, RC_SIGN_IN);
				// Set only after the launch succeeds, so a launch that throws leaves the flag
				// false.
				resolving = true;
			} catch (IntentSender.SendIntentException e) {
				logger.warn("Exception", e);
				// If the resolution cannot be launched, this simply tries the connection again.
				this.apiClient.connect();
				resolving = false;
			}
		} else {
			logger.warn("error have no resolution:{}", result);
			if (accountCallback != null) {
				accountCallback.postGoogleAccount(null);
			}
		}
	}

	@Override
	public void onInvitationReceived(final Invitation invitation) {
		logger.info("invite income...");
	}

	@Override
	public void onInvitationRemoved(final String invitationId) {
		logger.info("invite remove");
	}

	/**
	 * Reconnects at once on any suspension cause; success arrives again in onConnected.
	 */
	@Override
	public void onConnectionSuspended(final int cause) {
		logger.debug("onConnectionSuspended() called. Trying to reconnect.");
		if (this.apiClient != null) {
			this.apiClient.connect();
		}
	}

	/**
	 * Last account built by onConnected; loadMe returns null until then, or when the current
	 * person was null.
	 */
	private GoogleAccount account;

	public interface GoogleAccountCallback {
		void postGoogleAccount(GoogleAccount account);
	}

	public interface FriendsCallback {
		void postFriends(List<GoogleAccount> friendList);
	}

	public GoogleAccount loadMe() {
		return account;
	}

	/**
	 * For RC_SIGN_IN the resolving flag is cleared first, so later failures are handled again;
	 * RESULT_OK reconnects, which leads on to onConnected, and any other code posts a null
	 * account. Leaderboard and achievement results only run the stored VoidCallback, if one is
	 * set.
	 */
	protected final void onActivityResult(final int requestCode,
			final int responseCode, final Intent intent) {
		if (requestCode == RC_SIGN_IN) {
			logger.debug(
					"onActivityResult with requestCode == RC_SIGN_IN, responseCode={}, intent={}",
					responseCode, intent);
			resolving = false;
			if (responseCode == Activity.RESULT_OK) {
				this.apiClient.connect();
			} else {
				if (accountCallback != null) {
					logger.warn("responseCode is not ok");
					accountCallback.postGoogleAccount(null);
				}
			}
			logger.warn("responseCode is not ok error...");
		} else if (requestCode == RC_LEADERBOARD_UI) {
			if (leaderboardCallback != null) {
				leaderboardCallback.callback();
			}
		} else if (requestCode == RC_ACHIEVEMENT_UI) {
			if (achievementsCallback != null) {
				achievementsCallback.callback();
			}
		}
	}

	/**
	 * Disconnects only when connected; after this, startConnect has to be called again.
	 */
	public void onStop() {
		if (this.apiClient != null && this.apiClient.isConnected()) {
			this.apiClient.disconnect();
		}
	}

}
