// Stand-in for Google Play services (not rebuilt here): what a pending call ends with.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
