/*
 * Stand-in for the QQ SDK (a share service): QQ counts as installed when the phone has the
 * package com.tencent.mobileqq; a share is written to the log and handed to that app, and fails
 * through the listener when QQ is absent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import stub.ShareApps;

public class Tencent {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** The result reaches the listener later on the main thread, as from the QQ app. */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		Log.i("QQStub", "shareToQQ title=" + params.getString("title") + " summary=" + params.getString("summary"));
		Handler handler = new Handler(Looper.getMainLooper());
		if (!ShareApps.isInstalled(activity, QQ_PACKAGE)) {
			handler.post(new Runnable() {
				public void run() {
					listener.onError(new UiError(-1, "QQ未安装", null));
				}
			});
			return;
		}
		ShareApps.handTo(activity, QQ_PACKAGE, params.getString("summary") + " " + params.getString("targetUrl"));
		handler.post(new Runnable() {
			public void run() {
				listener.onComplete(null);
			}
		});
	}
}
