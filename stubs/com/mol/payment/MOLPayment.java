// Stand-in for the MOL payment SDK (not rebuilt here). No MOL page runs here: pay() answers on the
// main looper with the order it was given (referenceId, amount, currencyCode, customerId,
// applicationCode) and result "A10000" only when the test's own call setPaid(referenceId) paid
// that order; otherwise the payment ends unpaid ("CANCELLED").
package com.mol.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class MOLPayment {
	private static final Set<String> paid = new HashSet<String>();
	private static boolean testMode;
	private final String applicationCode;

	public MOLPayment(Activity activity, String secretKey, String applicationCode) {
		this.applicationCode = applicationCode;
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	/** Test hook: the payment of this order (referenceId) is paid. */
	public static synchronized void setPaid(String referenceId) {
		paid.add(referenceId);
	}

	public void pay(Activity activity, Bundle order, final PaymentListener listener) {
		final Bundle response = new Bundle();
		for (String key : order.keySet()) {
			response.putString(key, String.valueOf(order.get(key)));
		}
		response.putString("applicationCode", applicationCode);
		synchronized (MOLPayment.class) {
			response.putString("result", paid.remove(order.getString("referenceId")) ? "A10000" : "CANCELLED");
		}
		Log.i("MOLPayment", "pay test:" + testMode + " " + response);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBack("A10000".equals(response.getString("result")) ? 0 : 1, response);
			}
		});
	}
}
