/*
 * Exercises Facebook share, app invites, social connect and app links from a freshly built
 * AppActivity, with a new AccountServer for each test. The Facebook user, friends and deferred app
 * link are given as system properties, which stop clears. Tests find the screens the app started
 * with open, answer each Facebook request with reply, and wait with until, which idles the main
 * looper between polls. Callback results queue in answers as one-element arrays, so a null result
 * is still a value that next returns.
 */
package com.fendedex.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.fendedex.stub.AccountServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import me.fendedex.iwmycat.AppActivity;

import net.ellelor.utils.fendedex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Facebook share, invites, connect, friends and app links from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * The deferred link given to the install. It is expected to be acked during the app's start.
	 */
	private static final String DEFERRED = "https://fb.me/iwmycat?from=install";
	private AccountServer server;
	private Activity app;
	private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

	@Before
	public void start() {
		server = AccountServer.start(0);
		System.setProperty("fendedex.account.url", server.baseUrl());
		System.setProperty("facebook.user.id", "fb-1001");
		System.setProperty("facebook.user.name", "Kit Cat");
		System.setProperty("facebook.user.friends", "fb-2002:Tom,fb-3003:Ann");
		System.setProperty("facebook.deferred.applink", DEFERRED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "fb-device");
		// Creates the external-storage folder that a device has before the app starts.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs(); // as on a device
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
		for (String key : new String[] { "id", "name", "friends" }) {
			System.clearProperty("facebook.user." + key);
		}
		System.clearProperty("facebook.deferred.applink");
	}

	private void answer(Object value) {
		answers.add(new Object[] { value });
	}

	/**
	 * Idles the main looper, then polls up to 750 times at 20 ms, about 15 seconds. Null and
	 * Boolean.FALSE both mean "not yet", so a boolean supplier such as pref == null waits until
	 * the condition is true. Throws AssertionError if it never comes.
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

	private Object next() throws InterruptedException {
		return until(() -> answers.poll())[0];
	}

	/** The screen the app started last, built from its intent. */
	private <A extends Activity> A open(Class<A> type) {
		Intent intent;
		// Skips started intents for other components until one names the wanted class; null means
		// no such start was queued.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
		assertNotNull(type + " not started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Answers the Facebook screen (login, share, invite) the activity asked for, as the user did. */
	private Intent reply(Activity activity, String action, int result) throws InterruptedException {
		ShadowActivity shadow = shadowOf(activity);
		// Waits for the screen's startActivityForResult and checks its action. It then returns the
		// given result code with an empty Intent and idles so the screen handles it.
		ShadowActivity.IntentForResult asked = until(() -> shadow.getNextStartedActivityForResult());
		assertEquals(action, asked.intent.getAction());
		shadow.receiveResult(asked.intent, result, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		return asked.intent;
	}

	private String ackCount(String ack) {
		// Returns the data field of sendAck's reply for this ack, as a string.
		return AccountApi.sendAck(ack).get("data").getAsString();
	}

	@Test
	public void share2fbLogsInSharesThePhotoAndToasts() throws Exception {
		fendedex.share2fb("My cat", "Look", "assets/share.png");
		ShareActivity share = open(ShareActivity.class);
		// With no login yet the share screen asks for login first, then for the share, and the
		// shared photo URI must be a real file.
		reply(share, "com.facebook.LOGIN", Activity.RESULT_OK);
		Intent shared = reply(share, "com.facebook.SHARE", Activity.RESULT_OK);
		assertTrue(new File(Uri.parse(shared.getStringArrayListExtra("photos").get(0)).getPath()).isFile());
		assertEquals("share status:true", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		// After logout, cancelling the login ends the share with false and still finishes the
		// screen.
		com.facebook.login.LoginManager.getInstance().logOut();
		fendedex.share2fb("My cat", "Look", "assets/share.png");
		share = open(ShareActivity.class);
		reply(share, "com.facebook.LOGIN", Activity.RESULT_CANCELED);
		assertEquals("share status:false", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void appInvitesCarryTheRefLinkAndReportTheOutcome() throws Exception {
		// makeRefLink appends a dreamskyack parameter even before any Facebook login.
		assertTrue("no Facebook login yet", AppUtils.makeRefLink("https://fb.me/iwmycat").contains("?dreamskyack="));
		AppInviteRef ref = AppInviteRef.create("https://fb.me/iwmycat", "https://example.org/cat.png", this::answer);
		AppUtils.doAppInvites(app, ref);
		ShareActivity screen = open(ShareActivity.class);
		reply(screen, "com.facebook.LOGIN", Activity.RESULT_OK);
		String link = reply(screen, "com.facebook.APP_INVITE", Activity.RESULT_OK).getStringExtra("applink_url");
		assertEquals(true, next());
		assertTrue(link, link.startsWith("https://fb.me/iwmycat?dreamskyack="));
		// The ack is URL-decoded, Base64-decoded and decrypted with the key string, then checked
		// for this user's fbid and the app id.
		String ack = URLDecoder.decode(link.substring(link.indexOf('=') + 1), "UTF-8");
		String ref0 = new String(CipherUtil.decrypt(Base64Codec.decode(ack), "CIPHER_KEY_PLACEHOLDER"));
		assertTrue(ref0, ref0.contains("\"fbid\":\"fb-1001\"") && ref0.contains("\"aid\":\"iwmycat-local\""));

		// the token is kept: the next invite opens at once, and cancelling it answers false
		AppUtils.doAppInvites(app, ref);
		reply(open(ShareActivity.class), "com.facebook.APP_INVITE", Activity.RESULT_CANCELED);
		assertEquals(false, next());
	}

	@Test
	public void connectBindsLoadsFriendsAndNameThenDisconnects() throws Exception {
		AppUtils.asynLogin(app);
		String unid = until(() -> AppUtils.getUnid());
		AppUtils.loadConnectSocialFacebookName(this::answer);
		// poll with a timeout returns the queued array; its element is null because there is no
		// token yet and so no name.
		assertNull(answers.poll(5, TimeUnit.SECONDS)[0]); // no token, no name

		AppUtils.connectSocialFacebook(app, this::answer);
		// A cancelled login answers false. The second connect with RESULT_OK answers true and
		// finishes the screen.
		reply(open(FacebookSocialConnectActivity.class), "com.facebook.LOGIN", Activity.RESULT_CANCELED);
		assertEquals(false, next());
		AppUtils.connectSocialFacebook(app, this::answer);
		FacebookSocialConnectActivity screen = open(FacebookSocialConnectActivity.class);
		reply(screen, "com.facebook.LOGIN", Activity.RESULT_OK);
		assertEquals(true, next());
		assertTrue(screen.isFinishing());
		String friends = until(() -> AppUtils.loadFriendDataByType(PlatformType.FACEBOOK.getCode()));
		assertTrue(friends, friends.contains("\"id\":\"fb-2002\"") && friends.contains("\"name\":\"Ann\""));
		JsonObject fb = AccountApi.facebookSignIn("fb-1001", "Kit Cat", "token");
		// Signing in with the same Facebook id returns this device's unid, so connect bound them.
		// After disconnect the token is gone and the same sign-in gives a different unid.
		assertEquals(unid, fb.getAsJsonObject("data").get("unid").getAsString()); // bound to this unid

		AppUtils.loadConnectSocialFacebookName(this::answer);
		assertEquals("Kit Cat", next());
		AppUtils.disconnectSocialFacebook(() -> answer("unbound"));
		assertEquals("unbound", next());
		assertNull(AccessToken.getCurrentAccessToken());
		fb = AccountApi.facebookSignIn("fb-1001", "Kit Cat", "token");
		assertNotEquals(unid, fb.getAsJsonObject("data").get("unid").getAsString());
	}

	@Test
	public void appLinksAreKeptAndAckedAtTheNextStart() throws Exception {
		// Waits until the start has cleared the kept link, after which its ack count is read.
		until(() -> AppUtils.getPref("fendedex_applinks_cb", null) == null);
		assertEquals("2", ackCount(DEFERRED)); // the install's deferred link was acked at the start

		String target = "https://fb.me/iwmycat?dreamskyack=abc";
		Bundle data = new Bundle();
		data.putString("target_url", target);
		Intent inbound = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", data);
		// An inbound VIEW intent with al_applink_data stores target_url under fendedex_applinks_cb
		// and finishes the screen at once. The next AppActivity start acks it and clears the pref.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, inbound).setup().get();
		assertTrue(share.isFinishing());
		assertEquals(target, AppUtils.getPref("fendedex_applinks_cb", null));
		open(AppActivity.class); // relaunched: the next initial acks the link
		until(() -> AppUtils.getPref("fendedex_applinks_cb", null) == null);
		assertEquals("2", ackCount(target));
	}
}
