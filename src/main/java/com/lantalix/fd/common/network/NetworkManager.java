package com.lantalix.fd.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Network facts HttpDownUtil needs to choose a proxy.
 */
public class NetworkManager {

	/**
	 * OPhone builds name their platform in the display id.
	 */
	public static boolean isOPhone() {
		return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("ophone");
	}

	public static boolean isWIFIConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * The system's proxy as proxy_host (String) and proxy_port (Integer); empty when none is set.
	 */
	@SuppressWarnings("deprecation")
	public static Map<String, Object> getProxy() {
		Map<String, Object> map = new HashMap<String, Object>();
		String host = Proxy.getDefaultHost();
		if (host != null && host.length() > 0) {
			map.put("proxy_host", host);
			map.put("proxy_port", Proxy.getDefaultPort());
		}
		return map;
	}
}
