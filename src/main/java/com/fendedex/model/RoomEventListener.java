package com.fendedex.model;

/**
 * Receiver for write progress, text messages and a reset signal.
 */
interface RoomEventListener {
	void reset();

	void onProgress(final long write, final long size, final int percent,
			final boolean finished);

	void onMessage(final String msg);

}
