/*
 * Downloads an update APK on a worker thread with a progress notification, and checks a server for
 * updates, routing the answer by upgrade mode. onStartCommand dispatches on the intent action. The
 * download thread reports through the handler, which clears the notification and passes the result
 * to downDoneApk for validation and the installer. The flags isDownLoading, downApkHide and
 * continueDownload are shared between the worker thread and the handler, and isDownLoading blocks
 * a second download. In mode 3, an update check leads back into a hidden, Wi-Fi-only download via
 * SHOW_DOWN_APK_WIFI.
 */
package com.lantalix.fd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lantalix.fd.R;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.handler.UpgradeHandler;
import com.lantalix.fd.common.helper.DataHandler;
import com.lantalix.fd.common.interfaces.OnDataRetrieveListener;
import com.lantalix.fd.common.interfaces.OnDownloadListener;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.infos.Software;
import com.lantalix.fd.utils.FileUtil;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.SharedUtil;
import com.lantalix.fd.utils.StringUtil;
import com.lantalix.fd.utils.TxNetworkUtil;

import java.io.File;

public class TxNetworkService extends Service {

	private static final String TAG = TxNetworkService.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
	 * is alive; the download thread and downDoneApk use it as their Context.
	 */
	private static TxNetworkService instance = null;// 当前正运行的实例

	/**
	 * Stops upgradeHttp from starting a second check; upgradeLogic clears it when a reply has been
	 * handled.
	 */
	private boolean isUpgradeing = false;// 升级中标志
	/**
	 * Read from the start intent with default 1: mode 1 broadcasts to the main screen, 2 reports
	 * through handUpgrade, and 3 starts a hidden download.
	 */
	private int upgradeModel;// 升级模式

	// down apk
	private String downloadUrl = "";
	private String downApkTitle = "";
	private NotificationManager downApkNotifiManager;
	private Notification downApkNotification;
	private static final String HIDE_DOWNLOAD_APK = "hide_download_apk";
	private static final String DOWNLOAD_RESULT = "DOWNLOAD_RESULT";
	private static final int DOWNAPKNOTIFIID = 15;
	/**
	 * When true, no notification is shown, onDownload is never consulted, the download needs Wi-Fi
	 * and the installer is not opened.
	 */
	private boolean downApkHide = false;// 是否同默默下载
	private boolean isDownLoading = false;// 下载中标志
	/**
	 * Last percent published; it starts at -1 so that the first callback, even at 0%, counts as a
	 * change and is shown.
	 */
	private int mUpgradeProgressValue = -1;
	/**
	 * Read by onDownload; it is set to true before each download and again each time onDownload
	 * stops one.
	 */
	private boolean continueDownload = true;// 是否继续下载
	/**
	 * Handler message codes; DOWNLOAD_COMPLETE carries the result string and the hidden flag in
	 * its Bundle.
	 */
	public static final int DOWNLOAD_COMPLETE = 80;
	public static final int SHOW_DOWN_APK_PROGRESS = 81;
	public static final int SHOW_DOWN_APK_WIFI = 82;

	// ================================apk download====================
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Counts only visible downloads, so a hidden download returns false here and does not block
	 * upgradeHttp.
	 */
	public boolean isDownLoading() {
		return isDownLoading && !downApkHide;
	}

	public static TxNetworkService getInstance() {
		return instance;
	}

	private void freeMessage(int what) {
		handler.removeMessages(what);
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		// A restart can deliver a null intent; it is logged and passed to the superclass without
		// starting anything.
		if (i == null) {
			LogUtils.LOGE(TAG, "====onStartCommand===null ==intent");
			return super.onStartCommand(i, flags, startId);
		}
		String action = i.getAction();
		if (action.equals(ConstantPool.SERVICE_DOWNLOAD_APK)) {
			// The URL and size come from the stored Software record, not the intent; with no
			// record stored, nothing starts.
			Software software = SharedUtil.getSoftUpdate(this);
			if (software != null) {
				String url = software.getUpdateUrl();
				Log.i("date1", "原更新url" + url);
				downApkTitle = getString(R.string.version_noti_title);
				downApkHide = i.getBooleanExtra(ConstantPool.DOWNLOAD_HIDE_KEY, false);
				downLoadApk(url, software.getApkSize());
			}
		} else if (action.equals(ConstantPool.ACTION_SERVICE_UPGRADE_DOWN)) {
			upgradeModel = i.getIntExtra(ConstantPool.UPGRADE_MODEL, 1);
			upgradeHttp();
		}
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so the download or check runs again.
		return Service.START_REDELIVER_INTENT;
	}

