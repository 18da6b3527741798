/*
 * Wraps the billing binder for FendeDexPayActivity. startSetup binds it, and SetupFinishedListener
 * then either reports the Google option as unavailable or starts queryInventoryAsync.
 * InventoryListener consumes each owned in-app purchase through consumeAsync, and ConsumeListener
 * forwards the result to the activity's purchaseListener. A purchase is launchPurchaseFlow
 * followed by the activity passing its result to handleActivityResult, which matches it by
 * REQUEST_CODE and the stored purchaseCallback. Every call shares the service field; before setup
 * connects, the query, consume and purchase calls hit a null service, catch the exception and
 * report an error result.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds Google Play's in-app billing service (API 3) and runs its setup, owned-purchase query,
 * purchase flow (request 10001) and consume for the pay screen. Results come back on the UI thread.
 */
final class BillingHelper {

	static final Logger logger = LoggerFactory.getLogger(BillingHelper.class);

	/**
	 * Play billing response codes used here: 0 is ok, 1 is user canceled, 3 is billing unavailable
	 * and 6 is error.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final int API_VERSION = 3;
	/**
	 * Passed to startIntentSenderForResult; handleActivityResult claims only results carrying this
	 * code.
	 */
	static final int REQUEST_CODE = 10001;

	private final FendeDexPayActivity activity;
	private boolean debugLog;
	/**
	 * Set in onServiceConnected and nulled on disconnect; any call made while it is null throws
	 * inside a try and becomes an error result.
	 */
	private IInAppBillingService service;
	/**
	 * Stored by launchPurchaseFlow and taken once by handleActivityResult; purchasingItemType
	 * becomes the type of the ItemEntry built from that result.
	 */
	private PurchaseCallback purchaseCallback;
	private String purchasingItemType;

	BillingHelper(FendeDexPayActivity activity) {
		this.activity = activity;
	}

	void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	private void logDebug(String msg, Object arg) {
		if (debugLog) {
			logger.info(msg, arg);
		}
	}

