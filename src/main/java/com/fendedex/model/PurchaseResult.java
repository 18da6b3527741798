package com.fendedex.model;

/**
 * The response code of a billing call (0 is success) and a message telling what it means.
 */
final class PurchaseResult {

	final int response;
	final String message;

	PurchaseResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isFailure() {
		return response != BillingHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "PurchaseResult: " + message + " (response: " + response + ")";
	}
}
