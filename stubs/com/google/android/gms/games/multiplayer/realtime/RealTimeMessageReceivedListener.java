// Stand-in for Google Play Games services (not rebuilt here): receives a room's messages.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
