package com.fendedex.model;

/**
 * The game's side of a multiplayer connection: whether it is up, and each message that arrives.
 */
public interface ClientConnCallback {
	void connectCallback(boolean connected);

	void readCallback(byte[] data);
}
