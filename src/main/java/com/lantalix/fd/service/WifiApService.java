/*
 * Runs in the background to react to Wi-Fi hotspot state changes and to commands sent as intent
 * actions. onCreate registers an inner receiver for hotspot state broadcasts and fetches the alarm
 * service. onStartCommand sends each known action to a helper that starts flow control, posts or
 * clears the persistent hotspot notification, or arms or cancels a one-shot alarm. The receiver
 * reuses the same helpers: enabling starts flow control and may show the notification, while
 * disabling closes the hotspot through FlowControl, clears the notification and zeroes the stored
 * flow and timing values. onDestroy unregisters the receiver and broadcasts a destroy action.
 */
package com.lantalix.fd.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lantalix.fd.R;
import com.lantalix.fd.common.ap.FlowControl;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.ui.activity.MainActivity;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.SharedUtil;
import com.lantalix.fd.utils.StringUtil;

public class WifiApService extends Service
{
	private static final String TAG = WifiApService.class.getSimpleName();
	/**
	 * Shared id for posting and cancelling the hotspot notification, so a second post replaces the
	 * first instead of stacking.
	 */
	private static final int WIFIAPNOTIFIID = 16;
	/**
	 * Set only when the hotspot notification is posted; clearWifiApNotifi treats null as nothing
	 * showing, so a clear before any post does nothing.
	 */
	private NotificationManager wifiApNotifiManager;
	private Notification wifiApNotification;
	private WifiApReceiver mWifiApReceiver;
	/**
	 * Obtained in onCreate; the timer methods rely on onCreate having run first.
	 */
	private AlarmManager am;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		LogUtils.LOGE(TAG, "=====onCreate====");
		// Registering here ties the receiver's lifetime to the service; onDestroy undoes it.
		registerReceiver();

		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LogUtils.LOGE(TAG, "====onStartCommand===intent==" + intent);
		// A null intent, or one whose action fails StringUtil.isNotNull, skips every branch and
		// only reaches the return.
		if (intent != null && StringUtil.isNotNull(intent.getAction()))
		{
			String action = intent.getAction();
			if (action.equals(ConstantPool.ACTION_CONTROL_FLOW))
			{
				flowControl();
			} else if (action.equals(ConstantPool.ACTION_SHOW_WIFIAP))
			{
				if (ApHelper.getInstance(this).isWifiApEnabled())
				{// 热点开启时，才显示
					shoWifiApNotifi("");
				}
			} else if (action.equals(ConstantPool.ACTION_CLEAR_WIFIAP))
			{
				clearWifiApNotifi();
			} else if (action.equals(ConstantPool.ACTION_TIMER_START_WIFIAP))
			{
				timerStartWifiAp();
			} else if (action.equals(ConstantPool.ACTION_TIMER_CLOSE_WIFIAP))
			{
				timerCloseWifiAp();
			} else if (action.equals(ConstantPool.ACTION_SETTING_CLOSE_NOTIFI))
			{
				showSettingNotifi("这是标题", "这是内容");
			}
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * 显示热点通知
	 */
	@SuppressWarnings("deprecation")
	private void shoWifiApNotifi(String wifiName)
	{
		LogUtils.LOGE(TAG, "=====shoWifiApNotifi====");
		wifiApNotifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker text is wifiName followed by the resource string; the callers here pass an
		// empty name, so only the resource string shows.
		wifiApNotification = new Notification(R.drawable.ic_launcher, wifiName
				+ getResources().getString(R.string.serivce_open_wifiap),
				System.currentTimeMillis());

		// FLAG_NO_CLEAR keeps the notification from being removed by clear-all; it goes away
		// through the cancel in clearWifiApNotifi.
		wifiApNotification.flags = Notification.FLAG_NO_CLEAR;

		// Both branches fill in the same title and message strings and differ only in layout and
		// view ids, so a text change must be made in both.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)// 高版本
		{
			wifiApNotification.contentView = new RemoteViews(getApplication()
					.getPackageName(), R.layout.notifi_wifiap_layout);
			wifiApNotification.contentView.setTextViewText(
					R.id.notifi_wifiap_title, getString(R.string.notifi_wifiap_title));
			wifiApNotification.contentView.setTextViewText(
					R.id.notifi_wifiap_msg, getString(R.string.notifi_wifiap_msg));

		} else
		// 低版本
		{
			wifiApNotification.contentView = new RemoteViews(getApplication()
					.getPackageName(),
					R.layout.notifi_wifiap_layout_low_version);
			wifiApNotification.contentView.setTextViewText(
					R.id.notifi_wifiap_title_low_version, getString(R.string.notifi_wifiap_title));
			wifiApNotification.contentView.setTextViewText(
					R.id.notifi_wifiap_msg_low_version, getString(R.string.notifi_wifiap_msg));
		}

		Intent updateIntent = new Intent(this, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across repeated posts
		// instead of creating another.
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,
				updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		wifiApNotification.contentIntent = mPendingIntent;
		wifiApNotifiManager.notify(WIFIAPNOTIFIID, wifiApNotification);
	}

	/**
	 * 去关闭通知
	 */
	private void clearWifiApNotifi()
	{
		if (wifiApNotifiManager != null)
		{
			wifiApNotifiManager.cancel(WIFIAPNOTIFIID);
			wifiApNotifiManager = null;
			wifiApNotification = null;
		}
	}

	/**
	 * 定时开启
	 */
	private void timerStartWifiAp()
	{
		// The stored value is an absolute wall-clock time in milliseconds: a value 60000 ms ahead
		// gives interval 60000 and arms an alarm, while 0 (written when the hotspot is disabled)
		// gives a negative interval and cancels any pending alarm.
		long seTime = SharedUtil.getTimingClose(this);
		long interval = seTime - System.currentTimeMillis();
		if (interval > 0)
		{
			LogUtils.LOGE(TAG, "==timerStartWifiAp==setRepeating==" + seTime
					+ "==interval==" + interval);
			Intent intent = new Intent();
			intent.setAction(ConstantPool.ACTION_WIFIAP_TIMER_ALARM);
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action, and set
			// with a matching intent replaces the previous alarm, so at most one timer is pending.
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, seTime, sender);
		} else
		{
			timerCloseWifiAp();
		}
	}

	/**
	 * 定时关闭
	 */
	private void timerCloseWifiAp()
	{
		// Cancelling must use an intent matching the one armed in timerStartWifiAp (same action,
		// request code 0), otherwise the alarm stays set.
		Intent intent = new Intent();
		intent.setAction(ConstantPool.ACTION_WIFIAP_TIMER_ALARM);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
		LogUtils.LOGE(TAG, "==timerCloseWifiAp==cancel==");
	}

	/**
	 * 启动流量控制
	 */
	private void flowControl()
	{
		LogUtils.LOGE(TAG, "=====flowControl====");
		FlowControl flowControl = FlowControl.getInstance(this);
		flowControl.startControl();
	}

	/**
	 * 显示通知栏信息
	 */
	private void showSettingNotifi(String Title, String content)
	{
		// Kept apart from the hotspot notification by its own id and request code, 100, so neither
		// replaces the other.
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.ic_launcher, Title,
				System.currentTimeMillis());

		Intent intent = new Intent(this.getApplicationContext(),
				MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(
				this.getApplicationContext(), 100, intent, 0);

		n.setLatestEventInfo(this.getApplicationContext(), Title, content,
				contentIntent);
		// FLAG_AUTO_CANCEL dismisses this notification when it is tapped, unlike the hotspot
		// notification.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		nm.notify(100, n);
	}

	@Override
	public void onDestroy()
	{
		LogUtils.LOGE(TAG, "=====onDestroy====");
		// unRegisterBroadCast nulls the receiver field, so calling it again does nothing.
		unRegisterBroadCast();
		stopForeground(true);
		Intent intent = new Intent("com.lantalix.fd.service.destroy");
		sendBroadcast(intent);
		super.onDestroy();
	}

	private void registerReceiver()
	{
		IntentFilter mWifiIntentFilter = new IntentFilter();
		// The same literal is compared in onReceive, so both must change together.
		mWifiIntentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		mWifiApReceiver = new WifiApReceiver();
		registerReceiver(mWifiApReceiver, mWifiIntentFilter);
	}

	class WifiApReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED"))
			{
				// A missing extra yields -1, which falls to the default branch and is logged as
				// failed, like any unlisted value.
				int wifi_ap_state = intent.getIntExtra("wifi_state", -1);
				switch (wifi_ap_state)
				{
				// WIFI AP DISABLING state.
				case 10:
					// On disabling, the stored share flow and timing values are reset to 0, so a
					// later timerStartWifiAp sees no future time and cancels instead.
					FlowControl flowControl = FlowControl
							.getInstance(WifiApService.this);
					flowControl.closeWifiAp();

					clearWifiApNotifi();

					SharedUtil.setShareFlow(WifiApService.this, 0);
					SharedUtil.setTimingClose(WifiApService.this, 0L);
					LogUtils.LOGI(TAG,
							"WIFI_AP STATUS : WIFI_AP_STATE_DISABLING==");
					break;
				// WIFI AP DISABLED state.
				case 11:

					LogUtils.LOGI(TAG,
							"WIFI_AP STATUS : WIFI_AP_STATE_DISABLED==");
					break;
				// WIFI AP ENABLING state.
				case 12:
					LogUtils.LOGI(TAG,
							"WIFI_AP STATUS : WIFI_AP_STATE_ENABLING==");
					break;
				// WIFI AP ENABLED state.
				case 13:
					// 流量处理
					flowControl();
					// 显示通知
					if (SharedUtil.isShowWifiAp(WifiApService.this))
					{
						// Shown only when the stored preference allows it, whereas the
						// ACTION_SHOW_WIFIAP path checks only that the hotspot is enabled.
						shoWifiApNotifi("");
					}
					LogUtils.LOGI(TAG,
							"WIFI_AP STATUS : WIFI_AP_STATE_ENABLED==");
					break;
				// WIFI AP FAILED state.
				default:
					LogUtils.LOGI(TAG,
							"WIFI_AP STATUS : WIFI_AP_STATE_FAILED==");
					break;
				}
			}
		}
	}

	public void unRegisterBroadCast()
	{
		// The null check makes a second call do nothing rather than unregister twice.
		if (mWifiApReceiver != null)
		{// 注销监听
			unregisterReceiver(mWifiApReceiver);
			mWifiApReceiver = null;
		}
	}

}
