/*
 * Tests the pay flow end to end. fendedex.purchase and AppUtils.startPay launch
 * FendeDexPayActivity, whose buttons create orders on a local AccountServer that the test then
 * marks paid. Results come back as ChargeCallback calls recorded in charges, or as g_iapCB scripts
 * counted through the Cocos2dx bridge. Each test starts its own server, clears AppUtils' cached
 * app info and pay types by reflection, fixes ANDROID_ID and waits for the server's products. The
 * helpers chain: open() builds the started pay screen and waits for its progress dialog to close,
 * order() clicks a button and waits for a new order id, and failureToast waits for a new toast.
 */
package com.fendedex.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.vending.billing.InAppBillingStandIn;
import com.fendedex.sdk.r.R;
import com.fendedex.stub.AccountServer;
import com.google.gson.JsonObject;
import com.mol.payment.MOLPayment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.fendedex.iwmycat.AppActivity;

import net.ellelor.utils.fendedex;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** fendedex.purchase, pay (debug, Google, MOL, MyCard, Amazon, other pay, unknown product, back) and the pay box. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static final String SKU = "iwmycat.coins.100";
	private AccountServer server;
	private AppActivity app;
	/**
	 * A synchronized list, because until polls it while payment callbacks add to it.
	 */
	private final List<String> charges = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Each charge is recorded as "success productId payload", for example "true iwmycat.coins.100
	 * g1"; a null payload reads "null".
	 */
	private final ChargeCallback recorder = (success, productId, payload) -> charges.add(success + " " + productId + " " + payload);

	@Before
	public void start() throws Exception {
		// A fresh server for each test keeps one test's orders and away state from reaching the
		// next test.
		server = AccountServer.start(0);
		System.setProperty("fendedex.account.url", server.baseUrl());
		for (String name : new String[] { "serverAppInfo", "payTypes" }) { // a fresh process has neither
			// The fields are private static, so they are reached by reflection and set to null so
			// they are fetched again.
			Field field = AppUtils.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "pay-device");
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Waits for the product list, so that purchasing SKU finds it.
		until(() -> !AppUtils.getServerProducts().isEmpty());
	}

	@After
	public void stop() {
		// Debug mode is switched off again so the debug button does not show in later tests.
		AppUtils.setDebugable(false);
		server.stop();
	}

	/**
	 * Polls up to 750 times with 20 ms sleeps, about 15 seconds, running the main looper on each
	 * pass; it fails with "never came".
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("never came", done.getAsBoolean());
	}

	private void login() throws InterruptedException {
		// The login counts as finished once AppUtils has a unid.
		AppUtils.asynLogin(app);
		until(() -> AppUtils.getUnid() != null);
	}

	private FendeDexPayActivity open(Activity from) throws InterruptedException {
		// Fails unless the next started activity is the pay screen. The screen is then built from
		// that same intent, so it gets the product and payload that were sent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(FendeDexPayActivity.class.getName(), intent.getComponent().getClassName());
		FendeDexPayActivity pay = Robolectric.buildActivity(FendeDexPayActivity.class, intent).setup().get();
		until(() -> !pay.progressDialog.isShowing());
		return pay;
	}

	private FendeDexPayActivity payScreen(String payload) throws InterruptedException {
		AppUtils.startPay(app, SKU, payload, recorder);
		return open(app);
	}

	/**
	 * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The bridge's evaluated list grows across calls, so tests record a count before acting and
	 * then wait for it to rise by one.
	 */
	private static int scripts(String script) {
		return Collections.frequency(Cocos2dxJavascriptJavaBridge.evaluated(), script);
	}

	/** Clicks a pay button; once the server holds the new order (not run on yet), the test's own call may pay it. */
	private String order(Activity pay, int button) throws InterruptedException {
		// The id is read before the click, so a change in it can only come from the order this
		// click creates.
		String before = server.lastOrderId();
		pay.findViewById(button).performClick();
		return newOrder(before);
	}

	private String newOrder(String before) throws InterruptedException {
		// String.valueOf turns null into "null", so the loop also works when no order existed
		// before. It waits up to 500 × 20 ms without running the looper.
		for (int i = 0; i < 500 && String.valueOf(before).equals(String.valueOf(server.lastOrderId())); i++) {
			Thread.sleep(20);
		}
		assertNotEquals(before, server.lastOrderId());
		return server.lastOrderId();
	}

	private void failureToast(String text, int before) throws InterruptedException {
		until(() -> ShadowToast.shownToastCount() > before);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchaseShowsThePayScreenThenBackOrAPaidOrderAnswersTheScript() throws Exception {
		login();
		String failed = "g_iapCB('" + SKU + "', -1)", paid = "g_iapCB('" + SKU + "', 1)";
		int fails = scripts(failed), paids = scripts(paid);
		fendedex.purchase(SKU);
		FendeDexPayActivity pay = open(app);
		// The screen shows the product's price, 0.99 for SKU.
		assertEquals("Price: 0.99", ((android.widget.TextView) pay.findViewById(R.id.fendedex_payment_price)).getText());
		// The Amazon button appears only later, so it is waited for. MOL and MyCard show at once,
		// while the Google, debug and other buttons stay hidden on this screen.
		until(() -> shown(pay, R.id.fendedex_pay_amazon));
		assertTrue(shown(pay, R.id.fendedex_pay_mol) && shown(pay, R.id.fendedex_pay_mycard));
		assertFalse(shown(pay, R.id.fendedex_pay_google) || shown(pay, R.id.fendedex_pay_debug) || shown(pay, R.id.fendedex_pay_other));
		// Back sends the failure script exactly once and finishes the screen.
		pay.findViewById(R.id.payment_back).performClick();
		until(() -> scripts(failed) == fails + 1);
		assertTrue(pay.isFinishing());

		fendedex.purchase(SKU);
		FendeDexPayActivity pay2 = open(app);
		String orderId = order(pay2, R.id.fendedex_pay_mol);
		// The order is marked paid both on the server and in the MOL stub; only then does the paid
		// script run once.
		server.setOrderPaid(orderId);
		MOLPayment.setPaid(orderId);
		until(() -> scripts(paid) == paids + 1);

		// An unknown product gets the failure script straight away, and no pay screen is started.
		fendedex.purchase("iwmycat.unknown");
		until(() -> scripts("g_iapCB('iwmycat.unknown', -1)") > 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void molMyCardAndAmazonRunTheServersOrderAndUnpaidFail() throws Exception {
		login();
		FendeDexPayActivity pay = payScreen("p1");
		int toasts = ShadowToast.shownToastCount();
		// Unpaid orders fail the same way on all three buttons, and none of them records a charge.
		order(pay, R.id.fendedex_pay_mol);
		failureToast("The order failed", toasts);

		toasts = ShadowToast.shownToastCount();
		order(pay, R.id.fendedex_pay_mycard);
		// MyCard first shows a progress dialog whose positive button has to be clicked before the
		// order is checked.
		until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialogBase);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		failureToast("The order failed", toasts);

		toasts = ShadowToast.shownToastCount();
		until(() -> shown(pay, R.id.fendedex_pay_amazon));
		order(pay, R.id.fendedex_pay_amazon);
		failureToast("onPurchaseResponse: FAILED", toasts);
		assertTrue(charges.isEmpty());
	}

	@Test
	public void debugButtonFinishesTheDebugOrder() throws Exception {
		login();
		AppUtils.setDebugable(true);
		FendeDexPayActivity pay = payScreen("dbg");
		assertTrue(shown(pay, R.id.fendedex_pay_debug));
		pay.findViewById(R.id.fendedex_pay_debug).performClick();
		String before = server.lastOrderId();
		// The order is created only after the confirm dialog's positive button is clicked, which
		// is why the id is read before the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		server.setOrderPaid(newOrder(before));
		until(() -> charges.contains("true " + SKU + " dbg"));
	}

	@Test
	public void asynStartPayLogsInAsAGuestFirst() throws Exception {
		server.setAway(true); // a guest login or app info the server can't answer fails the pay once
		AppUtils.asynStartPay(app, SKU, "p1", recorder);
		// asynStartPay reports this first failure with payload null.
		until(() -> charges.contains("false " + SKU + " null"));
		// serverAppInfo is cleared again, so startPay has to fetch it from the away server and
		// fails with its payload "p1".
		Field info = AppUtils.class.getDeclaredField("serverAppInfo");
		info.setAccessible(true);
		info.set(null, null);
		AppUtils.startPay(app, SKU, "p1", recorder);
		until(() -> charges.contains("false " + SKU + " p1"));
		server.setAway(false);
		// The guest login failed while the server was away, so there is still no unid. The next
		// asynStartPay logs in first and then opens the pay screen.
		assertNull(AppUtils.getUnid());
		AppUtils.asynStartPay(app, SKU, "p2", recorder);
		until(() -> AppUtils.getUnid() != null && shadowOf(app).peekNextStartedActivity() != null);
		open(app);
	}

	@Test
	public void googleBillingBuysVerifiesConsumesAndResendsAfterTheServerWasAway() throws Exception {
		login();
		InAppBillingStandIn billing = new InAppBillingStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		FendeDexPayActivity pay = payScreen("g1");
		until(() -> shown(pay, R.id.fendedex_pay_google));
		int toasts = ShadowToast.shownToastCount();
		order(pay, R.id.fendedex_pay_google);
		failureToast("The order failed", toasts);

		billing.setPaid(SKU);
		server.setOrderPaid(order(pay, R.id.fendedex_pay_google));
		until(() -> shadowOf(pay).getLastIntentSenderRequest() != null); // its answer never comes back

		payScreen("g2"); // the owned purchase is consumed and verified
		// The g1 purchase left owned is consumed and verified, recording its charge and emptying
		// the owned data.
		until(() -> charges.contains("true " + SKU + " g1") && billing.ownedData().isEmpty());
		billing.setPaid(SKU);
		FendeDexPayActivity pay2 = payScreen("g2");
		String g2 = order(pay2, R.id.fendedex_pay_google);
		server.setOrderPaid(g2);
		until(() -> shadowOf(pay2).getLastIntentSenderRequest() != null);
		// Request code 10001 delivers the Google purchase answer to the pay screen.
		shadowOf(pay2).callOnActivityResult(10001, Activity.RESULT_OK, billing.lastAnswer());
		until(() -> charges.contains("true " + SKU + " g2"));

		toasts = ShadowToast.shownToastCount();
		FendeDexPayActivity pay3 = payScreen("g3"); // g2's order is paid once: consumed, not asked for again
		until(() -> billing.ownedData().isEmpty());
		for (int step = 0; step < 2; step++) { // the consume's answer, then any verify that it starts
			long sent = FendeDexPayActivity.executor.getTaskCount();
			until(() -> FendeDexPayActivity.executor.getCompletedTaskCount() >= sent);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Consuming g2's already-paid purchase again must not show a failure toast.
		assertEquals("no failure toast", toasts, ShadowToast.shownToastCount());
		billing.setPaid(SKU);
		String orderId = order(pay3, R.id.fendedex_pay_google);
		server.setOrderPaid(orderId);
		until(() -> shadowOf(pay3).getLastIntentSenderRequest() != null);
		// The server is away when the answer arrives, so the result fails and the order id is kept
		// in the "GOOGLE_PAY_RESULT" pref.
		server.setAway(true);
		toasts = ShadowToast.shownToastCount();
		shadowOf(pay3).callOnActivityResult(10001, Activity.RESULT_OK, billing.lastAnswer());
		failureToast("The order failed", toasts);
		assertTrue(AppUtils.getPref("GOOGLE_PAY_RESULT", "").contains(orderId));
		server.setAway(false);
		Robolectric.buildActivity(AppActivity.class).setup(); // the next initial sends it again
		until(() -> charges.contains("true " + SKU + " g3"));
		assertFalse(AppUtils.getPref("GOOGLE_PAY_RESULT", "").contains(orderId));
		// g2 is charged exactly once even though its purchase was handled again.
		assertEquals(1, Collections.frequency(charges, "true " + SKU + " g2"));
	}

	@Test
	public void payBoxPaysAnEncodedOrderAndItsResultPaysThePayScreen() throws Exception {
		login();
		// Builds the order the pay box expects, then encrypts it with the key and Base64-encodes
		// it into "param".
		JsonObject order = new JsonObject();
		order.addProperty("appid", AppUtils.getAppId());
		order.addProperty("appkey", AppUtils.getAppKey());
		order.addProperty("unid", AppUtils.getUnid());
		order.addProperty("product", SKU);
		order.addProperty("payload", "box");
		order.addProperty("lang", 1);
		order.addProperty("debug", true);
		order.add("jsonAppInfo", AppUtils.getServerAppInfo().jsonAppInfo);
		String param = Base64Codec.encode(CipherUtil.encrypt(order.toString().getBytes(), "CIPHER_KEY_PLACEHOLDER"));
		Activity box = Robolectric.buildActivity(PayboxActivity.class,
				new Intent(app, PayboxActivity.class).putExtra("param", param)).setup().get();
		FendeDexPayActivity pay = open(box);
		// The pay box's screen hides the Amazon and Google buttons.
		assertFalse(shown(pay, R.id.fendedex_pay_amazon) || shown(pay, R.id.fendedex_pay_google));
		String orderId = order(pay, R.id.fendedex_pay_mol);
		server.setOrderPaid(orderId);
		MOLPayment.setPaid(orderId);
		// The box finishes with OK. Its "pay_other_result" extra, decoded and then decrypted with
		// the server's public key, holds the order id and the payload "box".
		until(() -> box.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
		Intent result = shadowOf(box).getResultIntent();
		String signed = new String(AdLifecycleHelper.rsaDecrypt(Base64Codec.decode(result.getStringExtra("pay_other_result")),
				AppUtils.getServerAppInfo().pubKey));
		assertTrue(signed, signed.contains(orderId) && signed.contains("\"payload\":\"box\""));

		FendeDexPayActivity other = payScreen("game"); // other pay's answer is used once
		// Request code 10002 hands the pay box result to the pay screen. The first use charges
		// with the box's payload "box", not "game"; the same result given again fails with "game".
		shadowOf(other).callOnActivityResult(10002, Activity.RESULT_OK, result);
		until(() -> charges.contains("true " + SKU + " box"));
		FendeDexPayActivity again = payScreen("game");
		shadowOf(again).callOnActivityResult(10002, Activity.RESULT_OK, result);
		until(() -> charges.contains("false " + SKU + " game"));

		File apk = new File(AppUtils.getSaveFilePath(app), "sign_paybox"); // the pay box package is installed from a content URI
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "package".getBytes());
		// Installing starts a screen whose data is a content URI, and that URI streams back the
		// bytes written to the file above.
		new InstallClickListener(again).onClick(null);
		Uri installed = shadowOf(again).getNextStartedActivity().getData();
		assertEquals("content", installed.getScheme());
		assertEquals("package", new String(app.getContentResolver().openInputStream(installed).readAllBytes()));
	}
}
