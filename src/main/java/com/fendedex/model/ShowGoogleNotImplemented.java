/*
 * Runnable that shows a long toast on the given activity saying the Google service is not
 * implemented.
 */
package com.fendedex.model;

import android.app.Activity;
import android.widget.Toast;

final class ShowGoogleNotImplemented implements Runnable {

	private final Activity activity;
	ShowGoogleNotImplemented(Activity activity){
		this.activity = activity;
	}
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Toast.makeText(activity, "google service not implement", Toast.LENGTH_LONG).show();
	}

}
