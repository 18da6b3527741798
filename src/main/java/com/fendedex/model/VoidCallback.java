package com.fendedex.model;

/**
 * Tells the caller that something ended.
 */
public interface VoidCallback {
	void callback();
}
