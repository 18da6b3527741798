package com.fendedex.model;

final class ChargeCallbackAdapter implements ChargeMessageCallback {

	private final ChargeCallback callback;
	ChargeCallbackAdapter(ChargeCallback callback){
		this.callback = callback;
	}

	@Override
	public final void callback(boolean success, String productId, String payId, String message) {
		// Forwards to the wrapped ChargeCallback and drops the message.
		callback.callback(success, productId, payId);
	}
}
