// Stand-in for the Facebook SDK's FacebookException (not rebuilt here): a failed Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
