// Stand-in for Amazon In-App Purchasing's product data answer (not rebuilt here).
package com.amazon.device.iap.model;

import java.util.Set;

/**
 * Unlike Amazon's class, this stub has no getProductData map of skus to products and no
 * getRequestId; it carries only a status and the unavailable skus.
 */
public final class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestId requestId;
	private final RequestStatus status;
	private final Set<String> unavailableSkus;

	public ProductDataResponse(RequestId requestId, RequestStatus status, Set<String> unavailableSkus) {
		this.requestId = requestId;
		this.status = status;
		this.unavailableSkus = unavailableSkus;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}

	@Override
	public String toString() {
		return "ProductDataResponse " + requestId + " " + status + " unavailable:" + unavailableSkus;
	}
}
