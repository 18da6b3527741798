package com.fendedex.model;

/**
 * Hands one result back to the caller.
 */
public interface ArgCallback<T> {
	void callback(T arg);
}
