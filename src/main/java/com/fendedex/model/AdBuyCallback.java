package com.fendedex.model;

/**
 * Told by the ad networks when an ad shows, when its reward is granted and when it is dismissed.
 */
public interface AdBuyCallback {
	void buyResultCallback(int result);

	void onContentShow();

	void onContentDismiss();
}
