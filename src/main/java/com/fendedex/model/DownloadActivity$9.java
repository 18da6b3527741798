package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background HTTP download of one file into path/fileName. retryCount is shared with the progress
 * listener and counts the automatic retries of this task.
 */
final class DownloadActivity$9 implements Runnable {

	final DownloadActivity activity;
	
	private final String fileName;
	private final String url;
	private final String path;
	private final long size;
	private final HttpDownloadCallback callback;
	private final ProgressDialogBase pdb;
	
	AtomicInteger retryCount;


	DownloadActivity$9(DownloadActivity activity, String fileName, String url, String path, long size, HttpDownloadCallback callback, ProgressDialogBase pdb) {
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
		// Each run installs a new listener, replacing the one the activity held before.
		activity.progressListener = new DownloadActivity$9$1(this, size, fileName, path, callback, pdb);

		try {
			String eTag = null;

			// An ETag that onMessage stored earlier for this file is passed on. An empty stored
			// value is treated as no ETag.
			String etagJson = AppUtils.getPref("dl_res_" + fileName + ".dsdl", null);

			if (StringUtil.isNotEmpty(etagJson)) {
				JsonObject json = new Gson().fromJson(etagJson, JsonObject.class);

				eTag = json.get("etag").getAsString();

				if (!StringUtil.isNotEmpty(eTag)) {
					eTag = null;
				}
			}

			HttpClient.downloadFile(url, path, fileName, eTag, activity.progressListener);
		} catch (Exception e) {
			Runnable r = new DownloadActivity$9$2(pdb);
			activity.handler.post(r);
			DownloadActivity.logger.warn("Exception", e);
		}
	}

}
