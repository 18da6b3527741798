/*
 * Runnable that finishes a lookup of server app info. It logs the info and closes the progress
 * dialog, then either starts DownloadActivity or, when no info was found, reports failure.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

final class StartDownloadTask implements Runnable {

	private final ServerAppInfo serverAppInfo;
	private final ProgressDialog dialog;
	private final RecDownloadCallback callback;
	private final Activity activity;
	
	StartDownloadTask(ServerAppInfo serverAppInfo,ProgressDialog dialog,RecDownloadCallback callback,Activity activity){
		this.serverAppInfo = serverAppInfo;
		this.dialog = dialog;
		this.callback = callback;
		this.activity = activity;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		AppUtils.logger.info("serverAppinfo:{}",serverAppInfo);
		dialog.cancel();
		// A null serverAppInfo reports false to the callback; otherwise the callback is not called
		// here, and the Intent for DownloadActivity carries no extras.
		if(serverAppInfo == null){
			AppUtils.logger.info("download ret 1");
			callback.receive(false, null);
		}else{			
			Intent downloadIntent = new Intent(activity,DownloadActivity.class);
			activity.startActivity(downloadIntent); 
		}
	}

}
