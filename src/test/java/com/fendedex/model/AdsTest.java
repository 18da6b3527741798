/*
 * Checks the ad paths AppUtils exposes, each test on a fresh AppActivity, with AccountServer
 * started once for the class. The shared AdBuyCallback records each show, reward and dismiss into
 * events in order, so tests compare the whole sequence as one string. Later tests drive heyzap's
 * static methods and read the scripts Cocos2dxJavascriptJavaBridge evaluated. One test advances
 * the main looper's clock to see failed fetches tried again.
 */
package com.fendedex.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.applovin.sdk.AppLovinSdk;
import com.fendedex.stub.AccountServer;
import com.flurry.android.FlurryAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.fendedex.iwmycat.AppActivity;

import net.ellelor.utils.heyzap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** heyzap, ads and AdMob banners. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private static AccountServer server;
	private AppActivity app;
	private final List<String> events = new ArrayList<String>();
	/**
	 * A field initialiser runs per test instance, so events starts empty in every test.
	 */
	private final AdBuyCallback callback = new AdBuyCallback() {
		public void buyResultCallback(int result) { events.add("reward " + result); }
		public void onContentShow() { events.add("show"); }
		public void onContentDismiss() { events.add("dismiss"); }
	};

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
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void adBuyRegistersTheFourNetworksAndShowsChartboostWithItsReward() {
		AppUtils.initAdBuyCallback(app, callback);
		// initAdBuyCallback must leave exactly these four networks ready, and VUNGLE must not be.
		for (String network : new String[] { "FYBER", "TAPJOY", "ADMOB", "CHARTBOOST" }) {
			assertTrue(network, AdNetworkRegistry.isAdReady(network));
		}
		assertFalse("VUNGLE is not in initNetworks' list", AdNetworkRegistry.isAdReady("VUNGLE"));
		assertTrue(AppUtils.isAdBuyEnabled());
		assertTrue(AppUtils.startAdBuy());
		int reward = AdNetworkRegistry.getRewardAmount();
		// One startAdBuy gives show, then the reward with the registry's amount, then dismiss.
		// Afterwards the CHARTBOOST video that was shown is no longer ready.
		assertEquals("[show, reward " + reward + ", dismiss]", events.toString());
		assertFalse("the shown video is used up", AdNetworkRegistry.isAdReady("CHARTBOOST"));
	}

	@Test
	public void admobInterstitialShowsThroughStartAdmobAndReloads() {
		AppUtils.initAdBuyCallback(app, callback);
		assertTrue(AppUtils.isAdmobEnabled());
		assertTrue(AppUtils.startAdmob());
		assertEquals("[show, dismiss]", events.toString());
		// Still enabled after showing, since the interstitial is loaded again.
		assertTrue(AppUtils.isAdmobEnabled());
	}

	@Test
	public void moreAppAndInterstitialShowChartboostAndAreFalseWhenNoneCached() {
		AppUtils.initAdBuyCallback(app, callback);
		assertTrue(AppUtils.isMoreAppEnabled());
		assertTrue(AppUtils.startMoreApp());
		assertEquals("[show, dismiss]", events.toString());
		// With nothing cached the second start returns false, yet the check right after is true
		// again.
		assertFalse(AppUtils.startMoreApp());
		assertTrue("the failed check cached the next one", AppUtils.isMoreAppEnabled());
		events.clear();
		assertTrue(AppUtils.isInterstitialEnabled());
		assertTrue(AppUtils.startInterstitial());
		// The interstitial path also reports a reward between show and dismiss. The second start
		// adds no events, so the count stays at 3.
		assertEquals("[show, reward " + AdNetworkRegistry.getRewardAmount() + ", dismiss]", events.toString());
		assertFalse(AppUtils.startInterstitial());
		assertEquals(3, events.size());
	}

	@Test
	public void aFailedFetchIsTriedAgainLater() {
		// Flurry's agent is not initialised and AppLovin is started without a context, so the
		// first fetches fail. Once both are set up, idling the looper for a minute runs the
		// delayed retries and both become ready.
		FlurryInterstitialAd flurry = new FlurryInterstitialAd(app, "", "space"); // its agent is not ready yet
		AppLovinRewardAdapter appLovin = new AppLovinRewardAdapter(app);
		AppLovinSdk.initializeSdk(null);
		appLovin.show(); // the next preload fails
		assertFalse(flurry.isAdReady() || appLovin.isAdReady());
		FlurryAgent.init(app, "flurry-key");
		AppLovinSdk.initializeSdk(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(flurry.isAdReady() && appLovin.isAdReady());
	}

	@Test
	public void admobBannerIsAddedHiddenAndToggled() {
		AppUtils.addAdmobBanner(app, "banner-unit", Gravity.BOTTOM);
		assertTrue(AppUtils.isHadAdmobBanner("banner-unit"));
		assertFalse(AppUtils.isHadAdmobBanner("other-unit"));
		// The banner's view id is the unit name's hashCode, so it can be found without a
		// reference. It starts GONE and is toggled by show and hide.
		View banner = app.findViewById("banner-unit".hashCode());
		assertEquals(View.GONE, banner.getVisibility());
		AppUtils.showAdmobBanner("banner-unit");
		assertEquals(View.VISIBLE, banner.getVisibility());
		AppUtils.hiddenAdmobbanner("banner-unit");
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void heyzapReportsReadyAndEachRewardOutcomeToTheScripts() throws Exception {
		// Idling first lets heyzap's fetches complete, so both the reward and the interstitial
		// report ready.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heyzap.isRewardReadyStatic());
		assertTrue(heyzap.isInterstitialReadyStatic());
		heyzap.showInterstitialStatic();
		assertFalse("shown, the next is being fetched", heyzap.isInterstitialReadyStatic());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heyzap.isInterstitialReadyStatic());
		// A task is run on the GL thread and awaited, so engine work queued earlier is done before
		// the script count is taken.
		final CountDownLatch engineIdle = new CountDownLatch(1);
		app.runOnGLThread(engineIdle::countDown);
		assertTrue(engineIdle.await(5, TimeUnit.SECONDS));

		// Only scripts evaluated after this index count. Two reward shows must give two
		// rewardReady calls, then rewardDone(1) and rewardDone(-1), in that order.
		int before = Cocos2dxJavascriptJavaBridge.evaluated().size();
		heyzap.showRewardVideoStatic();
		heyzap.showRewardVideoStatic();
		shadowOf(Looper.getMainLooper()).idle();
		waitForScripts(before, "adHandler.rewardReady();", "adHandler.rewardReady();",
				"adHandler.rewardDone(1)", "adHandler.rewardDone(-1)");
		assertTrue(heyzap.isRewardReadyStatic());
		before = Cocos2dxJavascriptJavaBridge.evaluated().size();
		// Once the activity is finishing, a reward show ends in rewardDone(0).
		app.finish();
		heyzap.showRewardVideoStatic();
		waitForScripts(before, "adHandler.rewardDone(0)");
	}

	/**
	 * Polls up to 500 times at 20 ms, keeping only evaluated scripts that exactly match the
	 * expected ones, in evaluation order. The final compare fails if they never all arrive or
	 * arrive in another order.
	 */
	private static void waitForScripts(int from, String... scripts) throws InterruptedException {
		List<String> expected = Arrays.asList(scripts);
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 500 && seen.size() < scripts.length; i++) {
			Thread.sleep(20);
			List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
			seen = new ArrayList<String>(all.subList(from, all.size()));
			seen.retainAll(expected);
		}
		assertEquals(expected, seen.subList(0, Math.min(seen.size(), scripts.length)));
	}
}
