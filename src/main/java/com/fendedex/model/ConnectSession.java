package com.fendedex.model;

/**
 * One multiplayer connection: its role, its state, sending and leaving.
 */
interface ConnectSession {
	boolean isHost();

	boolean isReady();

	void broadcast(byte[] message);

	void leave();
}
