/*
 * Stand-in for the WeChat SDK (a share service): WeChat counts as installed when the phone has
 * the package com.tencent.mm; a request is written to the log and handed to that app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import stub.ShareApps;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				return ShareApps.isInstalled(context, WECHAT_PACKAGE);
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i("WXStub", "sendReq scene=" + req.scene + " title=" + req.message.title
						+ " description=" + req.message.description);
				if (!isWXAppInstalled()) {
					return false;
				}
				ShareApps.handTo(context, WECHAT_PACKAGE, req.message.description);
				return true;
			}
		};
	}
}
