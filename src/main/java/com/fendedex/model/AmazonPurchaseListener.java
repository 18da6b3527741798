/*
 * Handles Amazon in-app purchase callbacks and forwards each purchase receipt to the game server.
 * Product-data and purchase-update results are reported through the boolean ArgCallback. A direct
 * purchase result, or a replayed receipt from purchase updates, goes to sendReceipt, which posts
 * it from a background executor. Receipt ids the server has accepted are kept in a list that is
 * saved as JSON in preferences and loaded again by the constructor. Only direct purchases report
 * their outcome back to FendeDexPayActivity, through PayResultRunnable on the UI thread.
 */
package com.fendedex.model;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AmazonPurchaseListener implements PurchasingListener {
	
	private final static Logger logger = LoggerFactory.getLogger(AmazonPurchaseListener.class);
	
	FendeDexPayActivity payActivity;
	
	ProgressDialog progressDialog;
	
	private ArgCallback<Boolean> callback;

	/**
	 * Receipt ids that the server accepted or told the client to drop. sendReceipt checks this
	 * list before posting, so a recorded receipt is not sent again, and rewrites the preference
	 * after every addition.
	 */
	private List<String> sentReceiptIds = new ArrayList<String>();
	
	
	public AmazonPurchaseListener(FendeDexPayActivity pactivity, ProgressDialog progressDialog, ArgCallback<Boolean> callback) {
		// A missing or empty preference leaves the list empty. Otherwise the stored JSON array is
		// parsed with ReceiptIdListToken, so Gson yields a List<String> and not raw objects.
		String listString = AppUtils.getPref("DREAMKSKY_AMAZON_PAY_LIST", null);
		if (StringUtil.isNotEmpty(listString)) {
			Gson gson = new Gson();
			sentReceiptIds.addAll(gson.<List<String>>fromJson(listString, new ReceiptIdListToken().getType()));
		}
		this.progressDialog = progressDialog;
		this.payActivity = pactivity;
		this.callback = callback;
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		if (logger.isInfoEnabled()) {
			logger.info("AmazonPurchasingListener.onProductDataResponse:{}", response);
		}
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		logger.debug("onProductDataResponse: RequestStatus (" + status + ")");
		boolean isSuccess = false;
		switch (status) {
		case SUCCESSFUL:
			logger.debug("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
			final Set<String> unavailableSkus = response.getUnavailableSkus();
			logger.debug("onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
			isSuccess = true;
			break;
		case FAILED:
		case NOT_SUPPORTED:
			logger.debug("onProductDataResponse: failed, should retry request");
			break;
		}
		// Only SUCCESSFUL reports true. FAILED and NOT_SUPPORTED fall through with false, and the
		// unavailable SKUs are only logged.
		callback.callback(isSuccess);
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		if (logger.isInfoEnabled()) {
			logger.info("AmazonPurchasingListener.onPurchaseResponse:{}", response);
		}
		// The dialog is closed as soon as any response arrives, before the receipt is posted.
		// PayResultRunnable cancels it again later on the success path.
		progressDialog.cancel();
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		logger.debug("onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
		String errMsg = "Fail";
		try {
			switch (status) {
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();
				// doCallback is true, so the server outcome reaches the activity through
				// PayResultRunnable once the background send finishes.
				sendReceipt(response.getUserData().getUserId(), response.getRequestId().toString(), receipt, true);
				logger.debug("onPurchaseResponse: receipt json:{}", receipt.toJSON().toString().replaceAll("\n", ""));
				break;
			case ALREADY_PURCHASED:
				errMsg = "onPurchaseResponse: ALREADY_PURCHASED";
				break;
			case INVALID_SKU:
				errMsg = "onPurchaseResponse: INVALID_SKU";
				break;
			case FAILED:
				errMsg = "onPurchaseResponse: FAILED";
				break;
			case NOT_SUPPORTED:
				errMsg = "onPurchaseResponse: NOT_SUPPORTED";
				break;
			}
			// Every status other than SUCCESSFUL shows its errMsg in a long toast. "Fail" is shown
			// only if a status matched no case.
			if (status != PurchaseResponse.RequestStatus.SUCCESSFUL) {
				logger.debug(errMsg);
				Toast.makeText(payActivity, errMsg, Toast.LENGTH_LONG).show();
			} else {
				logger.info("Success");
			}
		} catch (Exception e) {
			logger.warn("onPurchaseResponse", e);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		if (logger.isInfoEnabled()) {
			logger.info("AmazonPurchasingListener.onPurchaseUpdatesResponse:{}", response);
		}
		logger.info("onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId ("
				+ response.getUserData().getUserId() + ")");
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		boolean isSuccess = false;
		switch (status) {
		case SUCCESSFUL:
			// Receipts are posted on the executor. The callback below therefore gets true as soon
			// as this task is queued, before any receipt has reached the server.
			AppUtils.getExecutor().execute(new Runnable() {
				
				@Override
				public final void run() {
					for (final Receipt receipt : response.getReceipts()) {
						try {
							// A one-second pause comes before each receipt. Since sendReceipt
							// queues its own task, this only spaces out when the sends start.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							logger.warn("Exception", e);
						}
						// doCallback is false here, so replayed receipts are sent without a toast
						// or a charge-result notification.
						sendReceipt(response.getUserData().getUserId(), response.getRequestId().toString(), receipt, false);
					}

					// When more results are pending, the next page is requested. Its response
					// arrives in this method again and goes through the same loop.
					if (response.hasMore()) {
						PurchasingService.getPurchaseUpdates(false);
					}
				}
			});
			isSuccess = true;
			break;
		case FAILED:
		case NOT_SUPPORTED:
			logger.info("onProductDataResponse: failed, should retry request");
			break;
		}
		callback.callback(isSuccess);
	}
	
	/**
	 * Queues a task that posts one receipt to the server. When doCallback is true, the task
	 * reports success, "repeart", "callbackError" or "Exception" to the activity on the UI thread.
	 */
	private void sendReceipt(final String userId, final String requestId, final Receipt receipt, final boolean doCallback) {
		AppUtils.getExecutor().execute(new Runnable() {
			
			@Override
			public final void run() {
				// A receipt id already in the list is not posted again. A direct purchase is still
				// told it failed, with the reason "repeart".
				if (sentReceiptIds.contains(receipt.getReceiptId())) {
					logger.info("had send sendReceipt:{}", receipt.getReceiptId());
					if (doCallback) {
						payActivity.runOnUiThread(new PayResultRunnable(AmazonPurchaseListener.this, false, "repeart", null, null));
					}
					return;
				}
				logger.debug("receipt:{} docallback:{}", receipt.toJSON(), doCallback);
				JsonObject info = new JsonObject();
				info.addProperty("userid", userId);
				info.addProperty("receiptid", receipt.getReceiptId());
				info.addProperty("sandbox", PurchasingService.IS_SANDBOX_MODE);
				info.addProperty("unid", AppUtils.getUnid());
				// Removing the request id means a pending order's txid is attached only once.
				// Replays from purchase updates with no entry are sent without order_txid.
				String order_txid = payActivity.pendingOrders.remove(requestId);
				if (order_txid != null) {
					info.addProperty("order_txid", order_txid);
				}
				JsonObject result = null;
				int retryCount = 3;
				try {
					// With retryCount 3 this makes at most three calls and stops at the first
					// non-null result. An exception from a call skips the remaining tries and goes
					// to the catch.
					while (retryCount-- > 0) {
						result = AccountApi.finishAmazonOrder(Base64Codec.encode(CipherUtil.encrypt(info.toString().getBytes(), "KEY_HERE")));
						if (result == null) {
							continue;
						} else {
							break;
						}
					}
					
					if (logger.isInfoEnabled()) {
						logger.info("do call server:{} result:{}", info, result);
					}
					// A response without "code", or with code 1000, counts as success. In that
					// case "data" must hold the login object that LoginResult is built from.
					if (result != null && (!result.has("code") || result.get("code").getAsInt() == 1000)) {
						LoginResult rstResult = LoginResult.fromJson(result.get("data").getAsJsonObject());
						String signedData = null;
						if (result.has("signedData")) {
							signedData = result.get("signedData").getAsString();
						}
						// The receipt is recorded only after the server accepts it, so later
						// purchase updates skip it.
						sentReceiptIds.add(receipt.getReceiptId());
						AppUtils.putPref("DREAMKSKY_AMAZON_PAY_LIST", new Gson().toJson(sentReceiptIds));
						if (doCallback) {
							payActivity.runOnUiThread(new PayResultRunnable(AmazonPurchaseListener.this, true, rstResult.userId, rstResult.token, signedData));
						}
					} else {
						if (result != null && result.has("data")) {
							JsonObject dataO = result.getAsJsonObject("data");
							// On a rejected receipt, data.clearData = true still records the id,
							// so that receipt is never retried. Without it the id stays unrecorded
							// and may be sent again.
							if (dataO.has("clearData") && dataO.get("clearData").getAsBoolean()) {
								sentReceiptIds.add(receipt.getReceiptId());
								AppUtils.putPref("DREAMKSKY_AMAZON_PAY_LIST", new Gson().toJson(sentReceiptIds));
							}
						}
						if (doCallback) {
							payActivity.runOnUiThread(new PayResultRunnable(AmazonPurchaseListener.this, false, "callbackError", null, null));
						}
					}
				} catch (Exception e) {
					logger.warn("Exception", e);
					if (doCallback) {
						payActivity.runOnUiThread(new PayResultRunnable(AmazonPurchaseListener.this, false, "Exception", null, null));
					}
				}
			}
		});
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		if (logger.isInfoEnabled()) {
			logger.info("AmazonPurchasingListener.onUserDataResponse:{}", response);
		}
		logger.debug("onGetUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");
		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
		case SUCCESSFUL:
			logger.debug("onUserDataResponse: get user id (" + response.getUserData().getUserId() + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
			break;
		case FAILED:
		case NOT_SUPPORTED:
			logger.debug("onUserDataResponse failed, status code is {}", status);
			break;
		}
	}

}
