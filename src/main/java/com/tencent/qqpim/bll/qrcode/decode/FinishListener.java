/*
 * Closes the given activity when a dialog is cancelled, when any dialog button is clicked, or when
 * it is run as a Runnable; all three paths call finish on the same activity.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {
	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		run();
	}

	@Override
	public void run() {
		activity.finish();
	}
}
