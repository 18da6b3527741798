package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * An order as the server returns it in a reply's data (and in its signedData).
 */
class LoginResult {

	String orderId;
	String productId;
	String payload;
	String userId;
	String token;

	protected static LoginResult fromJson(JsonObject json) {
		return new Gson().fromJson(json, LoginResult.class);
	}

	@Override
	public String toString() {
		return "LoginResult [orderId=" + orderId + ", productId=" + productId + ", payload=" + payload + "]";
	}
}
