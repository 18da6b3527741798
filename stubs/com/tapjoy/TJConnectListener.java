// Stand-in for the Tapjoy SDK (not rebuilt here): told whether connect succeeded.
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
