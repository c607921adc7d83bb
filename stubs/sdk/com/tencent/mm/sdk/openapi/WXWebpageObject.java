/* Stand-in for the WeChat SDK's web page object (see WXAPIFactory). */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
