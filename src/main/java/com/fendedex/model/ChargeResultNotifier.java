/*
 * Runnable that reports a successful charge by passing the product id and order id from the stored
 * LoginResult to AppUtils.notifyChargeResult.
 */
package com.fendedex.model;

final class ChargeResultNotifier implements Runnable {

	private final LoginResult result;
	ChargeResultNotifier(LoginResult result){
		this.result = result;
	}

	@Override
	public final void run(){
		AppUtils.notifyChargeResult(null,true, result.productId, result.orderId, null);
	}
}
