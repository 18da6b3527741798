package com.fendedex.model;

/**
 * Result of one file download: the local path on success, or false.
 */
interface HttpDownloadCallback {
	void call(boolean success, String res);
}
