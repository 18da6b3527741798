/*
 * Tests the game-services glue against a local AccountServer that is started once for the whole
 * class and whose URL reaches the app through the "fendedex.account.url" system property. Each
 * test builds a fresh AppActivity after clearing AppUtils.googleCalls. It also sends System.out
 * into a buffer, so that log lines such as "login done" or "leaderboard close" can be polled for.
 * Asynchronous work is awaited with waitFor, which runs the main looper between sleeps.
 * connected() and nextScreen() build on waitFor: the first yields a connected client, the second
 * checks the request code of the next screen started for a result. The tests cover login, scores,
 * achievements, amazonLogin and real-time rooms.
 */
package com.fendedex.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fendedex.sdk.r.R;
import com.fendedex.stub.AccountServer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import me.fendedex.iwmycat.AppActivity;

import net.ellelor.utils.fendedex;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** fendedex.login, submitScore, openLeaderboard, Play Games, amazonLogin and real-time rooms. */
@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest {
	/**
	 * Shared by every test in the class; the server is started in startServer and stopped in
	 * stopServer.
	 */
	private static AccountServer server;
	/**
	 * The real stream is kept here so that restoreOut can put it back after start has replaced it
	 * for a test.
	 */
	private static final PrintStream STDOUT = System.out;
	/**
	 * Receives everything the app prints during a test; glueLogin resets it first, so each login's
	 * output is searched on its own.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private AppActivity app;

	@BeforeClass
	public static void startServer() {
		// The property is set before any activity is built, so the app reads the stub's URL from
		// its first request.
		server = AccountServer.start(0);
		System.setProperty("fendedex.account.url", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void start() {
		AppUtils.googleCalls = null; // a new app makes its own client
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Autoflush is on, so each println lands in the buffer at once and waitFor sees it without
		// an explicit flush.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOut() {
		System.setOut(STDOUT);
	}

	/**
	 * Polls up to 500 times with 25 ms sleeps, about 12.5 seconds in all. Each pass runs the main
	 * looper so that posted callbacks can fire. If the condition is still false at the end, the
	 * assert fails with "timed out".
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private Account addAccount(String name, String type) {
		Account account = new Account(name, type);
		AccountManager.get(app).addAccountExplicitly(account, null, null);
		return account;
	}

	/**
	 * Returns the whole output of one login; the callers look in it for "result: true" or "result:
	 * false".
	 */
	private String glueLogin() throws InterruptedException {
		out.reset();
		fendedex.login();
		waitFor(() -> out.toString().contains("login done"));
		return out.toString();
	}

	/** Opens nothing until the client has connected, so later calls run at once. */
	private GoogleApiClient connected() throws InterruptedException {
		// A list holds the client because a lambda can only capture effectively final locals;
		// waitFor ends once callGoogleApi has handed a client over.
		final List<GoogleApiClient> client = new ArrayList<GoogleApiClient>();
		AppUtils.callGoogleApi(c -> client.add(c));
		waitFor(() -> !client.isEmpty());
		assertTrue(client.get(0).isConnected());
		return client.get(0);
	}

	/**
	 * The looper is run first so that a pending startActivityForResult has happened. In these
	 * tests the request codes are 9003 for a leaderboard, 9002 for achievements, 10001 for the
	 * invitation inbox and 10002 for a waiting room.
	 */
	private ShadowActivity.IntentForResult nextScreen(int requestCode) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult screen = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(requestCode, screen.requestCode);
		return screen;
	}

	@Test
	public void loginFailsWithoutAccountThenSignsInAndReusesTheSavedAccount() throws Exception {
		// With no account on the device, login prints a false result and shows the login-failure
		// toast.
		assertTrue(glueLogin().contains("result: false"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.CODE_GPLUS_LOGIN_FAIL)));

		addAccount("cat.lover@gmail.com", "com.google");
		assertTrue(glueLogin().contains("result: true"));
		String unid = AppUtils.getUnid();
		assertNotNull(unid);
		assertTrue(AppUtils.getPref("google_plus_account_save", "").contains("cat.lover@gmail.com"));

		// The client is stopped and the saved unid removed, yet login still succeeds with the same
		// unid while the client stays disconnected. So the account kept under
		// "google_plus_account_save" is reused without reconnecting.
		AppUtils.getGoogleCalls().onStop();
		AppUtils.removePref("fendedex_unid");
		assertTrue(glueLogin().contains("result: true"));
		assertFalse(AppUtils.getGoogleCalls().getGoogleApiClient().isConnected());
		assertEquals(unid, AppUtils.getUnid());
	}

	@Test
	public void glueScoreReachesTheBoardTimesAThousandAndTheBoardCallsBackOnClose() throws Exception {
		addAccount("cat.lover@gmail.com", "com.google");
		// Submitting before any connection starts one, which waitFor then awaits. The board shows
		// 12000 for a score of 12, so the glue multiplies by 1000.
		fendedex.submitScore("board_g4", 12);
		waitFor(() -> AppUtils.getGoogleCalls().getGoogleApiClient().isConnected());
		fendedex.openLeaderboard("board_g4");
		ShadowActivity.IntentForResult board = nextScreen(9003);
		assertEquals(12000L, board.intent.getLongExtra("score", 0));
		out.reset();
		// Cancelling the board screen prints "leaderboard close" through the board's close
		// callback.
		shadowOf(app).receiveResult(board.intent, Activity.RESULT_CANCELED, null);
		assertTrue(out.toString().contains("leaderboard close"));
	}

	@Test
	public void achievementsScoresAndTheClientRunOnTheConnection() throws Exception {
		addAccount("cat.lover@gmail.com", "com.google");
		connected();
		// a2 is incremented by 3 and then set to 5 steps. The screen lists a2:HIDDEN:5, so
		// setSteps replaces the count rather than adding to it.
		AppUtils.achievements_unlock(app, "a1");
		AppUtils.achievements_increment(app, "a2", 3);
		AppUtils.achievements_setSteps(app, "a2", 5);
		AppUtils.achievements_reveal(app, "a3");
		final List<String> names = new ArrayList<String>();
		// The load callback runs once for each achievement: three names, in the order a1, a2, a3.
		AppUtils.ahievements_load(app, name -> names.add(name));
		waitFor(() -> names.size() == 3);
		assertEquals("[a1, a2, a3]", names.toString());
		final List<String> closed = new ArrayList<String>();
		AppUtils.achievements_show(app, () -> closed.add("achievements"));
		ShadowActivity.IntentForResult screen = nextScreen(9002);
		assertEquals("[a1:UNLOCKED:0, a2:HIDDEN:5, a3:REVEALED:0]",
				screen.intent.getStringArrayListExtra("achievements").toString());
		// An OK result from the achievements screen runs the close callback given to
		// achievements_show.
		shadowOf(app).receiveResult(screen.intent, Activity.RESULT_OK, null);
		assertEquals("[achievements]", closed.toString());

		final List<Leaderboards.SubmitScoreResult> results = new ArrayList<Leaderboards.SubmitScoreResult>();
		// Only the two immediate submits take result callbacks, so two results are awaited. The
		// scores are 700, then 900 tagged "fast", then 800 tagged "slow". The board shows 900 with
		// "fast", so the later, lower 800 did not replace it.
		AppUtils.submitGoogleScoreImmediate(app, "board_s15", 700, r -> results.add(r));
		AppUtils.submitGoogleScoreImmediate(app, "board_s15", 900, "fast", r -> results.add(r));
		AppUtils.submitGoogleScore(app, "board_s15", 800, "slow");
		waitFor(() -> results.size() == 2);
		assertTrue(results.get(1).getStatus().isSuccess());
		AppUtils.showGoogleScoreView("board_s15", () -> closed.add("board"));
		Intent board = nextScreen(9003).intent;
		assertEquals(900L, board.getLongExtra("score", 0));
		assertEquals("fast", board.getStringExtra("scoreTag"));
	}

	@Test
	public void amazonLoginFailsSignedOutThenSignsInAndReusesTheSavedPlayer() throws Exception {
		final List<Bundle> logins = new ArrayList<Bundle>();
		LoginCallback callback = (ok, data) -> logins.add(ok ? data : null);
		AppUtils.amazonLogin(app, callback);
		waitFor(() -> logins.size() == 1);
		assertNull(logins.get(0));

		Account account = addAccount("whiskers@amazon.com", "com.amazon.account");
		AppUtils.amazonLogin(app, callback);
		waitFor(() -> logins.size() == 2);
		String unid = logins.get(1).getString("unid");
		assertNotNull(unid);

		AccountManager.get(app).removeAccountExplicitly(account);
		AppUtils.amazonLogin(app, callback);
		waitFor(() -> logins.size() == 3);
		assertEquals(unid, logins.get(2).getString("unid"));
	}

	/**
	 * Records each connect flag and each received message as text, so that order and count can be
	 * asserted.
	 */
	static class Peer implements ClientConnCallback {
		final List<Boolean> connects = new ArrayList<Boolean>();
		final List<String> messages = new ArrayList<String>();

		public void connectCallback(boolean connected) {
			connects.add(connected);
		}

		public void readCallback(byte[] data) {
			messages.add(new String(data));
		}
	}

	/**
	 * Clicks the fendedex_sqg button on the newest dialog, the choice that startGoogleRtConnect
	 * shows, then runs the looper so the waiting-room screen gets started.
	 */
	private void quickGame() {
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.fendedex_sqg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anInvitationThatIsGoneReportsFalseAndClosesTheProgress() throws Exception {
		addAccount("cat.lover@gmail.com", "com.google");
		String player = Games.Players.getCurrentPlayerId(connected());
		Peer me = new Peer();
		AppUtils.startGoogleRtConnect(app, me);
		// The inbox button is clicked first; after that, the newest dialog is the progress shown
		// while the invitation is handled.
		ShadowDialog.getLatestDialog().findViewById(R.id.fendedex_inbox).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		Intent chosen = new Intent().putExtra("invitation", new Invitation("room_9:" + player)); // withdrawn meanwhile
		// The inbox screen returns OK with an invitation whose room no longer exists. The callback
		// must get false exactly once, and the progress dialog must be closed.
		shadowOf(app).receiveResult(nextScreen(10001).intent, Activity.RESULT_OK, chosen);
		waitFor(() -> me.connects.size() == 1);
		assertEquals("[false]", me.connects.toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void quickGameMeetsASecondClientAndPassesMessages() throws Exception {
		addAccount("cat.lover@gmail.com", "com.google");
		addAccount("dog.lover@gmail.com", "com.google");
		connected();
		Peer gaveUp = new Peer(); // leaves the room it waited in, so no one meets it later
		AppUtils.startGoogleRtConnect(app, gaveUp);
		quickGame();
		// Cancelling the waiting room reports false twice to the same callback, as asserted just
		// below.
		shadowOf(app).receiveResult(nextScreen(10002).intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> gaveUp.connects.size() == 2);
		assertEquals("[false, false]", gaveUp.connects.toString());
		Peer me = new Peer();
		AppUtils.startGoogleRtConnect(app, me);
		quickGame();
		ShadowActivity.IntentForResult myWaitingRoom = nextScreen(10002);

		// A second client, on the other account, drives its own GoogleRealTimeRoom. This gives the
		// quick game two players inside one test.
		GoogleApiClient otherClient = new GoogleApiClient.Builder(app).setAccountName("dog.lover@gmail.com")
				.addApi(Games.API).build();
		otherClient.connect();
		waitFor(() -> otherClient.isConnected());
		Peer other = new Peer();
		GoogleRealTimeRoom otherRoom = new GoogleRealTimeRoom();
		otherRoom.connect(app, other, otherClient);
		quickGame();
		nextScreen(10002);
		// Both waiting rooms return OK. Each side then gets a single true, and exactly one of the
		// two is host.
		shadowOf(app).receiveResult(myWaitingRoom.intent, Activity.RESULT_OK, null);
		otherRoom.onActivityResult(app, 10002, Activity.RESULT_OK, null);
		assertEquals("[true]", me.connects.toString());
		assertEquals("[true]", other.connects.toString());
		assertTrue(AppUtils.isAppConnected());
		assertTrue(AppUtils.isConnectHost() != otherRoom.getSession().isHost());

		// Data written through AppUtils arrives at the other room, and the other room's broadcast
		// arrives at this side, one message each.
		AppUtils.writeDataToConnect("meow".getBytes());
		otherRoom.getSession().broadcast("woof".getBytes());
		waitFor(() -> other.messages.size() == 1 && me.messages.size() == 1);
		assertEquals("[meow]", other.messages.toString());
		assertEquals("[woof]", me.messages.toString());

		// Leaving adds a false connect callback and clears the connected state.
		AppUtils.disAppConnect();
		waitFor(() -> me.connects.size() == 2);
		assertFalse(me.connects.get(1));
		assertFalse(AppUtils.isAppConnected());
	}
}
