/*
 * Progress dialog whose cancel, dismiss, isShowing and show log and swallow platform exceptions.
 * It cancels itself a minute after each show unless it is shown again in the meantime.
 */
package com.fendedex.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TimedProgressDialog extends ProgressDialog {

	private static final Logger log = LoggerFactory.getLogger(TimedProgressDialog.class);

	public TimedProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void cancel() {
		try {
			super.cancel();
		} catch (Exception e) {
			log.warn("Exception", e);
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			log.warn("Exception", e);
		}
	}

	@Override
	public boolean isShowing() {
		boolean showing = false;
		try {
			showing = super.isShowing();
		} catch (Exception e) {
			log.warn("Exception", e);
		}
		return showing;
	}

	/**
	 * Time of the latest show; a pending auto-cancel acts only if no later show has replaced this
	 * value.
	 */
	private long lastShowTime = 0;

	@Override
	public void show() {
		try {
			// new Handler() uses the calling thread's Looper. On a thread without one it throws,
			// the catch logs the error and the dialog is not shown.
			final long time = System.currentTimeMillis();
			lastShowTime = time;
			// auto-cancel after a minute unless shown again meanwhile
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					// For example, if the dialog is shown at t=0 and again at t=30s, the first
					// timer finds lastShowTime changed and does nothing, and the second timer
					// cancels it at t=90s.
					if (lastShowTime == time
							&& isShowing()) {
						cancel();
					}
				}
			}, 60 * 1000);
			super.show();
		} catch (Exception e) {
			log.warn("Exception", e);
		}
	}
}
