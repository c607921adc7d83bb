/*
 * Runs the home screen. It wires the hotspot, device-count, share, settings and more buttons, and
 * listens to ConnectDevice scans. A receiver handles hotspot-state, flow, flow-limit and upgrade
 * broadcasts. onCreate also starts WifiApService and an upgrade check. deviceList is the shared
 * state: each scan replaces it, the hotspot going off clears it, and a click on the count passes
 * it to DeviceListActivity. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalix.fd.R;
import com.lantalix.fd.common.ap.ConnectDevice;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.interfaces.OnScanDeviceListener;
import com.lantalix.fd.dialog.UpgradeDialog;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.infos.Software;
import com.lantalix.fd.logic.ApplicationPool;
import com.lantalix.fd.service.TxNetworkService;
import com.lantalix.fd.service.UpdateService;
import com.lantalix.fd.service.WifiApService;
import com.lantalix.fd.ui.widget.OpenNetDialog;
import com.lantalix.fd.ui.widget.RadarView;
import com.lantalix.fd.ui.widget.ShareDialog;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：热点开关、雷达上的连接设备、分享流量
 */
public class MainActivity extends Activity implements View.OnClickListener, OnScanDeviceListener {

	private RadarView radarView;
	private Button wifiBtn;
	private TextView deviceCountText;
	private TextView flowText;

	private ApHelper apHelper;
	private ConnectDevice connectDevice;
	/**
	 * Declared as ArrayList rather than List because it goes into an intent as a Serializable
	 * extra.
	 */
	private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added so that ApplicationPool.clearActivity can finish this screen too.
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		if (SharedUtil.isShowGuide(this)) {
			// The guide opens on top while the setup below keeps running, so the home screen is
			// ready once the guide closes.
			startActivity(new Intent(this, NavigationActivity.class));
		}
		apHelper = ApHelper.getInstance(this);
		connectDevice = ConnectDevice.getInstance(this);
		connectDevice.setOnScanDeviceListener(this);

		radarView = (RadarView) findViewById(R.id.main_wifi_ring_view);
		wifiBtn = (Button) findViewById(R.id.main_wifi_btn);
		deviceCountText = (TextView) findViewById(R.id.main_show_connected_elements_txt);
		flowText = (TextView) findViewById(R.id.main_flow_txt);
		wifiBtn.setOnClickListener(this);
		deviceCountText.setOnClickListener(this);
		findViewById(R.id.main_share_layout).setOnClickListener(this);
		findViewById(R.id.setting_img).setOnClickListener(this);
		findViewById(R.id.more_img).setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction(ConstantPool.ACTION_DYNAMIC_FLOW);
		filter.addAction(ConstantPool.ACTION_MAX_FLOW);
		filter.addAction(ConstantPool.ACTION_RECEIVER_UPGRADE_DOWN);
		registerReceiver(mainReceiver, filter);

		startService(new Intent(this, WifiApService.class));
		// The result of the upgrade check comes back as ACTION_RECEIVER_UPGRADE_DOWN, which
		// mainReceiver turns into an UpgradeDialog.
		Intent upgradeIntent = new Intent(this, TxNetworkService.class);
		upgradeIntent.setAction(ConstantPool.ACTION_SERVICE_UPGRADE_DOWN);
		upgradeIntent.putExtra(ConstantPool.UPGRADE_MODEL, 1);// result show in main activity
		startService(upgradeIntent);

