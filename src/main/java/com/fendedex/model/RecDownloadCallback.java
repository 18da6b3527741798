package com.fendedex.model;

/**
 * Outcome of AppUtils.startResDownload. Games implement receive; the SDK calls loadCallback once the
 * server app info has loaded (null when it could not), and endCallback when the step ends before
 * DownloadActivity opens.
 */
public abstract class RecDownloadCallback {

	/**
	 * Receives the downloaded file paths on success, or false with null.
	 */
	public abstract void receive(boolean success, String[] res);

	void loadCallback(ServerAppInfo info) {
		AppUtils.logger.info("res download app info:{}", info);
	}

	/**
	 * Ends the step without opening DownloadActivity; the outcome goes on to receive.
	 */
	public void endCallback(boolean success, String[] res) {
		receive(success, res);
	}
}
