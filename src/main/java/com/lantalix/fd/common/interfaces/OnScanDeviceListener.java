package com.lantalix.fd.common.interfaces;

import com.lantalix.fd.infos.DeviceInfo;

import java.util.List;

/**
 * ConnectDevice's callbacks, on its handler's thread: the devices of each scan, and the clear
 * when the hotspot goes off.
 */
public interface OnScanDeviceListener {
	void onDeviceList(List<DeviceInfo> deviceList);

	void onClearDevice();
}
