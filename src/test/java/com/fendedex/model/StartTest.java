/*
 * Checks what AppActivity's start sets up and how the SDK helpers behave afterwards, under
 * Robolectric. One AccountServer serves the whole class, and its URL is set before any activity is
 * built. Each test builds a fresh AppActivity and keeps its controller so the lifecycle can be
 * driven by hand. Effects are read from the call lists that MobclickAgent.recorded and
 * Cocos2dxJavascriptJavaBridge.evaluated return, and from shadow package and activity state.
 * Several tests change static AppUtils settings and turn some back off at the end.
 */
package com.fendedex.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.fendedex.stub.AccountServer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.fendedex.iwmycat.AppActivity;

import net.ellelor.utils.sysUtils;
import net.ellelor.utils.umeng;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start, sysUtils, umeng, initial and the lifecycle, language, the back key and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Static because it is started once in startServer and shared by every test.
	 */
	private static AccountServer server;
	private ActivityController<AppActivity> controller;
	private AppActivity app;

	@BeforeClass
	public static void startServer() {
		server = AccountServer.start(0);
		System.setProperty("fendedex.account.url", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void start() {
		// mkdirs leaves an existing directory alone, so this is harmless on each run.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		app = controller.get();
	}

	/**
	 * Allows at most 400 rounds of idle plus 25 ms, about 10 seconds. Unlike a plain wait, it
	 * fails if the condition never holds.
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void startInitialisesTheSdkAndPassesTheLifecycleOn() {
		assertSame(app, sysUtils.context);
		assertEquals("iwmycat-local", AppUtils.getAppId());
		assertTrue(MobclickAgent.recorded().contains("init:me.fendedex.iwmycat debug=true"));
		final List<String> calls = new ArrayList<String>();
		// The helper records each lifecycle call it gets under key 7.
		AppUtils.registerAdCallback(7, new AdLifecycleHelper() {
			public void onCreate(Activity a) { calls.add("create"); }
			public void onResume(Activity a) { calls.add("resume"); }
			public void onPause(Activity a) { calls.add("pause"); }
			public void onDestroy(Activity a) { calls.add("destroy"); }
			public void onActivityResult(Activity a, int req, int res, Intent data) { calls.add("result " + req); }
		});
		// The expected list shows stop reaching the helper's onDestroy and start reaching its
		// onCreate.
		controller.pause().stop().start().resume();
		app.startActivityForResult(new Intent("pick"), 5);
		// The helper must see request code 5 passed through from onActivityResult.
		shadowOf(app).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
		assertEquals("[pause, destroy, create, resume, result 5]", calls.toString());
		List<String> umengCalls = MobclickAgent.recorded();
		// Only the last two records are checked, because the list also holds the start's records.
		assertEquals("[pause, resume]", umengCalls.subList(umengCalls.size() - 2, umengCalls.size()).toString());
	}

	@Test
	public void scriptsReachTheBridgeNowAndAfterADelay() throws Exception {
		// The bridge list keeps growing across tests, so only the entries after this count are
		// compared.
		int before = Cocos2dxJavascriptJavaBridge.evaluated().size();
		// Queued first with a 200 ms delay, yet expected second after the immediate script.
		sysUtils.execScript("late()", 200);
		sysUtils.execScript("now()");
		waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated().size() >= before + 2);
		assertEquals("[now(), late()]", Cocos2dxJavascriptJavaBridge.evaluated().subList(before, before + 2).toString());
	}

	@Test
	public void sysUtilsLanguageAppsAndFiles() throws Exception {
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		// Traditional Chinese reports "zh" and is treated as traditional; simplified Chinese is
		// not.
		assertEquals("zh", sysUtils.currLanguage());
		assertTrue(sysUtils.isTradictionalZh());
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		assertFalse(sysUtils.isTradictionalZh());

		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		assertTrue(sysUtils.isAppInstalled("com.example.other"));
		assertFalse(sysUtils.isAppInstalled("com.example.none"));
		sysUtils.openInstalledApp("com.example.other", "com.example.other.Main");
		assertEquals("com.example.other.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Works both for a path under assets and for a file in app storage, whose 7 bytes are
		// copied whole. A missing source gives null.
		String copied = sysUtils.copyFileToSDCard("assets/share.png");
		assertTrue(new File(copied).length() > 0);
		File own = new File(app.getFilesDir(), "save.dat");
		try (FileOutputStream out = new FileOutputStream(own)) {
			out.write("level 3".getBytes());
		}
		assertEquals(7, new File(sysUtils.copyFileToSDCard(own.getPath())).length());
		assertNull(sysUtils.copyFileToSDCard(new File(app.getFilesDir(), "none.dat").getPath()));
	}

	@Test
	public void umengCallsReachTheirStandIn() {
		umeng.recLevel("1-1", 0);
		umeng.recLevel("1-1", 1);
		// Results 0, 1 and -1 map to start, finish and fail level records.
		umeng.recLevel("1-2", -1);
		umeng.recUserLevel(4);
		// 0.99f prints as 0.9900000095367432 because the float is widened to double.
		umeng.iapCoins(0.99f, 100);
		umeng.buyItems("fish", 2, 10);
		umeng.useItems("fish", 1, 10);
		umeng.recEvent("share", "fb");
		// A null value records the event without a map.
		umeng.recEvent("open", null);
		List<String> got = MobclickAgent.recorded();
		assertEquals("[startLevel:1-1, finishLevel:1-1, failLevel:1-2, playerLevel:4, pay:0.9900000095367432,100.0,1,"
				+ " buy:fish,2,10.0, use:fish,1,10.0, event:share{type=fb}, event:open]",
				got.subList(got.size() - 9, got.size()).toString());
	}

	@Test
	public void languageIsSavedAndApplied() {
		AppUtils.initial(app, AppUtils.TRADITIONAL_CHINESE);
		assertEquals(AppUtils.TRADITIONAL_CHINESE, AppUtils.findLang());
		AppUtils.initLang(app);
		assertEquals(AppUtils.TRADITIONAL_CHINESE, app.getResources().getConfiguration().locale);
		// German is not supported, so the language falls back to ENGLISH, code 1.
		AppUtils.updateLang(Locale.GERMAN);
		assertEquals(AppUtils.ENGLISH, AppUtils.findLang());
		assertEquals(1, AppUtils.getLanguageCode());
	}

	@Test
	public void backKeyGoesToTheGameOnlyWithACallback() {
		AppUtils.initBackDownCallback(null);
		// With no callback the back key is not consumed. With one, AppActivity consumes back and
		// calls it once, while the menu key is neither consumed nor counted.
		assertFalse(AppUtils.onKeyDown(app, KeyEvent.KEYCODE_BACK, null));
		final int[] backs = { 0 };
		AppUtils.initBackDownCallback(() -> backs[0]++);
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(AppUtils.onKeyDown(app, KeyEvent.KEYCODE_MENU, null));
		assertEquals(1, backs[0]);
	}

	@Test
	public void settings() {
		AppUtils.setGoogleAccountEnabled(true);
		assertTrue(AppUtils.isGoogleAccountEnabled());
		AppUtils.setLandscape(true);
		// Landscape is set before startLogin so the login activity asks for landscape when it is
		// created.
		AppUtils.startLogin(app, (success, data) -> { });
		Activity login = Robolectric.buildActivity(FendeDexActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
		AppUtils.setDebugable(true);
		assertTrue(AppUtils.isDebugable());
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/me.fendedex.iwmycat", AppUtils.getSaveFilePath(app));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Mobile data reports 1, and no active network reports 0.
		assertEquals(1, AppUtils.getNetworkType(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, AppUtils.getNetworkType(app));
		// These statics outlive the test, so they are turned back off.
		AppUtils.setLandscape(false);
		AppUtils.setDebugable(false);
	}

	@Test
	public void signatureCheckStaysInForce() {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Replaces the app's signatures with one that does not match, so the check fails.
		info.signatures = new Signature[] { new Signature("3082") };
		AppUtils.setSignCodeCheckEnabled(true);
		SecurityManager old = System.getSecurityManager();
		// checkExit turns System.exit into a SecurityException carrying the status, so the test
		// survives it. The empty checkPermission lets every other action, including restoring the
		// old manager, go through.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
			public void checkPermission(java.security.Permission perm) { }
		});
		try {
			// The check runs when the activity resumes and exits with status 0.
			controller.pause().resume();
			fail("the unsigned app went on");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(old);
			AppUtils.setSignCodeCheckEnabled(false);
		}
		// Before exiting, the app opens its own store page and finishes.
		assertEquals("market://details?id=me.fendedex.iwmycat", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(app.isFinishing());
	}
}
