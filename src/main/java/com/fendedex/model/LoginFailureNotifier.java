/*
 * Runnable that reports a failed login to the shared AppUtils.loginCallback with a null extras
 * Bundle.
 */
package com.fendedex.model;

final class LoginFailureNotifier implements Runnable {

	@Override
	public final void run(){
		AppUtils.loginCallback.callback(false, null);
	}
}
