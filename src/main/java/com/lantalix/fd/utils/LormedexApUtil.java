package com.lantalix.fd.utils;

import android.content.Context;
import android.content.Intent;

import com.lantalix.fd.R;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.service.WifiApService;

/**
 * Commands for WifiApService, the traffic interface, and the device list's icons.
 */
public class LormedexApUtil {

	/**
	 * 0 arms the timed close from the stored time, 1 cancels it.
	 */
	public static void setTimerClose(Context context, int type) {
		startApService(context, type == 0 ? ConstantPool.ACTION_TIMER_START_WIFIAP : ConstantPool.ACTION_TIMER_CLOSE_WIFIAP);
	}

	public static void flowControl(Context context) {
		startApService(context, ConstantPool.ACTION_CONTROL_FLOW);
	}

	public static void showHideNotifiAp(Context context, boolean isShow) {
		startApService(context, isShow ? ConstantPool.ACTION_SHOW_WIFIAP : ConstantPool.ACTION_CLEAR_WIFIAP);
	}

	private static void startApService(Context context, String action) {
		Intent intent = new Intent(context, WifiApService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	/**
	 * The interface as /proc/net/dev names it, with its trailing colon.
	 */
	public static String getDevice_type(Context context) {
		return SharedUtil.getFlowDevice(context);
	}

	/**
	 * Takes the interface as /proc/net/arp names it.
	 */
	public static void setDevice_type(Context context, String device) {
		SharedUtil.setFlowDevice(context, device.endsWith(":") ? device : device + ":");
	}

	public static int getDeviceType(String devicety) {
		if ("pc".equals(devicety)) {
			return R.drawable.image_device_pc;
		} else if ("pad".equals(devicety)) {
			return R.drawable.image_device_pad;
		}
		return R.drawable.image_device_phone;
	}
}
