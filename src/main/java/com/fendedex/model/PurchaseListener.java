/*
 * Receives the Google purchase outcome from BillingHelper. A failure shows the order error; a
 * success saves the purchase data and signature locally before VerifyPurchaseTask confirms it with
 * the server, which removes the saved copy only on success.
 */
package com.fendedex.model;

final class PurchaseListener implements BillingHelper.PurchaseCallback {
	final FendeDexPayActivity activity;
	
	PurchaseListener(FendeDexPayActivity a) {
		activity = a;
	}

	@Override
	public void onPurchaseFinished(PurchaseResult result, ItemEntry purchase) {
		FendeDexPayActivity.logger.debug("Purchase finished: " + result + ", purchase: " + purchase);
		// if we were disposed of in the meantime, quit.
		if (activity.billingHelper == null) return;
		
		if (result.isFailure()) {
			FendeDexPayActivity.logger.debug("Error purchasing: " + result);
			activity.showOrderError();
			return;
		}
			    
		FendeDexPayActivity.logger.info("data:{} sign:{}", purchase.data, purchase.signature);
		
		AppUtils.savePayResult(purchase.data, purchase.signature);
		FendeDexPayActivity.executor.execute(new VerifyPurchaseTask(this, purchase));
		
		FendeDexPayActivity.logger.debug("Purchase successful.");
	}
}
