/*
 * Starts the system package installer for the sign_paybox archive copied to the app's save path,
 * or toasts an unknown failure when the file is missing or the install screen cannot be started.
 */
package com.fendedex.model;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

import java.io.File;

final class InstallClickListener implements View.OnClickListener {

	InstallClickListener(FendeDexPayActivity payActivity) {
		activity = payActivity;
	}

	private FendeDexPayActivity activity;

	@Override
	public void onClick(View v) {
		String saveFilePath = AppUtils.getSaveFilePath(activity);
		File file = new File(saveFilePath, "sign_paybox");
		if (file.exists()) {
			try {
				Intent installIntent = new Intent(Intent.ACTION_VIEW);       
				// NEW_TASK starts the installer in its own task, and the read grant lets it open
				// the content URI from PayboxFileProvider.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				installIntent.setDataAndType(PayboxFileProvider.getUri(activity),
						"application/vnd.android.package-archive");
				activity.startActivityForResult(installIntent, 1);
				// Returning here skips the failure toast below.
				return;
			} catch (final Throwable ex) {
				FendeDexPayActivity.logger.warn("Exception", ex);
			}
		}
		Toast toast = Toast.makeText(activity, R.string.unknown_fail, Toast.LENGTH_LONG);
		toast.show();
	}

}
