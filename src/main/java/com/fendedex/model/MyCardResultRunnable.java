/*
 * Finishes a MyCard payment on the UI thread: it cancels the loading dialog, then reports success
 * with the server's product, payload and signed data, or shows the order error when no result came
 * back.
 */
package com.fendedex.model;

final class MyCardResultRunnable implements Runnable {
	private final String signedData;
	private final LoginResult orderResult;
	private MyCardCallback owner;

	MyCardResultRunnable(MyCardCallback callback, LoginResult result, String signed) {
		owner = callback;
		orderResult = result;
		signedData = signed;
	}

	@Override
	public void run() {
		owner.activity.progressDialog.cancel();
		if (orderResult == null) {
			owner.activity.showOrderError();
		} else {
			AppUtils.notifyChargeResult(owner.activity, true, orderResult.productId, orderResult.payload, signedData);
		}
	}

}
