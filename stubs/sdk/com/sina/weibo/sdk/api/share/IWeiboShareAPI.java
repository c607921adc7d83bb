/* Stand-in for the Weibo SDK's share API (see WeiboShareSDK). */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean registerApp();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

	boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
