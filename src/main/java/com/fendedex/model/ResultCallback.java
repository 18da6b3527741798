package com.fendedex.model;

import com.google.gson.JsonObject;

/**
 * Hands a server call's reply back on success, or the looked-up message on failure.
 */
public interface ResultCallback<T> {
	void onSuccess(JsonObject result);

	void onError(T message);
}
