/*
 * Stand-in for the phone's hotspot radio (a device, not rebuilt): a Robolectric shadow of
 * WifiManager that keeps the hotspot's on/off state and configuration and sends the system's
 * broadcast android.net.wifi.WIFI_AP_STATE_CHANGED (12 then 13 on, 10 then 11 off).
 */
package stub;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {
	private static boolean apEnabled = false;
	private static WifiConfiguration apConfig = null;

	@Resetter
	public static void reset() {
		apEnabled = false;
		apConfig = null;
	}

	@Implementation
	protected boolean isWifiApEnabled() {
		return apEnabled;
	}

	@Implementation
	protected WifiConfiguration getWifiApConfiguration() {
		if (apConfig == null) {
			apConfig = new WifiConfiguration();
			apConfig.SSID = "AndroidAP";
			apConfig.preSharedKey = "12345678";
		}
		return apConfig;
	}

	@Implementation
	protected boolean startSoftAp(WifiConfiguration config) {
		if (config != null) {
			apConfig = config;
		}
		apEnabled = true;
		sendState(12);
		sendState(13);
		return true;
	}

	@Implementation
	protected boolean stopSoftAp() {
		apEnabled = false;
		sendState(10);
		sendState(11);
		return true;
	}

	private static void sendState(int state) {
		Intent intent = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
		intent.putExtra("wifi_state", state);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}
}
