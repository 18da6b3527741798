// Stand-in for Google Play services (not rebuilt here): the status of one finished call.
package com.google.android.gms.common.api;

public final class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return statusCode == CommonStatusCodes.SUCCESS;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + "}";
	}
}
