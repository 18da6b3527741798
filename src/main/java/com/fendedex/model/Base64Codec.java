package com.fendedex.model;

import android.util.Base64;

/**
 * Base64 text for the bytes the SDK sends to and gets from its server (no line breaks).
 */
class Base64Codec {

	static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	static byte[] decode(String text) {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new StoreException("not base64", e);
		}
	}
}
