// Stand-in for Amazon In-App Purchasing's receipt (not rebuilt here): its id and sku.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
	private final String receiptId;
	private final String sku;

	public Receipt(String receiptId, String sku) {
		this.receiptId = receiptId;
		this.sku = sku;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public JSONObject toJSON() {
		try {
			return new JSONObject().put("receiptId", receiptId).put("sku", sku);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
