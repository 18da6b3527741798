/*
 * Runnable that shows the given advertising id in a long toast on the activity, prefixed with
 * "AdvertisingId:". A null id appears as the text null.
 */
package com.fendedex.model;

import android.app.Activity;
import android.widget.Toast;

final class ShowAdvertisingId implements Runnable {

	private final Activity activity;
	private final String advertisingId ;
	ShowAdvertisingId(Activity activity , String advertisingId ){
		this.activity = activity;
		this.advertisingId = advertisingId;
		
	}
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Toast.makeText(activity, "AdvertisingId:"+advertisingId, Toast.LENGTH_LONG).show();
	}

}
