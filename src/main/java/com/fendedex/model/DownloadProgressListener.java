package com.fendedex.model;

/**
 * Receiver for download progress, the reply's ETag and a reset signal.
 */
interface DownloadProgressListener {
	void reset();

	void onProgress(final long write, final long size, final int status,
			final boolean finished);

	void onETag(final String eTag);

}
