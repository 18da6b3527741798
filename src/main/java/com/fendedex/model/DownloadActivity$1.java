package com.fendedex.model;

import android.view.View;

import com.fendedex.sdk.r.R;

import java.io.File;

/**
 * Runs on the main thread after the expansion step ends. It fetches the single extra resource
 * named by resData into the expansion-file directory.
 */
final class DownloadActivity$1 implements Runnable {

	private DownloadActivity activity;

	DownloadActivity$1(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		DownloadActivity.logger.info("download start http download");

		final DownloadActivity$1 task = this;
		
		
		DownloadActivity activity = this.activity;
		
		final String url = activity.downloadInfo.resData;
		final long size = activity.downloadInfo.resSize;
		final String path = ObbPaths
				.getObbDirPath(activity);
		// The local name is the MD5 hex of the URL string, so the same URL always maps to the same
		// file.
		final String fileName = AdLifecycleHelper.md5Hex(activity.downloadInfo.resData
				.getBytes());

		final HttpDownloadCallback callback = new HttpDownloadCallback() {

			@Override
			public void call(boolean success, String res) {
				task.activity.finishWithResult(success,
						new String[] { res });
			}
		};

		// A valid copy on disk finishes at once with its path. Otherwise a failure dialog is
		// prepared for later errors and the download starts on the executor.
		if (DownloadActivity.isFileValid(path, fileName, size)) {
			callback.call(true, new File(path,
					fileName).getPath());
		} else {
			ProgressDialogBase pdb = new ProgressDialogBase(
					activity);
			pdb.setTitle(R.string.login_alt_title);
			pdb.setMessage(R.string.network_fail);

			pdb.setPositiveButton(
					android.R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callback.call(false, "");
						}
					});

			pdb.setNegativeButton(
					R.string.retry_lable,
					new DownloadActivity$8(activity));
		
			// The task is stored on the activity so the retry button and reset() rerun this same
			// task.
			activity.retryTask = new DownloadActivity$9(activity, fileName, url, path, size, callback, pdb);

			AppUtils.getExecutor().execute(activity.retryTask);

		}
	
	}
}
