/* Stand-in for the Weibo SDK's token store: keeps the sign-in token in the app's preferences. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Saves only token and expiry; the SDK's keeper also saves user id.
 */
public class AccessTokenKeeper {
	private static final String PREFS = "weibo_token";

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return new Oauth2AccessToken(sp.getString("token", ""), sp.getLong("expires", 0));
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token.getToken())
				.putLong("expires", token.getExpiresTime()).commit();
	}
}
