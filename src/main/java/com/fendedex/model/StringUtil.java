package com.fendedex.model;

final class StringUtil implements ChargeCallback2 {

	private final ChargeCallback callback;
	StringUtil(ChargeCallback callback){
		this.callback = callback;
	}

	@Override
	public final void callback(boolean success, String productId, String orderId, String token) {
		// Forwards to the wrapped ChargeCallback and drops the token.
		callback.callback(success, productId, orderId);
	}

	public static boolean isNotEmpty(String str){
		// Returns false for null, "" and "   ".
		return str != null && str.trim().length() != 0;
	}
}
