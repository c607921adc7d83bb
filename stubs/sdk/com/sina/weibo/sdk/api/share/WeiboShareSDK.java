/*
 * Stand-in for the Weibo SDK (a share and sign-in service): Weibo counts as installed when the
 * phone has the package com.sina.weibo; a request is written to the log and handed to that app,
 * whose answer comes back in an intent extra "_weibo_resp_errcode".
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import stub.ShareApps;

public class WeiboShareSDK {
	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final String RESP_ERRCODE = "_weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return ShareApps.isInstalled(context, WEIBO_PACKAGE);
			}

			@Override
			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra(RESP_ERRCODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(RESP_ERRCODE, 2);
				response.onResponse(resp);
				return true;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				Log.i("WeiboStub", "sendRequest text=" + request.multiMessage.mediaObject.defaultText
						+ " url=" + request.multiMessage.mediaObject.actionUrl);
				if (!isWeiboAppInstalled()) {
					return false;
				}
				ShareApps.handTo(context, WEIBO_PACKAGE, request.multiMessage.mediaObject.defaultText);
				return true;
			}
		};
	}
}
