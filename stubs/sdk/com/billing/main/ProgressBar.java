/* Stand-in for the billing SDK's waiting dialog: a plain ProgressDialog. */
package com.billing.main;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressBar {
	private ProgressDialog dialog;

	public void showProgressBar(Activity activity, String message) {
		closeProgressBar();
		dialog = ProgressDialog.show(activity, null, message, true, true);
	}

	public void closeProgressBar() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
