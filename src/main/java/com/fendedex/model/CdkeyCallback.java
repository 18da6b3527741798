package com.fendedex.model;

/**
 * Hands a CD key's outcome back: its data on success, else the looked-up message.
 */
public interface CdkeyCallback {
	void cdkeyCallback(boolean success, String data, String message);
}
