package com.fendedex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: its signed data and signature, with the product (code) and token read from the data.
 */
final class ItemEntry {
	final String type;
	final String code;
	final String token;
	final String data;
	final String signature;

	ItemEntry(String type, String data, String signature) throws JSONException {
		this.type = type;
		this.data = data;
		this.signature = signature;
		JSONObject json = new JSONObject(data);
		this.code = json.optString("productId");
		this.token = json.optString("purchaseToken");
	}

	@Override
	public final String toString() {
		return "ItemEntry(" + type + "):" + data;
	}
}
