/*
 * Posted to the UI thread by AmazonPurchaseListener.sendReceipt. It closes the listener's progress
 * dialog and passes the charge result to AppUtils.notifyChargeResult with the activity, the
 * success flag, the user id or failure reason, the token and the signed data.
 */
package com.fendedex.model;

final class PayResultRunnable implements Runnable {
	
	private AmazonPurchaseListener listener;
	
	PayResultRunnable(AmazonPurchaseListener listener, boolean success, String userId, String token, String signedData) {
		this.listener = listener;
		this.success = success;
		this.userId = userId;
		this.token = token;
		this.signedData = signedData;
	}
	
	private final boolean success;

	private final String userId;

	private final String token;
	
	private final String signedData;

	@Override
	public final void run() {
		listener.progressDialog.cancel();
		AppUtils.notifyChargeResult(listener.payActivity, success, userId, token, signedData);
	}
	
}