	/** Binds the service; the listener hears whether in-app billing is supported. */
	void startSetup(final SetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// Starts as unavailable, so a null binder or a throwing isBillingSupported still
				// reaches the listener as a failure.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (service != null) {
						response = service.isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					logger.warn("Exception", e);
				}
				logDebug("Billing setup response:{}", response);
				listener.onSetupFinished(new PurchaseResult(response, "Billing setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService returns false, no connection callback will follow, so the failure is
		// reported at once.
		if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onSetupFinished(new PurchaseResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	/** Reads the owned in-app purchases into an ItemRegistry, off the UI thread. */
	void queryInventoryAsync(final InventoryListener listener) {
		FendeDexPayActivity.executor.execute(new Runnable() {
			@Override
			public void run() {
				final ItemRegistry inventory = new ItemRegistry();
				// Any exception, including a null service, leaves this as ERROR, and the inventory
				// stays empty.
				int response = BILLING_RESPONSE_RESULT_ERROR;
				try {
					Bundle owned = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, null);
					response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						// The data and signature lists are paired by index; each purchase goes
						// into the registry keyed by its code.
						for (int i = 0; i < data.size(); i++) {
							ItemEntry purchase = new ItemEntry(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
							inventory.entries.put(purchase.code, purchase);
						}
					}
				} catch (Exception e) {
					logger.warn("Exception", e);
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final PurchaseResult result = new PurchaseResult(response, "Query inventory");
				// Posted to the UI thread so the listener can touch the activity; the listener
				// gets the inventory on failure too.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		});
	}

	/** Consumes an owned purchase, off the UI thread. */
	void consumeAsync(final ItemEntry purchase, final ConsumeListener listener) {
		FendeDexPayActivity.executor.execute(new Runnable() {
			@Override
			public void run() {
				int response = BILLING_RESPONSE_RESULT_ERROR;
				try {
					// consumePurchase returns the response code directly and identifies the
					// purchase by its token.
					response = service.consumePurchase(API_VERSION, activity.getPackageName(), purchase.token);
				} catch (Exception e) {
					logger.warn("Exception", e);
				}
				final PurchaseResult result = new PurchaseResult(response, "Consume " + purchase.code);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		});
	}

	/** Starts Google Play's purchase screen; its answer arrives through handleActivityResult. */
	void launchPurchaseFlow(Activity act, String sku, String itemType, PurchaseCallback callback, String developerPayload) {
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku, itemType, developerPayload);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			logDebug("getBuyIntent response:{}", response);
			// A non-OK answer goes straight back to the callback with a null purchase, and nothing
			// is stored, so handleActivityResult will ignore any later result.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				callback.onPurchaseFinished(new PurchaseResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The callback and type are stored only after a valid buy intent, so a later
			// handleActivityResult has them.
			purchaseCallback = callback;
			purchasingItemType = itemType;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			logger.warn("Exception", e);
			callback.onPurchaseFinished(new PurchaseResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent"), null);
		}
	}

	/** Handles the purchase screen's answer; false when the request is not a purchase. */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another code, or arriving when no purchase is in flight, are left for other
		// handlers.
		if (requestCode != REQUEST_CODE || purchaseCallback == null) {
			return false;
		}
		PurchaseCallback callback = purchaseCallback;
		// Cleared before the callback runs, so one purchase's result is delivered only once.
		purchaseCallback = null;
		// A missing data intent counts as an error; a data intent without RESPONSE_CODE is taken
		// as OK.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		logDebug("Purchase result response:{}", response);
		// Both the activity result and the response code must be OK; purchase data that ItemEntry
		// cannot build from is reported as "Bad purchase data".
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				ItemEntry purchase = new ItemEntry(purchasingItemType, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				callback.onPurchaseFinished(new PurchaseResult(response, "Success"), purchase);
			} catch (Exception e) {
				logger.warn("Exception", e);
				callback.onPurchaseFinished(new PurchaseResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data"), null);
			}
		} else {
			// Example: RESULT_CANCELED with response 0 becomes 1, user canceled; a response of 6
			// passes on unchanged.
			int code = response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response;
			callback.onPurchaseFinished(new PurchaseResult(code, "Purchase failed"), null);
		}
		return true;
	}

	/** Hears the outcome of a purchase flow. */
	interface PurchaseCallback {
		void onPurchaseFinished(PurchaseResult result, ItemEntry purchase);
	}

	/** After setup: queries the owned purchases, or hides the Google button. */
	static final class SetupFinishedListener {
		private final FendeDexPayActivity activity;

		SetupFinishedListener(FendeDexPayActivity a) {
			activity = a;
		}

		void onSetupFinished(PurchaseResult result) {
			if (result.isFailure()) {
				activity.googleCheckCallback.callback(false);
			} else {
				activity.billingHelper.queryInventoryAsync(activity.queryListener);
			}
		}
	}

	/** The pay screen's queryListener: consumes each owned purchase, then shows the Google button. */
	static final class InventoryListener {
		private final FendeDexPayActivity activity;

		InventoryListener(FendeDexPayActivity a) {
			activity = a;
		}

		void onQueryInventoryFinished(PurchaseResult result, ItemRegistry inventory) {
			// When the activity no longer has a helper, the results are dropped without consuming
			// anything or touching the button.
			if (activity.billingHelper == null) {
				return;
			}
			// Each SKU found under the inapp type is consumed; the button callback depends only on
			// the query result, not on the consumes.
			for (String sku : inventory.findValues(ITEM_TYPE_INAPP)) {
				activity.billingHelper.consumeAsync(inventory.getEntry(sku), activity.consumeListener);
			}
			activity.googleCheckCallback.callback(!result.isFailure());
		}
	}

	/**
	 * The pay screen's consumeListener: a consumed purchase that the server has not yet credited
	 * (its answer never came back) is saved and verified as a new one is.
	 */
	static final class ConsumeListener {
		private final FendeDexPayActivity activity;

		ConsumeListener(FendeDexPayActivity a) {
			activity = a;
		}

		void onConsumeFinished(ItemEntry purchase, PurchaseResult result) {
			// purchaseListener receives the consume result, not a purchase result, so a failed
			// consume reaches it as a failure.
			if (!AppUtils.hasPendingPayResult(purchase.data)) {
				activity.purchaseListener.onPurchaseFinished(result, purchase);
			}
		}
	}
}
