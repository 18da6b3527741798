/*
 * Parses a product JSON string, keeping its productId and the raw text for toString. Unparsable
 * input throws JSONException; a missing productId gives an empty string.
 */
package com.fendedex.model;

import org.json.JSONException;
import org.json.JSONObject;

final class SkuDetails {
	String productId;
	private String json;

	public SkuDetails(final String json) throws JSONException{
		this.json = json;
		JSONObject jsonObj = new JSONObject(this.json);
		this.productId = jsonObj.optString("productId");
		// These reads check nothing and keep nothing.
		jsonObj.optString("type");
		jsonObj.optString("price");
		jsonObj.optString("title");
		jsonObj.optString("description");
	}

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
