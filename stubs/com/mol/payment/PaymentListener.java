// Stand-in for the MOL payment SDK's listener (not rebuilt here): hears how a payment ended.
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
	void onBack(int statusCode, Bundle response);
}
