package com.fendedex.model;

import android.util.Log;

import org.slf4j.impl.AndroidLogger;

/**
 * The SDK's one-time setup, run first by AppUtils.initial: the log level follows the debug flag.
 */
final class SdkInitializer {
	private static boolean initialized;

	static synchronized void initialize() {
		if (!initialized) {
			initialized = true;
			AndroidLogger.setLogLevel(AppUtils.isDebugable() ? Log.VERBOSE : Log.WARN);
		}
	}
}
