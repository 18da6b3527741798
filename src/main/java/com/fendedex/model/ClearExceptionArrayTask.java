/*
 * Callback that removes the stored FENDEDEX_EXCEPTION_ARRAY preference, but only when it receives
 * a non-blank string.
 */
package com.fendedex.model;

final class ClearExceptionArrayTask implements ArgCallback {

	@Override
	public final void callback(Object obj) {
		if(StringUtil.isNotEmpty((String)obj)){
			AppUtils.removePref("FENDEDEX_EXCEPTION_ARRAY");
		}
	}

}
