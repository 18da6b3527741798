package com.fendedex.model;

import android.widget.TextView;

import com.fendedex.sdk.r.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * Main-thread UI update for one progress change. Status 0 to 3 picks the label and only status 2
 * moves the bar. Other values leave the label unchanged.
 */
final class DownloadActivity$9$1$1 implements Runnable {
	private DownloadActivity$9$1 parent;

	private final long speed;
	private final long totalLen;
	private final boolean done;
	private final String path;
	private final String fileName;
	private final HttpDownloadCallback callback;

	DownloadActivity$9$1$1(DownloadActivity$9$1 parent, long speed, long totalLen, boolean done,
			String path, String fileName, HttpDownloadCallback callback) {
		this.parent = parent;
		this.speed = speed;
		this.totalLen = totalLen;
		this.done = done;
		this.path = path;
		this.fileName = fileName;
		this.callback = callback;
	}

	@Override
	public final void run() {

		long tt = totalLen;
		long ss = speed;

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
			httpView.setText(ObbPaths.formatSizeProgress(ss, tt));
			parent.owner.activity.progressBar.setProgress(parent.progress);
			break;
		case 3:
			httpView.setText(R.string.http_status_write);
			break;
		default:
			break;
		}

		// On completion the file's size and modification time are saved under "ds_res_" plus the
		// name, so isFileValid accepts the file later even if the size differs. finish() runs
		// before the callback, and the callback's finishWithResult then posts the result.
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
