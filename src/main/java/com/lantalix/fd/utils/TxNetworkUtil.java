package com.lantalix.fd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.network.NetworkManager;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.infos.Software;
import com.lantalix.fd.service.TxNetworkService;
import com.lantalix.fd.service.UpdateService;
import com.lormedex.wifishare.BuildConfig;

/**
 * Device, network and release lookups for the upgrade and feedback requests.
 */
public class TxNetworkUtil {

	public static String getIMEIId(Context context) {
		return SharedUtil.getIMEI(context);
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	public static String getAppVersionName(Context context) {
		return SharedUtil.getCurVersionName(context);
	}

	public static String getChannelID() {
		return BuildConfig.FLAVOR;
	}

	public static boolean isNetConnected(Context context) {
		return HttpDownUtil.isConnected(context);
	}

	public static boolean isWIFIConnected(Context context) {
		return NetworkManager.isWIFIConnected(context);
	}

	/**
	 * True when the release is newer than this app; it is then kept for the download to read.
	 */
	public static boolean isInitVersion(Context context, Software software) {
		if (UpdateService.checkUpdate(context, software.getVersionCode())) {
			keepRelease(context, software);
			return true;
		}
		return false;
	}

	/**
	 * Stores the release; the same release stored again keeps the size its download learnt, so
	 * that a resumed download still knows the whole APK's size.
	 */
	private static void keepRelease(Context context, Software software) {
		Software kept = SharedUtil.getSoftUpdate(context);
		if (software != null && software.getApkSize() <= 0 && kept.getVersionCode() == software.getVersionCode()) {
			software.setApkSize(kept.getApkSize());
		}
		SharedUtil.setSoftUpdate(context, software);
	}

	public static void startDownApkService(Context context, Software software, boolean hide) {
		keepRelease(context, software);
		Intent intent = new Intent(context, TxNetworkService.class);
		intent.setAction(ConstantPool.SERVICE_DOWNLOAD_APK);
		intent.putExtra(ConstantPool.DOWNLOAD_HIDE_KEY, hide);
		context.startService(intent);
	}

	/**
	 * Opens the app's page in the market.
	 */
	public static void asWeScore(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		activity.startActivity(intent);
	}
}
