/*
 * Runs the game's start once under Robolectric and prints what happened, without asserting. It
 * starts AccountServer, points fendedex.account.url at it and fixes ANDROID_ID before building
 * AppActivity. It then waits for the server products and calls asynLogin, waiting for a unid.
 * Last, it evaluates one script and prints the scripts evaluated and the toast count.
 */
package com.fendedex.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.fendedex.stub.AccountServer;

import me.fendedex.iwmycat.AppActivity;

import net.ellelor.utils.sysUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the game's main activity under Robolectric against the account server
 * stand-in on 127.0.0.1; it prints what the start did. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		AccountServer server = AccountServer.start(0);
		System.setProperty("fendedex.account.url", server.baseUrl());
		System.out.println("account server stand-in: " + server.baseUrl());
		// Set before the activity is built, so the start and the guest login read this device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"start-device");
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("started " + app.getClass().getName() + ", SDK app id " + AppUtils.getAppId());
		// Polls up to 100 times at 50 ms, about 5 seconds. It prints whatever has loaded by then,
		// even nothing.
		for (int i = 0; i < 100 && AppUtils.getServerProducts().isEmpty(); i++) {
			Thread.sleep(50);
		}
		System.out.println("server app info loaded, products: " + AppUtils.getServerProducts().keySet()
				+ ", online config time " + AppUtils.loadAppConfigTime());
		AppUtils.asynLogin(app);
		// The same bound applies to the unid; a null unid is printed as is.
		for (int i = 0; i < 100 && AppUtils.getUnid() == null; i++) {
			Thread.sleep(50);
		}
		System.out.println("guest login: unid " + AppUtils.getUnid() + ", location "
				+ AppUtils.getUserLocation());
		sysUtils.execScript("cc.log('hello from the start')");
		Thread.sleep(200);
		// The sleep and the idle give the script time to be queued and let the main looper run
		// posted work before printing.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("scripts evaluated: " + Cocos2dxJavascriptJavaBridge.evaluated());
		System.out.println("toasts: " + ShadowToast.shownToastCount());
		server.stop();
	}
}
