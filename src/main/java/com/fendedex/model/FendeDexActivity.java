/*
 * Hosts several login-related screens in one activity, keyed by class name, and routes navigation
 * and lifecycle events to them. onCreate compares the configured orientation with the requested
 * and the current ones. If neither matches, it only requests the configured orientation and builds
 * nothing. Otherwise it creates one non-cancelable loading dialog and a handler, shares both with
 * every screen, and sets up currentPage. Back navigation goes through switchPage. Activity results
 * and onStop are passed on to every screen.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fendedex.sdk.r.R;
import com.facebook.FacebookSdk;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FendeDexActivity extends Activity {

	private static final Logger logger = LoggerFactory.getLogger(FendeDexActivity.class);

	/**
	 * Static, so it is shared across instances and replaced each time setup completes in onCreate.
	 */
	private static Handler handler = new Handler();

	private ProgressDialog loadingDialog;

	/**
	 * Starts at HomePage on a new instance and must always be a key that onCreate put into pages.
	 */
	private String currentPage = HomePage.class.getName();

	/**
	 * Keyed by screen class name. It stays empty when onCreate stops after requesting an
	 * orientation.
	 */
	private Map<String, BaseScreen> pages = new TreeMap<String, BaseScreen>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.checkApkSignature(this);

		setTheme(android.R.style.Theme_Light_NoTitleBar);

		if (logger.isInfoEnabled()) {
			logger.info("FendeDexActivity onCreate(Bundle)");
		}

		FacebookSdk.sdkInitialize(this.getApplicationContext());

		int initOrientation = -1;

		if (AppUtils.isLandscapeConfig()) {
			initOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			initOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		logger.info("FendeDexActivity orientation:{} test for {}", initOrientation, this.getRequestedOrientation());

		Configuration config = this.getResources().getConfiguration();

		int orientation = -1;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		logger.info("FendeDexActivity config.orientation:{} {}", initOrientation, orientation);

		// Setup runs when the configured orientation equals either the requested or the current
		// one. For example, with landscape configured, a portrait device and nothing requested
		// yet, it only requests landscape, and onCreate returns with no screens built.
		if (initOrientation != this.getRequestedOrientation() && initOrientation != orientation) {
			this.setRequestedOrientation(initOrientation);
		} else {

			logger.info("FendeDexActivity start ok");

			AppUtils.initLang(this);
			AppUtils.onCreate(this);

			handler = new Handler();

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			loadingDialog = new TimedProgressDialog(this);
			loadingDialog.setMessage(this.getResources().getString(R.string.loading_status));
			loadingDialog.setCancelable(false);

			pages.put(HomePage.class.getName(), new HomePage(this, loadingDialog, handler));
			pages.put(RegisterScreen.class.getName(), new RegisterScreen(this, loadingDialog, handler));
			pages.put(SettingScreen.class.getName(), new SettingScreen(this, loadingDialog, handler));
			pages.put(ForgetPasswordPage.class.getName(), new ForgetPasswordPage(this, loadingDialog, handler));
			pages.put(PasswordEditPage.class.getName(), new PasswordEditPage(this, loadingDialog, handler));
			pages.put(BindAccountController.class.getName(), new BindAccountController(this, loadingDialog, handler));

			// On a new instance this sets up HomePage.
			pages.get(currentPage).setupViews();

			// Clears the starting focus and hides the keyboard.
			final View focused = this.getCurrentFocus();

			if (focused != null) {
				focused.clearFocus();
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug("facebook return from result");
		super.onActivityResult(requestCode, resultCode, data);

		// Every screen receives every result, so each one has to ignore request codes it didn't
		// start.
		for (BaseScreen controller : pages.values()) {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		if (AppUtils.isLandscapeConfig()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
		AppUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.onPause(this);

		if (logger.isInfoEnabled()) {
			logger.info("onPause()");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.onDestroy(this);

		if (logger.isInfoEnabled()) {
			logger.info("onDestroy()");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.onStart(this);
		if (logger.isInfoEnabled()) {

			logger.info("onStart()");
		}

	}

	@Override
	protected void onStop() {

		// The loading dialog is cancelled before the screens are told the activity stopped.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}

		for (BaseScreen controller : pages.values()) {
			controller.onActivityStop();
		}

		AppUtils.onStop(this);
		super.onStop();
		if (logger.isInfoEnabled()) {

			logger.info("onStop()");
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		if (logger.isInfoEnabled()) {
			logger.info("finish()");
		}
	}

	/**
	 * setupViews runs before currentPage changes. If it throws, the current page stays the same.
	 * The key must already be in pages.
	 */
	protected final void switchPage(String page) {
		pages.get(page).setupViews();
		currentPage = page;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back steps up one level. Register, settings and bind go to home, and forgot password and
		// password edit go to settings. From any other page it posts LoginFailureNotifier and
		// finishes. Back is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (RegisterScreen.class.getName().equalsIgnoreCase(currentPage)) {
				switchPage(HomePage.class.getName());
			} else if (SettingScreen.class.getName().equalsIgnoreCase(currentPage)) {
				switchPage(HomePage.class.getName());
			} else if (ForgetPasswordPage.class.getName().equalsIgnoreCase(currentPage)) {
				switchPage(SettingScreen.class.getName());
			} else if (PasswordEditPage.class.getName().equalsIgnoreCase(currentPage)) {
				switchPage(SettingScreen.class.getName());
			} else if (BindAccountController.class.getName().equalsIgnoreCase(currentPage)) {
				switchPage(HomePage.class.getName());
			} else {
				handler.post(new LoginFailureNotifier());

				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Only logs and defers to super. The screens are not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		if (logger.isInfoEnabled()) {
			logger.info("onConfigurationChanged(Configuration)");
		}
		super.onConfigurationChanged(newConfig);

	}
}
