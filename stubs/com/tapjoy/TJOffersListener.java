// Stand-in for the Tapjoy SDK (not rebuilt here): told of the offer wall's response.
package com.tapjoy;

public interface TJOffersListener {
	void onOffersResponse();

	void onOffersResponseFailure(String error);
}
