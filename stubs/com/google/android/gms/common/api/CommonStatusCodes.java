// Stand-in for Google Play services (not rebuilt here): the status codes a Result carries.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int SUCCESS = 0;
	public static final int ERROR = 13;
}
