/*
 * Runnable that shows a long toast on the given activity saying the advertising id could not be
 * loaded.
 */
package com.fendedex.model;

import android.app.Activity;
import android.widget.Toast;

final class ShowAdvertisingIdFailed implements Runnable {

	private final Activity activity;
	ShowAdvertisingIdFailed(Activity activity){
		this.activity = activity;
	}
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Toast.makeText(activity, "can not load AdvertisingId !", Toast.LENGTH_LONG).show();
	}

}
