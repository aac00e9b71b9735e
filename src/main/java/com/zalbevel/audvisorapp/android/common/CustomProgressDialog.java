package com.zalbevel.audvisorapp.android.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.zalbevel.audvisorapp.android.R;

/**
 * Untitled dialog holding only a spinner, shown while a request runs. It cannot be cancelled by
 * the user; the caller cancels it when the request is done.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		this(context, theme, false);
	}

	/**
	 * @param isRoundSpinner
	 *            - true shows the round spinner, false the other one
	 */
	public CustomProgressDialog(Context context, int theme, boolean isRoundSpinner) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);
		setCancelable(false);
		findViewById(R.id.progress_round).setVisibility(isRoundSpinner ? View.VISIBLE : View.GONE);
		findViewById(R.id.progress_bar).setVisibility(isRoundSpinner ? View.GONE : View.VISIBLE);
	}
}
