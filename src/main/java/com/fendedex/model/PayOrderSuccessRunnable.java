/*
 * Runs on the UI thread once the server has created an order, and starts the channel for the
 * chosen pay type using the order data in the response. Debug and MyCard go back to the server,
 * Google and MOL open their SDK flows, and Amazon starts a purchase whose request id is recorded.
 * Any Throwable along the way is logged and shows the order error.
 */
package com.fendedex.model;

import android.os.Bundle;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.google.gson.JsonObject;
import com.mol.payment.MOLPayment;

import java.math.BigDecimal;

final class PayOrderSuccessRunnable implements Runnable {
	private PayOrderTask owner;
	private final JsonObject response;
	private final int payType;
	
	PayOrderSuccessRunnable(PayOrderTask task, int type, JsonObject response) {
		owner = task;
		payType = type;
		this.response = response;
	}
	
	@Override
	public void run() {
		try {
			FendeDexPayActivity activity = owner.activity;
			LoginResult orderData = LoginResult.fromJson(response.get("data").getAsJsonObject());
			FendeDexPayActivity.logger.info("start paytype:{}", payType);
			switch (payType) {
			case 0:  //debug
				// The debug order is completed by PayVerifyTask on the shared executor rather than
				// on the UI thread.
				FendeDexPayActivity.executor.execute(new PayVerifyTask(activity, orderData));
				break;
			case 1:  // google inapp
				FendeDexPayActivity.logger.info("orderData:{}", orderData);
				// The server order id is passed as the last argument, and completion goes to
				// purchaseListener.
				activity.billingHelper.launchPurchaseFlow(activity,
						activity.payOrder.getProductId(), 
						BillingHelper.ITEM_TYPE_INAPP, activity.purchaseListener, orderData.orderId);
				break;
			case 3:  // MOL
				ServerAppInfo appInfo = AppUtils.getServerAppInfo();
				ProductInfo p = appInfo.productMap.get(activity.payOrder.getProductId());
				String secretKey = appInfo.payConfig.get(ServerAppInfo.molSecretKeyKey);
				String applicationCode = appInfo.payConfig.get(ServerAppInfo.molApplicationCodeKey);

				MOLPayment payment = new MOLPayment(activity, secretKey, applicationCode);
				// The MOL amount is the product price times the server's currency multiplier,
				// truncated toward zero: price 2.5 with multiplier 100 gives 250. A non-numeric
				// multiplier throws and ends in the catch below.
				float price = p.price;
				int m = Integer.valueOf(appInfo.payConfig.get(ServerAppInfo.molCurrencyMultiKey));
				double t = price * m;
				long amount = new BigDecimal(t).longValue();
				
	            Bundle bundle = new Bundle();
	            // The server order id is the MOL reference, and the outcome comes back to a new
	            // PaymentResultListener of the activity.
	            bundle.putString("referenceId", orderData.orderId);
	            bundle.putLong("amount", amount);
	            bundle.putString("currencyCode", appInfo.payConfig.get(ServerAppInfo.molCurrencyCodeKey));
	            bundle.putString("customerId", AppUtils.getUnid());
	            payment.pay(activity, bundle, activity.new PaymentResultListener());
				break;
			case 4:  // MyCard
				// MyCard first asks the server about this order, and PayOrderCallback takes the
				// reply.
				AppUtils.queryServerAsync(orderData.orderId, AppUtils.isDebugable(), new PayOrderCallback(activity));
				break;
			//亚马逊调起支付接口
			case 8: 
		   	  // Amazon buys the SKU from the order data, and pendingOrders maps the returned
		   	  // request id string to the server order id.
		   	  RequestId requestId = PurchasingService.purchase(orderData.productId);
		   	  activity.pendingOrders.put(requestId.toString(), orderData.orderId);
	            FendeDexPayActivity.logger.info("onBuyOrangeClick: requestId ({})", requestId);
				break;
			}
		} catch (Throwable ex) {
			FendeDexPayActivity.logger.warn("Exception", ex);
			owner.activity.showOrderError();
		}
	}
}
