/* Stand-in for the Weibo SDK's sign-in token (see WeiboAuth). */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stores token and expiry only; the SDK's also holds uid and refresh token.
 */
public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken(String token, long expiresTime) {
		this.token = token == null ? "" : token;
		this.expiresTime = expiresTime;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		String expires = values.getString("expires_in");
		long expiresIn = expires == null ? 0 : Long.parseLong(expires);
		return new Oauth2AccessToken(values.getString("access_token"), System.currentTimeMillis() + expiresIn * 1000);
	}

	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
