package com.fendedex.model;

import java.io.Serializable;

/**
 * The product and payload of one payment, carried to the pay screen in the intent as "payOrder".
 */
class PayOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String productId;
	private final String payload;

	PayOrder(String productId, String payload) {
		this.productId = productId;
		this.payload = payload;
	}

	public String getProductId() {
		return productId;
	}

	public String getPayload() {
		return payload;
	}
}
