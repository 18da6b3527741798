/*
 * Button listener that cancels the ProgressDialogBase it was built with, whatever view was
 * clicked.
 */
package com.fendedex.model;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {

	DismissDialogListener(ProgressDialogBase target) {
		dialog = target;
	}

	private final ProgressDialogBase dialog;

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
