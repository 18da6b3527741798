// Part of the slf4j-android stand-in (see AndroidLogger): binds slf4j 1.7 to AndroidLogger.
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Each name gets one AndroidLogger, made on its first getLogger call and returned again for every
 * later call with that name.
 */
public class StaticLoggerBinder {
	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();
	public static String REQUESTED_API_VERSION = "1.6.99";
	private final ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();
	private final ILoggerFactory factory = new ILoggerFactory() {
		@Override
		public Logger getLogger(String name) {
			return loggers.computeIfAbsent(name, AndroidLogger::new);
		}
	};

	public static StaticLoggerBinder getSingleton() {
		return SINGLETON;
	}

	public ILoggerFactory getLoggerFactory() {
		return factory;
	}

	public String getLoggerFactoryClassStr() {
		return AndroidLogger.class.getName();
	}
}
