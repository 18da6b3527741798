/*
 * Runs a download screen that fetches expansion files and an extra resource file, then reports the
 * outcome to AppUtils' download callback and closes. onCreate checks the network type and then
 * starts download(), asks the user first, or offers a retry. download() hands an ExpansionFileSet
 * to ObbDownloader. Depending on which ExpansionStepListener callback fires, ExpansionFileTask
 * downloads the set one file at a time, or ExtraResourceTask fetches the single resource. Each
 * file runs as a FileDownloadTask on the AppUtils executor, and its FileProgressListener posts UI
 * updates to the handler. The shared retryTask field is what the retry buttons and automatic
 * retries run again.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendedex.sdk.r.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadActivity extends Activity {

	static final Logger logger = LoggerFactory.getLogger(DownloadActivity.class);

	/**
	 * Created in onCreate. The progress, error and dialog tasks and finishWithResult all post
	 * here, so work begun on executor threads reaches the views and the callback through this one
	 * queue.
	 */
	Handler handler;

	ServerAppInfo downloadInfo;

	private long lastBackPressTime = 0L;
	private ProgressDialogBase exitDialog;

	private ObbDownloader downloader;
	ProgressBar progressBar;
	/**
	 * Holds the most recently started FileDownloadTask. RetryListener and
	 * FileProgressListener.reset rerun whatever is stored here when they fire, so starting a new
	 * file changes what every existing retry button runs.
	 */
	Runnable retryTask;
	/**
	 * Replaced with a fresh FileProgressListener each time a FileDownloadTask runs.
	 */
	DownloadProgressListener progressListener;

	// Salt handed to ObbRequest; set the real value here.
	private static final byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("download start");

		super.onCreate(savedInstanceState);

		AppUtils.checkApkSignature(this);

		setTheme(android.R.style.Theme_Light_NoTitleBar);

		// The orientation is chosen from configuration rather than the device, and onResume
		// applies it again.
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

		// Type 1 asks before downloading and type 2 starts at once. Every other value, including
		// 0, shows the no-network dialog.
		switch (AppUtils.getNetworkType(this)) {
		case 1:
			// mobile data: ask the user before downloading
			ProgressDialogBase pdb = new ProgressDialogBase(this);
			pdb.setTitle(R.string.login_alt_title);
			pdb.setMessage(R.string.phone_network_status_mobile_msg);

			// The positive button, labelled cancel, fails and closes the screen. The negative
			// button, labelled enter, starts the download.
			pdb.setPositiveButton(android.R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finishWithResult(false, null);
						}
					});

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

			// Retry checks the network again and receives this dialog so it can show it once more
			// if there is still no connection.
			pdb.setNegativeButton(R.string.retry_lable,
					new NoNetworkRetryListener(this, pdb));
			pdb.show();
			break;
		}
	}

	/**
	 * A file passes if its length equals the expected size. Otherwise it passes only when the
	 * "ds_res_" record that ShowProgressTask wrote after a finished download matches both the
	 * current length and the modified time. For example, with an expected size of 1000, a 990-byte
	 * file passes only if the record holds 990 and the same time. A missing file, or any failure
	 * while reading the record, returns false.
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
	 * With no server info it fails at once. Any exception while building or starting the
	 * downloader is only logged, and no result is reported.
	 */
	public void download() {

		try {
			if (downloadInfo == null) {
				finishWithResult(false, null);
			} else {
				logger.info("download start obb download");

				// The device's android_id secure setting is passed as the third ObbRequest
				// argument, together with the package name.
				String appVer = Settings.Secure.getString(
						DownloadActivity.this.getContentResolver(), "android_id");

				final ExpansionFileSet expansionFiles = new ExpansionFileSet(
						DownloadActivity.this, new ObbRequest(key,
								this.getApplication().getPackageName(), appVer));

				expansionFiles.prepare();

				downloader = new ObbDownloader(this, expansionFiles,
						downloadInfo.googleKey);

				downloader.start(new ExpansionStepListener(this, expansionFiles));
			}
		} catch (Exception e) {
			logger.warn("Exception", e);
		}
	}

	/**
	 * Posting to the handler lets callers on executor threads report a result. The callback is
	 * optional, and finish() runs either way. Failures pass null results.
	 */
	final void finishWithResult(boolean success, String[] results) {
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

	/**
	 * Back must be pressed twice within 1000 ms. The first press only records the time. A second
	 * press inside that window shows the exit dialog, which is built once and reused. A press
	 * inside the window doesn't reset the time. For example, presses at 0 and 600 ms show the
	 * dialog, while a press at 1500 ms only records a new time. Back never reaches
	 * super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (System.currentTimeMillis() - lastBackPressTime < 1000) {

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
					// Continue leaves the download running. Its listener does nothing itself.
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

		// downloader exists only after download() ran, so it is stopped only in that case. Errors
		// while stopping are logged.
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

	/**
	 * Fetches the one resource at downloadInfo.resData into the obb directory and reports its path
	 * as a one-element array through finishWithResult. A file already valid on disk is reported
	 * without any network use. Otherwise it prepares a failure dialog and starts a
	 * FileDownloadTask on the executor, storing it as the activity's retryTask.
	 */
	static final class ExtraResourceTask implements Runnable {

		private DownloadActivity activity;

		ExtraResourceTask(DownloadActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			logger.info("download start http download");

			final String url = activity.downloadInfo.resData;
			final long size = activity.downloadInfo.resSize;
			final String path = ObbPaths
					.getObbDirPath(activity);
			// Naming the file from the URL bytes means the same URL reuses the same file and the
			// same pref keys on later runs.
			final String fileName = AdLifecycleHelper.md5Hex(activity.downloadInfo.resData
					.getBytes());

			final HttpDownloadCallback callback = new HttpDownloadCallback() {

				@Override
				public void call(boolean success, String res) {
					activity.finishWithResult(success,
							new String[] { res });
				}
			};

			if (isFileValid(path, fileName, size)) {
				callback.call(true, new File(path,
						fileName).getPath());
			} else {
				// The dialog is only built here. ShowDialogTask shows it later, after an exception
				// in FileDownloadTask or once reset stops retrying on its own.
				ProgressDialogBase pdb = new ProgressDialogBase(
						activity);
				pdb.setTitle(R.string.login_alt_title);
				pdb.setMessage(R.string.network_fail);

				pdb.setPositiveButton(
						android.R.string.cancel,
						new FailOnCancelListener(callback));

				pdb.setNegativeButton(
						R.string.retry_lable,
						new RetryListener(activity));
		
				activity.retryTask = new FileDownloadTask(activity, fileName, url, path, size, callback, pdb);

				AppUtils.getExecutor().execute(activity.retryTask);

			}
	
		}
	}

	// 下载按钮事件
	static final class NoNetworkRetryListener implements View.OnClickListener {
		private DownloadActivity activity;
		private final ProgressDialogBase dialog;

		NoNetworkRetryListener(DownloadActivity activity,ProgressDialogBase dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		/**
		 * Any type above 0 starts the download directly, including mobile data, without asking
		 * first. With no network the same dialog is shown again.
		 */
		@Override
		public final void onClick(View v) {
			logger.info("file size networkType:{}",AppUtils.getNetworkType(v.getContext()));
			if( AppUtils.getNetworkType(v.getContext()) > 0 ) {
				activity.download();
			}
			else {
				// 显示警告信息
				// 没连接网络
				dialog.show();
			}
		}
	}

	/**
	 * onStepStarted creates one ExpansionFileTask and keeps it in pendingTask.
	 * ExpansionFileCallback posts that same instance again for each following file, so its index
	 * counter and results array carry over from file to file. Both the finished and the failed
	 * callbacks go on to the extra resource when resData is set, and otherwise report failure.
	 */
	static final class ExpansionStepListener implements StepListener {

		final DownloadActivity activity;
		private final ExpansionFileSet expansionFiles;
	
		Runnable pendingTask;

		ExpansionStepListener(DownloadActivity activity, ExpansionFileSet expansionFiles) {
			this.activity = activity;
			this.expansionFiles = expansionFiles;
		}

		@Override
		public final  void onStepStarted(int stepIndex) {
			logger.info("download obb allow({}) size:{}", stepIndex, expansionFiles.count());
			pendingTask = new ExpansionFileTask(this, expansionFiles);
		
			activity.handler.post(pendingTask);
		}

		@Override
		public final void onStepFinished(int stepIndex) {
			logger.info("download obb dontAllow({})", stepIndex);
			if (activity.downloadInfo.resData != null) {
				activity.handler.post(new ExtraResourceTask(activity));
			} else {
				activity.finishWithResult(false, null);
			}
		}

		@Override
		public final void onStepFailed(int reason) {
			logger.info("download obb applicationError({})", reason);
			if (activity.downloadInfo.resData != null) {
				activity.handler.post(new ExtraResourceTask(activity));
			} else {
				activity.finishWithResult(false, null);
			}
		}
	}

	/**
	 * Each run handles the next file in the set. The results slot for a file is filled only when
	 * its callback reports success.
	 */
	static final class ExpansionFileTask implements Runnable {

		ExpansionStepListener owner;
		private final ExpansionFileSet expansionFiles;
	
		final AtomicInteger fileIndex;
		String[] results;


		ExpansionFileTask(ExpansionStepListener owner, ExpansionFileSet expansionFiles) {
			this.owner = owner;
			this.expansionFiles = expansionFiles;
			this.fileIndex = new AtomicInteger(0);
			this.results = new String[expansionFiles.count()];
		}

		@Override
		public final void run() {
			// The index is claimed before downloading, so the callback finds this file's slot at
			// fileIndex - 1.
			final int index = fileIndex.getAndIncrement();
			logger.info("download obb url:{}", expansionFiles.getUrl(index));

			DownloadActivity activity = owner.activity;
		
			final String url = expansionFiles.getUrl(index);
			final long size = expansionFiles.getSize(index);
			final String path = ObbPaths.getObbDirPath(owner.activity);
			final String fileName = expansionFiles.getFileName(index);

			final HttpDownloadCallback callback = new ExpansionFileCallback(this, expansionFiles);

			if (isFileValid(path, fileName, size)) {
				callback.call(true, new File(path, fileName).getPath());
			} else {
				ProgressDialogBase pdb = new ProgressDialogBase(activity);
				pdb.setTitle(R.string.login_alt_title);
				pdb.setMessage(R.string.network_fail);

				pdb.setPositiveButton(android.R.string.cancel, new FailOnCancelListener(callback));

				pdb.setNegativeButton(R.string.retry_lable, new RetryListener(activity));

				activity.retryTask = new FileDownloadTask(activity, fileName, url, path, size, callback, pdb);
			
				AppUtils.getExecutor().execute(activity.retryTask);

			}		
		
		}
	}

	/**
	 * For a set of 3 files, runs take indexes 0, 1 and 2. After the third success fileIndex is 3,
	 * which equals count(), so all three paths are reported. Earlier successes post pendingTask
	 * for the next file. Any failure ends the screen with no results.
	 */
	static final class ExpansionFileCallback implements HttpDownloadCallback {
		private ExpansionFileTask parent;
		private final ExpansionFileSet expansionFiles;

		ExpansionFileCallback(ExpansionFileTask parent, ExpansionFileSet expansionFiles) {
			this.parent = parent;
			this.expansionFiles = expansionFiles;
		}

		@Override
		public final void call(boolean success, String path) {
			if (success) {
				parent.results[parent.fileIndex.get() - 1] = path;
				if (parent.fileIndex.get() < expansionFiles.count()) {
					parent.owner.activity.handler.post(parent.owner.pendingTask);
				} else {
					parent.owner.activity.finishWithResult(true, parent.results);
				}
			} else {
				parent.owner.activity.finishWithResult(false, null);
			}
		}
	}

	/**
	 * Cancel button of the failure dialog: reports the file as failed.
	 */
	static final class FailOnCancelListener implements View.OnClickListener {
		private final HttpDownloadCallback callback;

		FailOnCancelListener(HttpDownloadCallback callback) {
			this.callback = callback;
		}

		@Override
		public final void onClick(View v) {
			callback.call(false, "");
		}
	}

	/**
	 * Runs whatever task is in the activity's retryTask at the moment of the click.
	 */
	static final class RetryListener implements View.OnClickListener {
		private DownloadActivity activity;

		RetryListener(DownloadActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			AppUtils.getExecutor().execute(activity.retryTask);
		}
	}

	/**
	 * Runs on the executor. Each run installs a new FileProgressListener on the activity and
	 * starts HttpClient.downloadFile. An exception makes the failure dialog show through the
	 * handler. Reruns reuse this instance, so retryCount carries over between attempts.
	 */
	static final class FileDownloadTask implements Runnable {

		final DownloadActivity activity;
	
		private final String fileName;
		private final String url;
		private final String path;
		private final long size;
		private final HttpDownloadCallback callback;
		private final ProgressDialogBase pdb;
	
		AtomicInteger retryCount;


		FileDownloadTask(DownloadActivity activity, String fileName, String url, String path, long size, HttpDownloadCallback callback, ProgressDialogBase pdb) {
			this.activity = activity;
			this.fileName = fileName;
			this.url = url;
			this.path = path;
			this.size = size;
			this.callback = callback;
			this.pdb = pdb;

			this.retryCount = new AtomicInteger(0);
		}

		@Override
		public final void run() {
			activity.progressListener = new FileProgressListener(this, size, fileName, path, callback, pdb);

			try {
				String eTag = null;

				// An ETag that onETag stored earlier for this file is passed on. An empty stored
				// value is treated as no ETag.
				String etagJson = AppUtils.getPref("dl_res_" + fileName + ".dsdl", null);

				if (StringUtil.isNotEmpty(etagJson)) {
					JsonObject json = new Gson().fromJson(etagJson, JsonObject.class);

					eTag = json.get("etag").getAsString();

					if (!StringUtil.isNotEmpty(eTag)) {
						eTag = null;
					}
				}

				// The listener receives the progress, reset and ETag callbacks for this attempt.
				HttpClient.downloadFile(url, path, fileName, eTag, activity.progressListener);
			} catch (Exception e) {
				activity.handler.post(new ShowDialogTask(pdb));
				logger.warn("Exception", e);
			}
		}

	}

	/**
	 * Turns raw byte counts into a percent and posts a ShowProgressTask only when the finished
	 * flag, the percent or the HTTP status changes. This keeps repeated identical reports off the
	 * handler.
	 */
	static final class FileProgressListener implements DownloadProgressListener {

		final FileDownloadTask owner;

		private final long size;
		private final String fileName;
		private final String path;
		private final HttpDownloadCallback callback;
		private final ProgressDialogBase pdb;

		/**
		 * Because the start values are 100, 0 and false, the first report is posted unless it is
		 * exactly 100 percent, status 0 and not finished.
		 */
		int progress = 100;
		int status = 0;
		private boolean done = false;

		FileProgressListener(FileDownloadTask owner, long size, String fileName, String path, HttpDownloadCallback callback, ProgressDialogBase pdb) {
			this.owner = owner;
			this.size = size;
			this.fileName = fileName;
			this.path = path;
			this.callback = callback;
			this.pdb = pdb;
		}

		@Override
		public final void onProgress(long received, long totalLen, int httpStatus, boolean over) {
		
			long tempSize = totalLen;
			int prog = 0;
			// When the server gives no length, the expected size is used instead. If both are 0 or
			// less, the percent stays 0.
			if (tempSize <= 0) {
				tempSize = size;
			}

			if (tempSize > 0) {
				// received holds the bytes so far. For example, 30,000,000 of 60,000,000 gives
				// 50, and any result over 100 is clamped to 100.
				prog = (int) (100 * received / tempSize);
				if (prog > 100) {
					prog = 100;
				}
			}

			if (done != over || progress != prog || httpStatus != status) {
				progress = prog;
				done = over;
				status = httpStatus;

				Runnable update = new ShowProgressTask(this, received, tempSize, over, path, fileName, callback);
				owner.activity.handler.post(update);
			}
		}

		/**
		 * The error text is posted first. While retryCount is 0, 1 or 2, it waits 1.5 s,
		 * increments the count and reruns retryTask, which gives three automatic retries. At 3 the
		 * count is no longer incremented, so this and every later reset show the failure dialog
		 * instead.
		 */
		@Override
		public final void reset() {
			owner.activity.handler.post(new ShowHttpErrorTask(this));

			if (owner.retryCount.get() % 4 != 3) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					logger.warn("Exception", e);
				}
				logger.info("file size try again {}!", owner.retryCount.get());
				owner.retryCount.incrementAndGet();
				if (owner.activity.retryTask != null) {
					AppUtils.getExecutor().execute(owner.activity.retryTask);
				}
			} else {
				owner.activity.handler.post(new ShowDialogTask(pdb));
			}
		}

		@Override
		public final void onETag(String eTag) {
			// A non-empty ETag is saved for this file's next attempt.
			if (StringUtil.isNotEmpty(eTag)) {
				Gson gson = new Gson();

				JsonObject json = new JsonObject();
				json.addProperty("etag", eTag);

				AppUtils.putPref("dl_res_" + fileName + ".dsdl", gson.toJson(json));
			}
		}

	}

	/**
	 * Runs on the handler and reads the listener's status and progress as they are when it runs,
	 * which can be newer than the values that triggered the post. Status 0 to 3 picks the text,
	 * and any other value leaves it unchanged. Only status 2 moves the progress bar.
	 */
	static final class ShowProgressTask implements Runnable {
		private FileProgressListener parent;

		private final long received;
		private final long totalLen;
		private final boolean done;
		private final String path;
		private final String fileName;
		private final HttpDownloadCallback callback;

		ShowProgressTask(FileProgressListener parent, long received, long totalLen, boolean done,
				String path, String fileName, HttpDownloadCallback callback) {
			this.parent = parent;
			this.received = received;
			this.totalLen = totalLen;
			this.done = done;
			this.path = path;
			this.fileName = fileName;
			this.callback = callback;
		}

		@Override
		public final void run() {

			TextView httpView = (TextView) parent.owner.activity.findViewById(R.id.http_status_text);

			switch (parent.status) {
			case 0:
				httpView.setText(R.string.http_status_none);
				break;
			case 1:
				httpView.setText(R.string.http_status_connect);
				break;
			case 2:
				// transferring: show the size and the progress
				httpView.setText(ObbPaths.formatSizeProgress(received, totalLen));
				parent.owner.activity.progressBar.setProgress(parent.progress);
				break;
			case 3:
				httpView.setText(R.string.http_status_write);
				break;
			default:
				break;
			}

			// Once finished, it records the length and modified time under "ds_res_" so
			// isFileValid accepts the file on later runs. It then calls finish() on the activity,
			// then the callback with the file path.
			if (done) {
				File file = new File(path, fileName);
				Gson gson = new Gson();
				JsonObject obj = new JsonObject();
				obj.addProperty("size", file.length());
				obj.addProperty("last_modified", file.lastModified());
				AppUtils.putPref("ds_res_" + fileName, gson.toJson(obj));
				parent.owner.activity.finish();
				callback.call(true, file.getPath());
			}

		}
	}

	static final class ShowHttpErrorTask implements Runnable {

		private FileProgressListener parent;

		ShowHttpErrorTask(FileProgressListener parent) {
			this.parent = parent;
		}

		@Override
		public final void run() {
			TextView httpView = (TextView) parent.owner.activity.findViewById(R.id.http_status_text);
			httpView.setText(R.string.http_status_error);
		}
	}

	/**
	 * Lets code on executor threads show a dialog by posting this task to the handler.
	 */
	static final class ShowDialogTask implements Runnable {

		private final ProgressDialogBase dialog;

		ShowDialogTask(ProgressDialogBase dialog) {
			this.dialog = dialog;
		}

		@Override
		public final void run() {
			dialog.show();
		}

	}
}
