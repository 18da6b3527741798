/*
 * UI-thread end of ServerPayTask: it cancels the loading dialog, then reports the confirmed MOL
 * charge with its product, payload and signed data, or shows the order error when no result was
 * obtained.
 */
package com.fendedex.model;

final class ServerPayResultRunnable implements Runnable {
	private final String signedData;
	private final LoginResult orderResult;
	private ServerPayTask task;

	ServerPayResultRunnable(ServerPayTask t, LoginResult result, String signed) {
		task = t;
		orderResult = result;
		signedData = signed;
	}

	@Override
	public void run() {
		task.listener.activity.progressDialog.cancel();
		if (orderResult == null) {
			task.listener.activity.showOrderError();
		} else {
			AppUtils.notifyChargeResult(task.listener.activity, true, orderResult.productId, orderResult.payload, signedData);
		}
	}
}
