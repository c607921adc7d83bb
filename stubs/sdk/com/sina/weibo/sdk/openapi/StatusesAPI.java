/*
 * Stand-in for the Weibo SDK's status API (a sign-in service's server, not rebuilt): the status
 * is written to the log and the update fails through the listener, as no Weibo server is here.
 */
package com.sina.weibo.sdk.openapi;

import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		Log.i("WeiboStub", "update status=" + status);
		listener.onWeiboException(new WeiboException("no Weibo server"));
	}
}
