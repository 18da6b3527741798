// Stand-in for the Tapjoy SDK (not rebuilt here): connects when given a non-blank SDK key and keeps the user's
// virtual currency: each placement watched to the end earns one unit, which getCurrencyBalance reports
// and spendCurrency takes away. Listeners registered here are told of views, videos and earnings.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
	private static final String CURRENCY = "currency";
	private static boolean connected;
	private static int balance;
	private static TJEarnedCurrencyListener earnedListener;
	private static TJViewListener viewListener;
	private static TJVideoListener videoListener;

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		connected = sdkKey != null && sdkKey.trim().length() > 0;
		if (connected) {
			listener.onConnectSuccess();
		} else {
			listener.onConnectFailure();
		}
	}

	static boolean isConnected() {
		return connected;
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
		earnedListener = listener;
	}

	public static void setTapjoyViewListener(TJViewListener listener) {
		viewListener = listener;
	}

	public static void setVideoListener(TJVideoListener listener) {
		videoListener = listener;
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		if (!connected) {
			listener.onGetCurrencyBalanceResponseFailure("not connected");
			return;
		}
		int value;
		synchronized (Tapjoy.class) {
			value = balance;
		}
		listener.onGetCurrencyBalanceResponse(CURRENCY, value);
	}

	public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
		int value;
		synchronized (Tapjoy.class) {
			if (!connected || amount > balance) {
				value = -1;
			} else {
				balance -= amount;
				value = balance;
			}
		}
		if (value < 0) {
			listener.onSpendCurrencyResponseFailure("balance too low");
		} else {
			listener.onSpendCurrencyResponse(CURRENCY, value);
		}
	}

	public static void onActivityStart(Activity activity) {}

	public static void onActivityStop(Activity activity) {}

	/** A placement's content plays: the view opens, its video is watched, a unit is earned, the view closes. */
	static void play(Runnable shown, Runnable dismissed) {
		if (viewListener != null) {
			viewListener.onViewWillOpen(0);
			viewListener.onViewDidOpen(0);
		}
		shown.run();
		if (videoListener != null) {
			videoListener.onVideoStart();
			videoListener.onVideoComplete();
		}
		synchronized (Tapjoy.class) {
			balance++;
		}
		if (earnedListener != null) {
			earnedListener.onEarnedCurrency(CURRENCY, 1);
		}
		if (viewListener != null) {
			viewListener.onViewWillClose(0);
			viewListener.onViewDidClose(0);
		}
		dismissed.run();
	}
}
