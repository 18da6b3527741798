// Stand-in for the Tapjoy SDK (not rebuilt here): told of currency earned.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
	void onEarnedCurrency(String currencyName, int amount);
}
