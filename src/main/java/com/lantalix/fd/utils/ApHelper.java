/*
 * Wraps the hotspot and mobile-data switches behind one lazily created instance. MainActivity uses
 * it to toggle the hotspot and to read the name and password it shares.
 */
package com.lantalix.fd.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The phone's hotspot and mobile data, through the platform's WifiManager and TelephonyManager.
 */
public class ApHelper {
	private static ApHelper instance = null;
	private WifiManager wifiManager;
	private TelephonyManager telephonyManager;

	private ApHelper(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static ApHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is used, so the held managers are not tied to the first
			// caller's screen.
			instance = new ApHelper(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isWifiApEnabled() {
		return wifiManager.isWifiApEnabled();
	}

	/**
	 * Turns the hotspot on with its stored configuration; WiFi itself goes off first.
	 */
	public boolean openAp() {
		// If WiFi is on, it is switched off first. The hotspot is then started with the stored
		// configuration, and that call's result is returned.
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
		return wifiManager.startSoftAp(wifiManager.getWifiApConfiguration());
	}

	public boolean cloaseAp() {
		return wifiManager.stopSoftAp();
	}

	public String getApName() {
		WifiConfiguration config = wifiManager.getWifiApConfiguration();
		// Returns an empty string rather than null when no configuration exists, so ShareDialog
		// always gets text.
		return config == null ? "" : config.SSID;
	}

	public String getApPwd() {
		WifiConfiguration config = wifiManager.getWifiApConfiguration();
		// A configuration with no key, such as an open network, also gives an empty string.
		return config == null || config.preSharedKey == null ? "" : config.preSharedKey;
	}

	public boolean isNetOpen() {
		return telephonyManager.isDataEnabled();
	}

	public void openNet(boolean enable) {
		telephonyManager.setDataEnabled(enable);
	}
}
