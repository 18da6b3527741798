/*
 * Exercises AppUtils' server calls from the app's start against a local AccountServer. Setup
 * clears the cached server info by reflection, sets ANDROID_ID, and commits a pending link ack and
 * an exception array to the default preferences. All of this happens before AppActivity is built,
 * so the start acts on them. Callback answers go through answer into a queue that next drains,
 * while polled state goes through until. Both idle the main looper each round so work posted there
 * runs.
 */
package com.fendedex.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.fendedex.stub.AccountServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import me.fendedex.iwmycat.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's server calls from the app's start, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	private AccountServer server;
	private Activity activity;
	/**
	 * Each answer is wrapped in a one-element array because LinkedBlockingQueue rejects null, and
	 * some calls answer null.
	 */
	private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

	@Before
	public void start() throws Exception {
		server = AccountServer.start(0);
		System.setProperty("fendedex.account.url", server.baseUrl());
		// Clearing the field makes the start fetch the info from this test's server.
		Field info = AppUtils.class.getDeclaredField("serverAppInfo"); // a fresh process has none
		info.setAccessible(true);
		info.set(null, null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// commit writes synchronously, so the values exist before the activity starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("fendedex_applinks_cb", "ack-from-link")
				.putString("FENDEDEX_EXCEPTION_ARRAY", "[{\"exception\":\"java.lang.IllegalStateException: boom\"}]").commit();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private void answer(Object value) {
		answers.add(new Object[] { value });
	}

	/**
	 * Makes up to 750 polls of 20 ms, about 15 seconds. It returns the unwrapped answer, which may
	 * be null, and throws if none came.
	 */
	private Object next() throws InterruptedException {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] value = answers.poll(20, TimeUnit.MILLISECONDS);
			if (value != null) {
				return value[0];
			}
		}
		throw new AssertionError("no answer");
	}

	/**
	 * Returns the first value that is neither null nor Boolean.FALSE, so a supplier can yield
	 * either an object or a condition. For example, until(() -> pref == null) keeps looping while
	 * the result is false.
	 */
	private static <T> T until(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("never came");
	}

	private String login() throws InterruptedException {
		AppUtils.asynLogin(activity);
		// Login is finished once a unid is readable.
		return until(() -> AppUtils.getUnid());
	}

	/**
	 * Cache answers read "cache:total:myScore", and server answers add the top entry's score.
	 */
	private final QueryLBoardInf board = new QueryLBoardInf() {
		public void cacheCallback(LBoardStatus status) {
			answer("cache:" + status.total + ":" + status.myScore);
		}

		public void remoteCallback(LBoardStatus status) {
			answer("server:" + status.total + ":" + status.myScore + ":" + status.scores.get(0).score);
		}
	};

	@Test
	public void startLoadsServerAppInfoAndAcksTheStoredLink() throws Exception {
		// Waits for the product map to load, then compares the price within 0.001.
		assertEquals(0.99f, until(() -> AppUtils.getServerProducts().get("iwmycat.coins.100")).price, 0.001);
		assertEquals("50", AppUtils.getOnlineConfig("daily_bonus", "none"));
		assertEquals("none", AppUtils.getOnlineConfig("not_configured", "none"));
		assertTrue(Long.parseLong(AppUtils.loadAppConfigTime()) > 0);
		// Returns once the start has removed the stored link value, meaning it was acknowledged.
		until(() -> AppUtils.getPref("fendedex_applinks_cb", null) == null);
	}

	@Test
	public void guestLoginKeepsTheDevicesUnid() throws Exception {
		String unid = login();
		assertEquals("TW", AppUtils.getUserLocation());
		assertFalse(AppUtils.deviceUid().isEmpty());
		// After the stored unid is dropped, a fresh login gives the same unid back for this
		// device.
		AppUtils.removePref("fendedex_unid");
		assertEquals(unid, login());
	}

	@Test
	public void queryTimeAnswersTheServersClock() throws Exception {
		long before = System.currentTimeMillis();
		AppUtils.queryTime(this::answer);
		// The answer must fall between the times read before and after the call.
		long time = (Long) next();
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test
	public void queryTimeWithoutServerAnswersNull() throws Exception {
		server.stop();
		AppUtils.queryTime(this::answer);
		// With the server down, the callback receives null.
		assertNull(next());
	}

	@Test
	public void loggedEventsComeBack() throws Exception {
		// The stored array only becomes "[]" after the start has sent it, so the query below can
		// find the exception.
		until(() -> "[]".equals(AppUtils.getPref("FENDEDEX_EXCEPTION_ARRAY", null))); // sent at the start
		AppUtils.queryLastEvent("FENDEDEX_EXCEPTION_ARRAY", this::answer);
		assertTrue(((String) next()).contains("IllegalStateException: boom"));
		AppUtils.queryLastEventByUnid("level", this::answer);
		assertNull(next()); // no unid yet
		AppUtils.logEvent("level", "7", this::answer);
		assertTrue(((String) next()).contains("\"eventvalue\":\"7\""));
		AppUtils.queryLastEvent("level", this::answer);
		assertTrue(((String) next()).contains("\"eventvalue\":\"7\""));
		login();
		AppUtils.logEventByUnid("level", "9", this::answer);
		// The logEventByUnid answer is consumed but not checked.
		next();
		AppUtils.queryLastEventByUnid("level", this::answer);
		assertTrue(((String) next()).contains("\"eventvalue\":\"9\""));
		AppUtils.queryLastEventByUnid("never", this::answer);
		// An event never logged answers null.
		assertNull(next());
	}

	@Test
	public void cdkeyGivesItsData() throws Exception {
		login();
		AppUtils.useCdkey("WELCOME-2026", (ok, data, message) -> answer(ok + " " + data + " " + message));
		assertEquals("true {\"coins\":100} null", next());
	}

	@Test
	public void cdkeyErrorsAreLookedUp() throws Exception {
		login();
		CdkeyCallback callback = (ok, data, message) -> answer(ok + " " + data + " " + message);
		// An empty key gives the generic "Failed"; the next two show server errors turned into
		// messages.
		AppUtils.useCdkey("", callback);
		assertEquals("false null Failed", next());
		AppUtils.useCdkey("NO-SUCH-KEY", callback);
		assertEquals("false null Unknown code", next());
		AppUtils.useCdkey("CATNIP-7", callback);
		// The first use spends the key, and its answer is discarded.
		next();
		AppUtils.useCdkey("CATNIP-7", callback);
		assertEquals("false null This code was already used", next());
	}

	@Test
	public void cloudSaveRestoresFilesAndPreferences() throws Exception {
		login();
		AppUtils.putPref("coins", "120");
		File dataDir = activity.getFilesDir().getParentFile();
		File save = new File(activity.getFilesDir(), "save.dat");
		// The default SharedPreferences file is named after the package and lives under
		// shared_prefs.
		File prefs = new File(dataDir, "shared_prefs/" + activity.getPackageName() + "_preferences.xml");
		Files.write(save.toPath(), "level=3".getBytes());
		// Uploads save.dat and reports true on success.
		AppUtils.uploadStore(activity, new String[] { "save.dat" }, this::answer);
		assertEquals(true, next());
		// Local state is changed so the restore can be seen.
		Files.write(save.toPath(), "level=1".getBytes());
		AppUtils.putPref("coins", "0");
		ResultCallback<String> callback = new ResultCallback<String>() {
			public void onSuccess(JsonObject result) {
				answer("ok");
			}

			public void onError(String message) {
				answer(message);
			}
		};
		AppUtils.fetchStore(activity, callback);
		assertEquals("ok", next());
		assertEquals("level=3", new String(Files.readAllBytes(save.toPath())));
		// The preference file must again hold coins = 120 from the upload.
		assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("\"coins\">120<"));
		Files.write(save.toPath(), "level=2".getBytes());
		// reloadStore must also bring back the uploaded level.
		AppUtils.reloadStore(activity, callback);
		assertEquals("ok", next());
		assertEquals("level=3", new String(Files.readAllBytes(save.toPath())));
		String whole = AccountApi.restoreData(AppUtils.getUnid(), AppUtils.deviceUid(), true).get("data").getAsString();
		// Stores the first half of the data, rounded down to a multiple of 4 characters. For
		// example, 1000 characters keep 500.
		AccountApi.storeData(AppUtils.getUnid(), AppUtils.deviceUid(), whole.substring(0, whole.length() / 8 * 4)); // cut short
		AppUtils.fetchStore(activity, callback);
		assertEquals("Failed", next());
	}

	@Test
	public void fetchWithoutSaveGivesTheLookedUpError() throws Exception {
		login();
		AppUtils.fetchStore(activity, new ResultCallback<String>() {
			public void onSuccess(JsonObject result) {
				answer("ok");
			}

			public void onError(String message) {
				answer(message);
			}
		});
		assertEquals("No saved game found", next());
	}

	@Test
	public void leaderboardsAnswerCacheThenServer() throws Exception {
		login();
		// A second account on another device supplies a rival score of 7.
		String other = AccountApi.anonymousLogin("other-device").getAsJsonObject("data").get("unid").getAsString();
		AccountApi.putLeaderboard(other, "cats", 7, System.currentTimeMillis());
		AppUtils.putLBoard("cats", 5);
		AppUtils.putLBoard("cats", 9);
		// Waits until every executor task queued so far has finished, so both scores have reached
		// the server.
		long sent = AppUtils.getExecutor().getTaskCount();
		until(() -> AppUtils.getExecutor().getCompletedTaskCount() >= sent);
		AppUtils.queryForLBoardWorld("cats", 10, board);
		// The first world query has no cache yet, so there is only a server answer: 2 players, own
		// best 9, top 9.
		assertEquals("server:2:9:9", next());
		AppUtils.queryForLBoardWorld("cats", 10, board);
		// A repeat query answers from the cache first, then from the server.
		assertEquals("cache:2:9", next());
		assertEquals("server:2:9:9", next());
		AppUtils.queryForLBoardLocation("cats", 1, board);
		assertEquals("server:2:9:9", next());
		AppUtils.queryForLBoardFriends("cats", 10, board);
		// The friends board holds only this player, so the total is 1.
		assertEquals("server:1:9:9", next());
	}
}
