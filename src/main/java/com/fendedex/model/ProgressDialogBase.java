/*
 * Custom dialog whose title, message, body view and optional buttons all sit in one inflated
 * layout, so the setters write into that layout's views instead of the platform dialog's own. Back
 * presses and outside touches do not close it; it closes through cancel or dismiss, and each
 * button calls cancel before its listener. cancel, dismiss and show log and swallow any exception
 * the platform dialog throws.
 */
package com.fendedex.model;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendedex.sdk.r.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog drawn into the fendedex_dialog layout. Both buttons start hidden and appear only after
 * setPositiveButton or setNegativeButton gives them a label.
 */
class ProgressDialogBase extends Dialog {

	private static final Logger log = LoggerFactory.getLogger(ProgressDialogBase.class);

	public ProgressDialogBase(Context context) {
		super(context, R.style.dialogTheme);
		// Because neither back nor an outside touch closes the dialog, code must close it through
		// a button or an explicit cancel or dismiss.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// super.setContentView is needed here: the override below only swaps the content inside
		// c_view, and that view does not exist until this layout is set.
		super.setContentView(R.layout.fendedex_dialog);
		Button positiveButton = (Button) findViewById(R.id.positive_button);
		positiveButton.setVisibility(View.GONE);
		Button negativeButton = (Button) findViewById(R.id.negative_button);
		negativeButton.setVisibility(View.GONE);
	}

	@Override
	public void setContentView(View view) {
		// Replaces whatever was in the c_view container and keeps the title, message and buttons
		// around it.
		LinearLayout v = (LinearLayout) findViewById(R.id.c_view);
		v.removeAllViews();
		v.addView(view);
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
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			log.warn("Exception", e);
		}
	}

	@Override
	public void setTitle(int titleRes) {
		// Resolves the string resource and routes it through the CharSequence overload, so both
		// overloads write to the dialog_title view.
		setTitle(getContext().getResources().getString(titleRes));
	}

	@Override
	public void setTitle(CharSequence s) {
		TextView view = (TextView) findViewById(R.id.dialog_title);
		view.setText(s);
	}

	public final void setMessage(int msgid) {
		setMessage(getContext().getResources().getString(msgid));
	}

	public final void setMessage(String msg) {
		TextView tv = (TextView) findViewById(R.id.dialog_msg);
		tv.setText(msg);
	}

	public final void setPositiveButton(int resid, final View.OnClickListener listener) {
		String label = getContext().getResources().getString(resid);
		Button btn = (Button) findViewById(R.id.positive_button);
		btn.setText(label);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The dialog is cancelled before the listener runs, so the listener sees it
				// already closed.
				cancel();
				listener.onClick(v);
			}
		});
	}

	public final void setNegativeButton(int resid, final View.OnClickListener listener) {
		String label = getContext().getResources().getString(resid);
		Button btn = (Button) findViewById(R.id.negative_button);
		btn.setText(label);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();
				listener.onClick(v);
			}
		});
	}
}
