package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Progress listener for one download, called on the download thread. It posts a UI update only
 * when the percent, done flag or status changes, so repeated equal reports add nothing to the
 * handler queue.
 */
final class DownloadActivity$9$1 implements RoomEventListener {

	final DownloadActivity$9 owner;

	private final long size;
	private final String fileName;
	private final String path;
	private final HttpDownloadCallback callback;
	private final ProgressDialogBase pdb;

	int progress = 100;
	int status = 0;
	private boolean done = false;

	DownloadActivity$9$1(DownloadActivity$9 owner, long size, String fileName, String path, HttpDownloadCallback callback, ProgressDialogBase pdb) {
		this.owner = owner;
		this.size = size;
		this.fileName = fileName;
		this.path = path;
		this.callback = callback;
		this.pdb = pdb;
	}

	@Override
	public final void onProgress(long speed, long totalLen, int httpStatus, boolean over) {
		
		long tempSize = totalLen;
		int prog = 0;
		// When the server reports no length, the expected size is used instead. With both at zero
		// the percent stays 0.
		if (tempSize <= 0) {
			tempSize = size;
		}

		if (tempSize > 0) {
			// speed holds the bytes received so far. For example, 30,000,000 of 60,000,000 gives
			// 50, and any result over 100 is clamped to 100.
			prog = (int) (100 * speed / tempSize);
			if (prog > 100) {
				prog = 100;
			}
		}

		if (done != over || progress != prog || httpStatus != status) {
			progress = prog;
			done = over;
			status = httpStatus;

			Runnable update = new DownloadActivity$9$1$1(this, speed, tempSize, over, path, fileName, callback);
			owner.activity.handler.post(update);
		}
	}

	@Override
	public final void reset() {
		Runnable h = new DownloadActivity$9$1$2(this);

		owner.activity.handler.post(h);

		// Three resets in a row retry automatically after a 1.5 s sleep on this thread. The fourth
		// shows the failure dialog instead. Counts 0, 1 and 2 retry and 3 stops; after a manual
		// retry, 4, 5 and 6 retry and 7 stops.
		if (owner.retryCount.get() % 4 != 3) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				DownloadActivity.logger.warn("Exception", e);
			}
			DownloadActivity.logger.info("file size try again {}!", owner.retryCount.get());
			owner.retryCount.incrementAndGet();
			if (owner.activity.retryTask != null) {
				AppUtils.getExecutor().execute(owner.activity.retryTask);
			}
		} else {
			Runnable r = new DownloadActivity$9$1$3(pdb);
			owner.activity.handler.post(r);
		}
	}

	@Override
	public final void onMessage(String type) {
		// A non-empty message is saved as this file's ETag for the next attempt.
		if (StringUtil.isNotEmpty(type)) {
			Gson gson = new Gson();

			JsonObject json = new JsonObject();
			json.addProperty("etag", type);

			AppUtils.putPref("dl_res_" + fileName + ".dsdl", gson.toJson(json));
		}
	}

}
