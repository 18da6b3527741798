package com.fendedex.model;

/**
 * Hands a payment's outcome, its product and payload back to the caller.
 */
public interface ChargeCallback {
	void callback(boolean success, String productId, String payload);
}
