package com.fendedex.model;

import android.app.ProgressDialog;

import com.google.gson.JsonObject;

/**
 * Closes the progress dialog, then hands the returned object (success, where it is also logged)
 * or the message to the callback.
 */
final class ReloadResultTask implements Runnable {

	private final boolean success;
	private final JsonObject object;
	private final ProgressDialog dialog;
	private final ResultCallback callback;
	private final String message;
	ReloadResultTask(boolean success,JsonObject object,ProgressDialog dialog,ResultCallback callback,String message){
		this.success = success;
		this.object = object;
		this.dialog = dialog;
		this.callback = callback;
		this.message = message;
	}
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if(success){
			AppUtils.logger.info("reload:{}",object);
		}
		dialog.cancel();
		if(success){
			callback.onSuccess(object);
		}else{
			callback.onError(message);
		}

	}

}
