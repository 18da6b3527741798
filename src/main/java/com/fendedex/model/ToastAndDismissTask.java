/*
 * Runnable that shows the given message as a long toast on the activity and then cancels the given
 * progress dialog. Because the toast is shown first, the message appears as the dialog closes.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

final class ToastAndDismissTask implements Runnable {

	private final Activity activity;
	private final String message;
	private final ProgressDialog dialog;
	ToastAndDismissTask(Activity activity,String message,ProgressDialog dialog){
		this.activity = activity;
		this.message = message;
		this.dialog = dialog;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		dialog.cancel();
	}

}
