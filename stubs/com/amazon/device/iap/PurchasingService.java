// Stand-in for Amazon In-App Purchasing (not rebuilt here). Each request answers the registered
// listener on the main looper. The user is the one the setting (System property) "amazon.userId"
// names; with none, user and purchase requests fail. Product data offers every sku asked for.
// A purchase ends FAILED (unpaid) unless the test's own call setPaid(sku) paid it; a paid purchase
// gets a receipt, which later purchase updates list.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;
	private static PurchasingListener listener;
	private static final Set<String> paid = new HashSet<String>();
	private static final List<Receipt> receipts = new ArrayList<Receipt>();

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	/** Test hook: the next purchase of this sku is paid. */
	public static synchronized void setPaid(String sku) {
		paid.add(sku);
	}

	private static UserData user() {
		return new UserData(System.getProperty("amazon.userId"), Locale.getDefault().getCountry());
	}

	private static void answer(Runnable runnable) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public static RequestId getUserData() {
		final RequestId id = new RequestId();
		final UserData user = user();
		answer(new Runnable() {
			public void run() {
				listener.onUserDataResponse(new UserDataResponse(id, user.getUserId() != null
						? UserDataResponse.RequestStatus.SUCCESSFUL : UserDataResponse.RequestStatus.FAILED, user));
			}
		});
		return id;
	}

	public static RequestId getProductData(Set<String> skus) {
		final RequestId id = new RequestId();
		answer(new Runnable() {
			public void run() {
				listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, new HashSet<String>()));
			}
		});
		return id;
	}

	public static synchronized RequestId getPurchaseUpdates(boolean reset) {
		final RequestId id = new RequestId();
		final List<Receipt> list = new ArrayList<Receipt>(receipts);
		final UserData user = user();
		answer(new Runnable() {
			public void run() {
				listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, list, false));
			}
		});
		return id;
	}

	public static synchronized RequestId purchase(String sku) {
		final RequestId id = new RequestId();
		final UserData user = user();
		final Receipt receipt = user.getUserId() != null && paid.remove(sku) ? new Receipt(id + "-receipt", sku) : null;
		if (receipt != null) {
			receipts.add(receipt);
		}
		answer(new Runnable() {
			public void run() {
				listener.onPurchaseResponse(new PurchaseResponse(id, receipt != null
						? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, user, receipt));
			}
		});
		return id;
	}
}
