// Stand-in for Amazon In-App Purchasing's purchase answer (not rebuilt here).
package com.amazon.device.iap.model;

/**
 * Takes its fields straight from a public constructor and checks none, where the SDK builds this
 * answer through a builder.
 */
public final class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final RequestId requestId;
	private final RequestStatus status;
	private final UserData userData;
	private final Receipt receipt;

	public PurchaseResponse(RequestId requestId, RequestStatus status, UserData userData, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.userData = userData;
		this.receipt = receipt;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public UserData getUserData() {
		return userData;
	}

	public Receipt getReceipt() {
		return receipt;
	}

	@Override
	public String toString() {
		return "PurchaseResponse " + requestId + " " + status;
	}
}
