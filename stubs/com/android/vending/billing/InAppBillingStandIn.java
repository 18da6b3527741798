// Stand-in for Google Play's in-app billing service (not rebuilt here). No service runs on this
// machine: a test may bind this one. It sells in-app items only, answers every purchase unpaid
// (USER_CANCELED) unless the test's own call setPaid(sku) paid it, keeps a paid purchase owned until
// it is consumed, and signs nothing (an empty signature).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final Set<String> paid = new HashSet<String>();
	private final Map<String, String> owned = new LinkedHashMap<String, String>(); // purchase token -> purchase data
	private Intent lastAnswer;

	public InAppBillingStandIn(Context context) {
		this.context = context;
	}

	/** Test hook: the next purchase of this sku is paid. */
	public synchronized void setPaid(String sku) {
		paid.add(sku);
	}

	/** What the purchase screen answers for the last buy intent (as its activity result data). */
	public synchronized Intent lastAnswer() {
		return lastAnswer;
	}

	/** The data of the purchases owned and not consumed yet. */
	public synchronized ArrayList<String> ownedData() {
		return new ArrayList<String>(owned.values());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (!paid.remove(sku)) {
			bundle.putInt("RESPONSE_CODE", 1);
			return bundle;
		}
		try {
			String token = UUID.randomUUID().toString();
			JSONObject data = new JSONObject().put("productId", sku).put("developerPayload", developerPayload)
					.put("purchaseToken", token);
			owned.put(token, data.toString());
			lastAnswer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data.toString())
					.putExtra("INAPP_DATA_SIGNATURE", "");
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, lastAnswer, PendingIntent.FLAG_IMMUTABLE));
		} catch (JSONException e) {
			bundle.putInt("RESPONSE_CODE", 6);
		}
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < owned.size(); i++) {
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
