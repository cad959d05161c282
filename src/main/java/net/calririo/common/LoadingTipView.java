/*
 * Keeps one shared spinner dialog bound to the context that last opened it; showing from another
 * context replaces it, and only that same context can dismiss and clear it.
 */
package net.calririo.common;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingTipView {

	static ProgressDialog progressDialog;
	static Context context;

	public static void showProgressDialog(Context context, String msg) {
		// A null context skips this reset, so an existing dialog is reused as is.
		if (context != null && !context.equals(LoadingTipView.context)) {
			LoadingTipView.context = null;
			progressDialog =  null;
		}
		if (LoadingTipView.context == null || progressDialog == null) {
			LoadingTipView.context = context;
			progressDialog = new ProgressDialog(context);
		}
		// Exceptions from configuring or showing the dialog are swallowed, so a failed show
		// reports nothing to the caller.
		try {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(msg);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public static void dismiss(Context context) {
		if (context != null && context.equals(LoadingTipView.context)
				&& progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			LoadingTipView.context = null;
		}
	}

}
