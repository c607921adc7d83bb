/*
 * Stand-in for the Weibo SDK's web sign-in (a sign-in service, not rebuilt): no Weibo server can
 * be reached here, so every sign-in is refused through the listener.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		Log.i("WeiboStub", "auth redirect=" + redirectUrl + " scope=" + scope);
	}

	public void anthorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("sign-in refused"));
	}
}
