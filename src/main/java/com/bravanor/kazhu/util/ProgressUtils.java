package com.bravanor.kazhu.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class ProgressUtils {

	/**
	 * Shows a spinner dialog with msg and returns it, already showing.
	 */
	public static ProgressDialog showProgressDialog(Context c, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(c);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context c, int msgResId, boolean cancelable) {
		return showProgressDialog(c, c.getString(msgResId), cancelable);
	}

	/**
	 * Null or already closed dialogs are left alone.
	 */
	public static void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses on the handler's thread, for callbacks that run on a worker thread.
	 */
	public static void dismissProgressDialog(Handler h, final ProgressDialog dialog) {
		h.post(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog(dialog);
			}
		});
	}
}
