package com.fendedex.model;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.fendedex.sdk.r.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Full-screen step that downloads the expansion files and then an optional extra resource. It
 * passes the outcome to the download callback and closes.
 */
public class DownloadActivity extends Activity {

	static final Logger logger = LoggerFactory.getLogger(DownloadActivity.class);

	Handler handler;

	ServerAppInfo downloadInfo;

	private long lastBackPressTime = 0L;
	private ProgressDialogBase exitDialog;

	private ObbDownloader downloader;
	ProgressBar progressBar;
	Runnable retryTask;
	RoomEventListener progressListener;

	// Salt handed to ObbRequest; set the real value here.
	private static final byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("download start");

		super.onCreate(savedInstanceState);

		AppUtils.checkApkSignature(this);

		setTheme(android.R.style.Theme_Light_NoTitleBar);

		// The wanted orientation is requested before the layout is set. onResume requests it
		// again.
		if (AppUtils.isLandscapeConfig()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		logger.info("download onCreate()");

		AppUtils.initLang(this);
		AppUtils.onCreate(this);

		setContentView(R.layout.fendedex_download);

		int bgId;
		if (AppUtils.isLandscapeConfig()) {
			bgId = R.drawable.fendedex_bg_lx;
		} else {
			bgId = R.drawable.fendedex_bg_px;
		}

		findViewById(R.id.bg_view).setBackgroundResource(bgId);

		progressBar = (ProgressBar) findViewById(R.id.download_progress);
		downloadInfo = AppUtils.getServerAppInfo();

		handler = new Handler();

		// Network type 1 (mobile data) asks the user first, type 2 starts at once, and any other
		// value shows a no-network dialog with retry.
		switch (AppUtils.getNetworkType(this)) {
		case 1:
			// mobile data: ask the user before downloading
			ProgressDialogBase pdb = new ProgressDialogBase(this);
			pdb.setTitle(R.string.login_alt_title);
			pdb.setMessage(R.string.phone_network_status_mobile_msg);

			pdb.setPositiveButton(android.R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finishWithResult(false, null);
						}
					});

			// In this dialog the negative button goes ahead with the download and the positive
			// button cancels.
			pdb.setNegativeButton(R.string.enter_label,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							download();
						}
					});
			pdb.show();

			break;
		case 2:
			download();
			break;
		default:
			pdb = new ProgressDialogBase(this);
			pdb.setTitle(R.string.login_alt_title);
			pdb.setMessage(R.string.phone_network_status_none_msg);

			pdb.setPositiveButton(android.R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finishWithResult(false, null);
						}
					});

			pdb.setNegativeButton(R.string.retry_lable,
					new DownloadActivity$2(this, pdb));
			pdb.show();
			break;
		}
	}

	/**
	 * A file counts as present when its length equals the expected size. Failing that, it counts
	 * when its length and modification time match the record saved under "ds_res_" plus the name
	 * after the last finished download. A missing file, a missing record or an unreadable record
	 * all give false, and parse errors are logged, not thrown.
	 */
	static boolean isFileValid(String path, String fileName, long size) {
		File file = new File(path, fileName);

		if (file.exists()) {
			if (size == file.length()) {
				return true;
			} else {
				try {
					String jsonStr = AppUtils.getPref("ds_res_" + fileName, null);

					if (StringUtil.isNotEmpty(jsonStr)) {
						JsonObject json = new Gson().fromJson(jsonStr,
								JsonObject.class);
						if (json.get("size").getAsLong() == file.length()
								&& file.lastModified() == json.get(
										"last_modified").getAsLong()) {
							return true;
						}
					}
				} catch (Exception e) {
					logger.warn("Excpetion", e);
				}
			}
		}
		return false;
	}

	/**
	 * With no server info the screen closes with failure. Otherwise the expansion set is prepared
	 * before the downloader is built, and the step listener drives the rest. Exceptions are only
	 * logged and leave the screen open.
	 */
	public void download() {

		try {
			if (downloadInfo == null) {
				finishWithResult(false, null);
			} else {
				logger.info("download start obb download");

				// The value read here is the secure ANDROID_ID setting, whatever the variable's
				// name.
				String appVer = Settings.Secure.getString(
						DownloadActivity.this.getContentResolver(), "android_id");

				final ExpansionFileSet expansionFiles = new ExpansionFileSet(
						DownloadActivity.this, new ObbRequest(key,
								this.getApplication().getPackageName(), appVer));

				expansionFiles.prepare();

				downloader = new ObbDownloader(this, expansionFiles,
						downloadInfo.googleKey);

				downloader.start(new DownloadActivity$5(this, expansionFiles));
			}
		} catch (Exception e) {
			logger.warn("Exception", e);
		}
	}

	/**
	 * Posting to the handler lets background threads call this. The callback, if set, runs on the
	 * main thread and finish() follows it.
	 */
	final void finishWithResult(boolean result, String[] res) {
		final boolean success = result;
		final String[] results = res;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (AppUtils.getRecDownloadCallback() != null) {
					AppUtils.getRecDownloadCallback().receive(success, results);
				}
				finish();
			}
		};

		handler.post(r);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back is never passed to the superclass, so it never closes this screen by itself.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// Two Back presses within 1000 ms open the exit dialog, and a single press only
			// records the time. Presses at 0 and 800 ms show it; presses at 0 and 1200 ms do not.
			if (System.currentTimeMillis() - lastBackPressTime < 1000) {

				// The exit dialog is built once and reused. Its continue button has no action of
				// its own.
				if (exitDialog == null) {
					exitDialog = new ProgressDialogBase(this);
					exitDialog.setTitle(R.string.login_alt_title);
					exitDialog.setMessage(R.string.exit_download);
					exitDialog.setPositiveButton(R.string.exit_lable,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finishWithResult(false, null);
								}
							});
					exitDialog.setNegativeButton(R.string.continue_download_lable,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
				}

				if(!exitDialog.isShowing()) {
					exitDialog.show();
				}

			} else {
				lastBackPressTime = System.currentTimeMillis();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.onDestroy(this);

		// The downloader exists only once download() has run. Stop errors are logged so teardown
		// still completes.
		if (downloader != null) {
			try {
				downloader.stop();
			} catch (Exception e) {
				logger.warn("Exception", e);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppUtils.onStop(this);
	}

}
