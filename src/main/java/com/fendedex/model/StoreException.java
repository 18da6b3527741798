package com.fendedex.model;

/**
 * A cloud save that cannot be restored, e.g. data that is not Base64.
 */
class StoreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	StoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