	// 下载apk
	private void downLoadApk(final String url, final long size) {
		LogUtils.LOGI(TAG, "=====downLoadApk====");
		// The flag is set before the thread starts, so a repeated request arriving at once is
		// dropped.
		if (isDownLoading) {
			return;
		}
		try {
			isDownLoading = true;
			downloadUrl = url;
			new Thread() {
				@Override
				public void run() {
					boolean downloadSuccess = false;
					// If an APK file exists and the stored flag marks it complete, success is
					// posted at once without touching the network.
					if (FileUtil.isExistApkFile(TxNetworkService.this)
							&& SharedUtil
									.isUpgradeFileDownloaded(TxNetworkService.instance)) {
						downloadSuccess = true;
						// 发送更新完成
						Message m = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putString(DOWNLOAD_RESULT,
								downloadSuccess ? "1" : "0");
						data.putBoolean(HIDE_DOWNLOAD_APK, downApkHide);
						m.setData(data);
						m.what = DOWNLOAD_COMPLETE;
						handler.sendMessage(m);
						isDownLoading = false;
						return;
					}
					// A hidden download quits silently off Wi-Fi; a visible one first asks the
					// handler to show the notification at 0%.
					if (downApkHide) {
						// 默默下载不下载non-WIFI
						if (!TxNetworkUtil.isWIFIConnected(TxNetworkService.this)) {
							isDownLoading = false;
							return;
						}
					} else {
						handler.sendEmptyMessage(SHOW_DOWN_APK_PROGRESS);
					}
					try {
						continueDownload = true;
						// The listener answers true for hidden downloads; otherwise onDownload's
						// answer decides whether the transfer continues.
						downloadSuccess = HttpDownUtil.downloadApkFile(
								downloadUrl, 1, getApplicationContext(),
								new OnDownloadListener() {
									@Override
									public boolean onDownload(long totalSize,
											long downloadSize) {
										return downApkHide ? true : TxNetworkService.this.onDownload(totalSize, downloadSize);
									}
								}, size);
						LogUtils.LOGI(TAG, "downloadSuccess = " + downloadSuccess);
					} catch (Exception e) {
						downloadSuccess = false;
						LogUtils.LOGE(TAG, "download apk Exception " + e.getMessage());
					} finally {
						// 发送更新完成
						Message m = handler.obtainMessage();
						// The finally block posts DOWNLOAD_COMPLETE with "1" or "0" whether the
						// download returned, failed or threw. It then clears isDownLoading so a
						// later request can start.
						Bundle data = new Bundle();
						data.putString(DOWNLOAD_RESULT,
								downloadSuccess ? "1" : "0");
						data.putBoolean(HIDE_DOWNLOAD_APK, downApkHide);
						m.setData(data);
						m.what = DOWNLOAD_COMPLETE;
						handler.sendMessage(m);
						isDownLoading = false;
					}
				};
			}.start();
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "" + e.getMessage());
			e.printStackTrace();
			isDownLoading = false;
			return;
		}

	}
	
	//true 继续 false 不继续
	public boolean onDownload(long totalSize, long downloadSize) {
		// Called from the worker thread for each chunk, and returns true to keep going. It builds
		// the notification lazily and turns bytes into a whole percent, publishing only on change.
		// For example, 2,500,000 of 10,000,000 bytes gives 25, and later callbacks still at 25
		// send nothing. It returns false when the total is not positive or no notification exists.
		boolean continueDown = true;
		LogUtils.LOGI(TAG, "==totalSize===" + totalSize + "===downloadSize==="
				+ downloadSize);
		if (continueDownload) {
			if (!downApkHide && downApkNotifiManager == null
					&& downApkNotification == null) {
				initDownApkProgress();
			}

			if (downloadSize >= 0 && totalSize > 0
					&& downApkNotifiManager != null
					&& downApkNotification != null) {
				// Multiplying before dividing, in long arithmetic, keeps the percent exact;
				// dividing first would give 0 until the end.
				int percent = (int) (downloadSize * 100 / totalSize);
				if (mUpgradeProgressValue != percent) {
					mUpgradeProgressValue = percent;
					updateDownApkProgress(mUpgradeProgressValue);
					Intent intentS = new Intent();
					intentS.setAction(ConstantPool.SERVICE_DOWNLOAD_APK_ING);
					intentS.putExtra(ConstantPool.PROGRESS_PERCENT,
							mUpgradeProgressValue);
					sendBroadcast(intentS);
				}
			}
			else{
				// Stopping here also resets continueDownload, so the next download starts in the
				// allowed state.
				continueDown = false;
				continueDownload = true;
			}
		}
		else{
			continueDown = false;
			continueDownload = true;
		}
		return continueDown;
	}

	/**
	 * Built while the service is constructed, this handler runs messages on that thread's looper.
	 * Notification updates and result handling posted by the download thread therefore happen
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:// 下载结果
				clearDownApkNotifi();
				Bundle data = msg.getData();
				boolean flag = data.getBoolean(HIDE_DOWNLOAD_APK, false);
				String result = data.getString(DOWNLOAD_RESULT);
				downDoneApk(result, flag);
				// Drops any other DOWNLOAD_COMPLETE still queued, so one result is handled per
				// message.
				freeMessage(msg.what);
				break;
			case SHOW_DOWN_APK_PROGRESS:
				initDownApkProgress();
				updateDownApkProgress(0);
				break;
			// Posted by upgradeLogic in mode 3 to start a hidden download of the stored update.
			case SHOW_DOWN_APK_WIFI:
				LogUtils.LOGI(TAG, "=====SHOW_DOWN_APK_HIDE====");
				Software software = SharedUtil.getSoftUpdate(TxNetworkService.this);
				String url = software.getUpdateUrl();
				downApkTitle = getString(R.string.version_noti_title);
				downApkHide = true;
				downLoadApk(url, software.getApkSize());
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 下载结果
	 * 
	 * @param result
	 */
	private void downDoneApk(String result, boolean hideDownLoadApk) {
		// Only "1" is acted on. The file is rechecked, and if it is missing, empty or incomplete
		// it is deleted and the stored flag and size are reset, so the next attempt downloads
		// again.
		if (result.equals("1")) {
			File f = FileUtil.getApkFile(this);
			if (f == null || !(f.length() > 0) || !f.exists()
					|| !FileUtil.isCompleteApk(instance, f.getPath())) {
				FileUtil.deleteApkFile(instance);
				SharedUtil.setUpgradeFileDownloaded(instance, false);
				SharedUtil.setSoftUpdateApkSize(instance, 0);
				Toast.makeText(instance, R.string.upgrade_fail_txt, Toast.LENGTH_SHORT).show();
				return;
			}
			SharedUtil.setUpgradeFileDownloaded(this, true);
			// A hidden download stays on disk flagged complete, so the next visible request takes
			// the shortcut in downLoadApk and opens the installer.
			if (!hideDownLoadApk) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(FileUtil.getApkFile(this)), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * Picks the layout by SDK level; updateDownApkProgress tests the same condition, so its view
	 * ids match. FLAG_NO_CLEAR keeps the user from swiping the notification away during the
	 * download.
	 */
	private void initDownApkProgress() {
		downApkNotifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downApkNotification = new Notification(
				android.R.drawable.stat_sys_download, downApkTitle
						+ getResources().getString(R.string.serivce_start_download), System.currentTimeMillis());
		downApkNotification.flags = Notification.FLAG_NO_CLEAR;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)// 判断系统SDK,如果版本号大于2.2则该Notification正常使用
		{
			downApkNotification.contentView = new RemoteViews(getApplication()
					.getPackageName(), R.layout.notifi_download_layout);
		} else {
			// 低版本使用兼容布局
			downApkNotification.contentView = new RemoteViews(getApplication()
					.getPackageName(), R.layout.notifi_download_layout_low_version);
		}
		Intent emptyIntent = new Intent();
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		downApkNotification.contentIntent = mPendingIntent;
		downApkNotification.flags = Notification.FLAG_NO_CLEAR;
	}

	/**
	 * 更新进度
	 * 
	 * @param progress
	 *            百分比
	 */
	private void updateDownApkProgress(int progress) {
		// Requires initDownApkProgress to have run. Posting under the same id replaces the
		// notification in place.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)// 判断系统SDK,如果版本号大于2.2则该Notification正常使用
		{
			downApkNotification.contentView.setProgressBar(
					R.id.notifi_download_pb, 100, progress, false);
			downApkNotification.contentView.setTextViewText(
					R.id.notifi_download_tv, downApkTitle);
			downApkNotification.contentView.setTextViewText(
					R.id.notifi_download_percent, progress + "%");
		} else {
			downApkNotification.contentView.setProgressBar(
					R.id.notifi_download_pb_low_version, 100, progress, false);
			downApkNotification.contentView.setTextViewText(
					R.id.notifi_download_tv_low_version, downApkTitle);
			downApkNotification.contentView.setTextViewText(
					R.id.notifi_download_percent_low_version, progress + "%");
		}
		downApkNotifiManager.notify(DOWNAPKNOTIFIID, downApkNotification);
	}

	/**
	 * clear notification
	 */
	private void clearDownApkNotifi() {
		// Nulling both fields lets onDownload build a fresh notification for the next visible
		// download.
		if (downApkNotifiManager != null) {
			downApkNotifiManager.cancel(DOWNAPKNOTIFIID);
			downApkNotifiManager = null;
			downApkNotification = null;
		}
	}

	// ================================apk download end====================
	// 检测更新
	private void upgradeHttp() {
		LogUtils.LOGE(TAG, "=====upgradeHttp====");
		// Skips when a check is running, a visible download is under way, or there is no network.
		if (isUpgradeing || isDownLoading()
				|| !TxNetworkUtil.isNetConnected(this))
			return;
		isUpgradeing = true;
		UpgradeHandler upHandler = new UpgradeHandler(this);
		upHandler.setOnDataRetrieveListener(new OnDataRetrieveListener() {
			@Override
			public void onDataRetrieve(DataHandler dataHandler, int resultCode,
					Object data) {
				// An error reply is treated like an empty one: upgradeLogic with null reports that
				// there is no update.
				switch (resultCode) {
				case ConstantPool.GET_UPDATE_KEY_OK:
					upgradeLogic(data);
					break;
				case ConstantPool.GET_UPDATE_KEY_ERROR:
					upgradeLogic(null);
					break;
				default:
					break;
				}
			}
		});
		upHandler.startNetWork();
	}

	private void upgradeLogic(Object data) {
		LogUtils.LOGE(TAG, "=====upgradeLogic====");
		// A null or empty reply reports no update and ends the check.
		String jsonStr = (String) data;
		if (!StringUtil.isNotNull(jsonStr)) {
			handUpgrade(false);
			isUpgradeing = false;
		} else {
			Software software = UpgradeHandler.upgradeParse(jsonStr);
			if (software != null) {
				// When TxNetworkUtil.isInitVersion accepts the parsed record, the upgrade mode
				// picks how it is reported; otherwise the result is "no update".
				if (TxNetworkUtil.isInitVersion(this, software)) {
					if (upgradeModel == 1) {// result show in main activity
						Intent intentS = new Intent();
						intentS.setAction(ConstantPool.ACTION_RECEIVER_UPGRADE_DOWN);
						sendBroadcast(intentS);
					} 
					else if (upgradeModel == 2) {// show in settings activity
						handUpgrade(true);
					} else if (upgradeModel == 3) {
						// down apk
						handler.sendEmptyMessage(SHOW_DOWN_APK_WIFI);
					}
				} else {
					// there is no new software
					handUpgrade(false);
				}
			}
			isUpgradeing = false;// finished upgrade

		}
	}

	/**
	 * Only the settings mode (2) receives the yes/no broadcast; other modes report nothing here.
	 */
	private void handUpgrade(boolean flag) {
		if (upgradeModel == 2) {
			Intent intent = new Intent();
			intent.putExtra(ConstantPool.DOWNLOAD_HAND_KEY, flag);
			intent.setAction(ConstantPool.ACTION_HTTP_UPGRADE_HAND);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the static reference makes getInstance return null; removing the notification
		// keeps it from outliving the service.
		instance = null;
		clearDownApkNotifi();
		super.onDestroy();
	}
}
