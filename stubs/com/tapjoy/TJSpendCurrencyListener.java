// Stand-in for the Tapjoy SDK (not rebuilt here): told the balance left after spending.
package com.tapjoy;

public interface TJSpendCurrencyListener {
	void onSpendCurrencyResponse(String currencyName, int balance);

	void onSpendCurrencyResponseFailure(String error);
}
