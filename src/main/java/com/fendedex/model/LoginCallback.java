package com.fendedex.model;

import android.os.Bundle;

/**
 * Hands a login's outcome and the account's data back to the caller.
 */
public interface LoginCallback {
	void callback(boolean success, Bundle data);
}
