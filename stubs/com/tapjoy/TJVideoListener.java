// Stand-in for the Tapjoy SDK (not rebuilt here): told of a placement's video.
package com.tapjoy;

public interface TJVideoListener {
	void onVideoStart();

	void onVideoError(int statusCode);

	void onVideoComplete();
}
