// Stand-in for the Tapjoy SDK (not rebuilt here): told the currency balance.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
	void onGetCurrencyBalanceResponse(String currencyName, int balance);

	void onGetCurrencyBalanceResponseFailure(String error);
}
