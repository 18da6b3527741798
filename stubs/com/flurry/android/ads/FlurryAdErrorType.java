// Stand-in for the Flurry SDK (not rebuilt here): the step an ad failed at.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
	FETCH, RENDER, CLICK
}
