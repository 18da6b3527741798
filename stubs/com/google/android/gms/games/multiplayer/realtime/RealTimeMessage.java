// Stand-in for Google Play Games services (not rebuilt here): a message from a room peer.
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {
	private final byte[] messageData;

	RealTimeMessage(byte[] messageData) {
		this.messageData = messageData;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
