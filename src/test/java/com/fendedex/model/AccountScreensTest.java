/*
 * Drives the login, register, bind, forgot-password and edit-password pages through a real
 * AppActivity and FendeDexActivity under Robolectric. AccountServer is started once per class and
 * its URL is set as a property before any test runs. Each test opens the page with startLogin,
 * types into fields and clicks buttons, then waits on the main looper for the server's reply. The
 * LoginCallback counts successes in logins and failures in failures, and tests assert on these, on
 * toasts and on page state.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fendedex.sdk.r.R;
import com.fendedex.stub.AccountServer;

import java.util.ArrayList;
import java.util.List;

import me.fendedex.iwmycat.AppActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account screens that AppUtils.startLogin opens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Started once for the whole class; fendedex.account.url points at its baseUrl.
	 */
	private static AccountServer server;
	private final List<Bundle> logins = new ArrayList<Bundle>();
	private int failures;
	private Activity app;
	private Activity page;

	@BeforeClass
	public static void startServer() {
		server = AccountServer.start(0);
		System.setProperty("fendedex.account.url", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private void startLogin() {
		// Built once per test instance and reused, so a second startLogin in the same test opens a
		// new page from the same app. That is how the auto-login after registering is checked.
		if (app == null) {
			app = Robolectric.buildActivity(AppActivity.class).setup().get();
		}
		AppUtils.startLogin(app, new LoginCallback() {
			@Override
			public void callback(boolean success, Bundle data) {
				if (success) {
					logins.add(data);
				} else {
					failures++;
				}
			}
		});
		// The intent AppUtils just started from the app is built into the page, and its
		// LoginCallback reports back to this instance.
		Intent intent = shadowOf(app).getNextStartedActivity();
		page = Robolectric.buildActivity(FendeDexActivity.class, intent).setup().get();
	}

	private void type(int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private void click(int id) {
		page.findViewById(id).performClick();
	}

	private void back() {
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the main looper until the server's reply has been handled: a toast, or the wanted logins. */
	private void await(int loginsWanted) throws InterruptedException {
		// Toasts are reset first, so loginsWanted 0 waits for a new toast rather than one left
		// from an earlier local check.
		ShadowToast.reset();
		// Polls up to 1500 times at 10 ms, about 15 seconds, idling the main looper each round so
		// posted results run. It stops early once the condition holds and never fails by itself on
		// timeout, leaving that to the caller's asserts.
		for (int i = 0; i < 1500 && (loginsWanted == 0 ? ShadowToast.getLatestToast() == null : logins.size() < loginsWanted); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/**
	 * A bad email is rejected before any request. A known user with a matching email gets
	 * CODE_SUCCESS and returns to the login page, and back from there ends with one failure and
	 * the page finishing.
	 */
	@Test
	public void backStepsUpThroughThePagesAndForgotPasswordChecksTheEmail() throws Exception {
		startLogin();
		assertNotNull(page.findViewById(R.id.login_btn));
		click(R.id.register_btn);
		assertNotNull(page.findViewById(R.id.reg_password_edit_2));
		back();
		click(R.id.setting_btn);
		assertEquals(View.GONE, page.findViewById(R.id.binding).getVisibility());
		click(R.id.forget_pwd_btn);
		type(R.id.user_edit, "someone");
		type(R.id.reg_email_edit, "not-an-email");
		click(R.id.forget_btn);
		assertEquals(text(R.string.email_format_error), toast());
		back();
		assertNotNull(page.findViewById(R.id.edit_pwd_btn));
		// The account is created directly through AccountApi, so the forgot-password request below
		// has a matching user and email.
		assertEquals(1000, AccountApi.signUp("player_f", "secret1", "f@cat.test").get("code").getAsInt());
		click(R.id.forget_pwd_btn);
		type(R.id.user_edit, "player_f");
		type(R.id.reg_email_edit, "f@cat.test");
		click(R.id.forget_btn);
		await(0);
		assertEquals(text(R.string.CODE_SUCCESS), toast());
		assertNotNull(page.findViewById(R.id.login_btn));
		back();
		// Idling delivers the failure callback posted by the back press before failures is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, failures);
		assertTrue(page.isFinishing());
	}

	/**
	 * "ab" is rejected locally, then "player_r" signs up and logs in. The second startLogin logs
	 * in with no clicks, which adds the second entry.
	 */
	@Test
	public void registerChecksTheIdThenLogsInAndAutoLoginFollows() throws Exception {
		startLogin();
		click(R.id.register_btn);
		type(R.id.reg_username_edit, "ab");
		type(R.id.reg_password_edit, "secret1");
		type(R.id.reg_password_edit_2, "secret1");
		click(R.id.register_btn);
		assertEquals(text(R.string.accountid_size), toast());
		type(R.id.reg_username_edit, "player_r");
		click(R.id.register_btn);
		await(1);
		assertEquals(AppUtils.getUnid(), logins.get(0).getString("unid"));
		assertTrue(page.isFinishing());
		startLogin();
		await(2);
		assertEquals(2, logins.size());
	}

	@Test
	public void wrongPasswordToastsAndEditPasswordChangesIt() throws Exception {
		startLogin();
		assertEquals(1000, AccountApi.signUp("player_e", "secret1", "").get("code").getAsInt());
		type(R.id.user_edit, "player_e");
		type(R.id.password_edit, "wrong99");
		click(R.id.login_btn);
		await(0);
		String wrong = toast();
		// The wrong-password toast is the message followed by the server code 1102 in brackets.
		assertEquals(text(R.string.CODE_PASSWORD_ERROR) + "(1102)", wrong);
		click(R.id.setting_btn);
		click(R.id.edit_pwd_btn);
		type(R.id.user_edit, "player_e");
		type(R.id.password_edit, "secret1");
		type(R.id.npwd_edit, "secret2");
		type(R.id.npwd_edit2, "secret2");
		click(R.id.edit_btn);
		await(0);
		assertEquals(text(R.string.CODE_SUCCESS), toast());
		// After a successful change the login page comes back with the new password already filled
		// in.
		assertEquals("secret2", ((EditText) page.findViewById(R.id.password_edit)).getText().toString());
		type(R.id.password_edit, "secret1");
		click(R.id.login_btn);
		await(0);
		// The old password now gets the same toast the wrong one did.
		assertEquals(wrong, toast());
		type(R.id.password_edit, "secret2");
		click(R.id.login_btn);
		await(1);
		assertEquals(1, logins.size());
	}

	@Test
	public void guestPlaysThenBindsTheGuestAccount() throws Exception {
		// Sets a fixed ANDROID_ID for the guest login in this test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "guest-device-4");
		startLogin();
		click(R.id.guest_btn);
		await(1);
		assertEquals(1, logins.size());
		String unid = AppUtils.getUnid();
		assertNotNull(unid);
		// Guest login leaves a non-empty guest_login pref. Binding later clears it to "" and keeps
		// the same unid.
		assertFalse(AppUtils.getPref("guest_login", "").isEmpty());
		startLogin();
		click(R.id.setting_btn);
		click(R.id.binding);
		type(R.id.reg_username_edit, "player_b");
		type(R.id.reg_password_edit, "secret1");
		type(R.id.reg_password_edit_2, "secret1");
		type(R.id.reg_email_edit, "");
		click(R.id.binding_button);
		await(2);
		assertEquals("", AppUtils.getPref("guest_login", null));
		assertEquals(unid, logins.get(1).getString("unid"));
	}

	@Test
	public void facebookLoginThenLogoutHidesItsButton() throws Exception {
		System.setProperty("facebook.user.id", "fb-5");
		System.setProperty("facebook.user.name", "Fay");
		startLogin();
		click(R.id.facebook_btn);
		// Answers the screen the page started for Facebook with RESULT_OK, as if the user
		// accepted.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		await(1);
		assertEquals(AppUtils.getUnid(), logins.get(0).getString("unid"));
		startLogin();
		click(R.id.setting_btn);
		// The logout button shows after a Facebook login and is gone once logout_fb has been
		// clicked.
		assertEquals(View.VISIBLE, page.findViewById(R.id.logout_fb).getVisibility());
		click(R.id.logout_fb);
		click(R.id.setting_btn);
		assertEquals(View.GONE, page.findViewById(R.id.logout_fb).getVisibility());
	}
}
