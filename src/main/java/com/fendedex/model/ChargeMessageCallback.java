package com.fendedex.model;

/**
 * Hands a payment's outcome back with its product, pay id and a message (the server's signedData on success).
 */
interface ChargeMessageCallback {
	void callback(boolean success, String productId, String payId, String message);
}
