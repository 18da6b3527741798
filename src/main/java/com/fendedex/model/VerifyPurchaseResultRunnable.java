/*
 * UI-thread end of VerifyPurchaseTask: it reports the verified Google purchase with the server's
 * product, payload and signed data, or shows the order error when verification gave no result.
 */
package com.fendedex.model;

final class VerifyPurchaseResultRunnable implements Runnable {
	private final String signedData;
	private final LoginResult orderResult;
	private VerifyPurchaseTask task;

	VerifyPurchaseResultRunnable(VerifyPurchaseTask verifyTask, LoginResult result, String signed) {
		task = verifyTask;
		orderResult = result;
		signedData = signed;
	}

	@Override
	public void run() {
		if (orderResult == null) {
			task.listener.activity.showOrderError();
		} else {
			AppUtils.notifyChargeResult(task.listener.activity, true, orderResult.productId, orderResult.payload, signedData);
		}
	}
}