		// No scan has reported yet, so the list is empty and this shows 已连接 0 台设备.
		showDeviceCount();
		// Reads the current state so that the button text and scanning match it from the start.
		showApState(apHelper.isWifiApEnabled());
		// The launching intent may come from an UpdateService notification.
		handleUpdateIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleUpdateIntent(intent);
	}

	/**
	 * UpdateService的通知：完成时点击安装，失败时点击重试
	 */
	private void handleUpdateIntent(Intent intent) {
		// An intent without the extra reads as 0.
		int flag = intent.getIntExtra(UpdateService.INTENT_FLAG, 0);
		if (flag == UpdateService.UPDATE_FINISH) {
			UpdateService.install(this);
		} else if (flag == UpdateService.UPDATE_FAIL) {
			startService(new Intent(this, UpdateService.class));
		}
	}

	private void showApState(boolean enabled) {
		wifiBtn.setText(enabled ? "关闭热点" : "开启热点");
		// Only the "on" path starts the scan and the radar. The "off" path just relabels the
		// button.
		if (enabled) {
			connectDevice.startScan();
			radarView.opening();
		}
	}

	private void showDeviceCount() {
		deviceCountText.setText("已连接 " + deviceList.size() + " 台设备");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_wifi_btn:
			// If the hotspot is on, it is closed. Otherwise, with mobile data off, OpenNetDialog
			// is shown first and the hotspot opens when the dialog is dismissed, however it was
			// closed. With data on, the hotspot opens at once.
			if (apHelper.isWifiApEnabled()) {
				apHelper.cloaseAp();
			} else if (!apHelper.isNetOpen()) {
				OpenNetDialog dialog = new OpenNetDialog(this);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						apHelper.openAp();
					}
				});
				dialog.show();
			} else {
				apHelper.openAp();
			}
			break;
		case R.id.main_show_connected_elements_txt:
			Intent listIntent = new Intent(this, DeviceListActivity.class);
			// Passes the devices from the last scan, or an empty list if the hotspot has gone off
			// since.
			listIntent.putExtra("deviceList", deviceList);
			startActivity(listIntent);
			break;
		case R.id.main_share_layout:
			// The name and password come from the stored hotspot configuration and are empty
			// strings when there is none.
			new ShareDialog(this, apHelper.getApName(), apHelper.getApPwd()).show();
			break;
		case R.id.setting_img:
			startActivity(new Intent(this, SettingApActivity.class));
			break;
		case R.id.more_img:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDeviceList(List<DeviceInfo> list) {
		// A fresh copy keeps deviceList an ArrayList for the intent extra and separate from the
		// list ConnectDevice passed. The radar gets the passed list itself.
		deviceList = new ArrayList<DeviceInfo>(list);
		radarView.setDeviceList(list);
		showDeviceCount();
	}

	@Override
	public void onClearDevice() {
		// Cleared in place, so the count below shows 0.
		deviceList.clear();
		radarView.clearList();
		showDeviceCount();
	}

	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
				int state = intent.getIntExtra("wifi_state", -1);
				// 13 shows the hotspot as on and starts scanning. 10 calls closeWifiAp on
				// ConnectDevice and then relabels the button. Any other value, including -1 for a
				// missing extra, changes nothing.
				if (state == 13) {
					showApState(true);
				} else if (state == 10) {
					connectDevice.closeWifiAp();
					showApState(false);
				}
			} else if (ConstantPool.ACTION_DYNAMIC_FLOW.equals(action)) {
				float flow = intent.getFloatExtra(ConstantPool.FLOW_VALUE, 0);
				float speed = intent.getFloatExtra(ConstantPool.FLOW_SPEED, 0);
				// Both values default to 0 and print with one decimal. For example, flow 1234.56
				// and speed 12.34 show as 已分享流量 1234.6 KB 速度 12.3 KB/s.
				flowText.setText(String.format("已分享流量 %.1f KB  速度 %.1f KB/s", flow, speed));
			} else if (ConstantPool.ACTION_MAX_FLOW.equals(action)) {
				Toast.makeText(MainActivity.this, "分享流量已达上限，热点已关闭", Toast.LENGTH_LONG).show();
			} else if (ConstantPool.ACTION_RECEIVER_UPGRADE_DOWN.equals(action)) {
				// Reads the release that the upgrade check stored. Its forceUpd value goes to the
				// dialog.
				Software software = SharedUtil.getSoftUpdate(MainActivity.this);
				new UpgradeDialog(MainActivity.this, software, software.getForceUpd()).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mainReceiver);
		super.onDestroy();
	}
}
