/*
 * Downloads an APK on a background thread, keeps one ongoing notification current with progress,
 * and opens the package installer when done. Each start command posts the first notification, then
 * starts a getAPKThread. The thread writes the response into a cache file and sends UPDATE_ING,
 * UPDATE_FINISH or UPDATE_FAIL to UpdateHandler. That handler rebuilds the notification with a
 * PendingIntent to MainActivity carrying the state. onDestroy sets isCanceled, which ends the read
 * loop, and posts UPDATE_CANCEL.
 */
package com.lantalix.fd.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lantalix.fd.R;
import com.lantalix.fd.ui.activity.MainActivity;
import com.lantalix.fd.utils.CommonUtils;
import com.lantalix.fd.utils.SharedUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	
	/**
	 * Extra key telling MainActivity the state: UPDATE_ING, UPDATE_FAIL, UPDATE_FINISH or
	 * UPDATE_CANCEL.
	 */
	public static String INTENT_FLAG = "intentFlag";
	public static final int UPDATE_ING =1113;
	 public static final int UPDATE_FAIL =1114;
	 public static final int UPDATE_FINISH=1115;
	 /**
	  * All states share this id, so each notify replaces the one before.
	  */
	 private static final int UPDATE_NOTIFICATION_ID=10;
	 public static final String UPDATE_PROGRESS="updateProgress";
	 
	 /**
	  * The file name inside the download cache directory; install and UPDATE_FINISH rebuild this
	  * same path.
	  */
	 public static final String UPDATE_SAVENAME="wifishare.apk";
	 
	 public static final int UPDATE_CANCEL = 1116;
	 
	 /**
	  * Shared by every PendingIntent, so with FLAG_CANCEL_CURRENT each new state replaces the
	  * previous pending intent.
	  */
	 private static final int REQUEST_UPDATE = 1111;
	 
	 public static String name="com.lantalix.fd.service.UpdateService";
	 
	 private Binder binder =new UpdateBinder();
	 
	 /**
	  * Static and set in onCreate, along with the handler; both must exist before onStartCommand
	  * runs, since downloadStart and the thread use them.
	  */
	 private static Context context;
	 private UpdateHandler handler;
	 
	 /**
	  * Volatile because the main thread writes it (downloadStart, onDestroy) and the download loop
	  * reads it. It starts true until downloadStart clears it.
	  */
	 private volatile boolean isCanceled=true;
	 
	 public String apkpath = "";

	//------------------------------------
	public UpdateService() {
		super();
	}
	//------------------------------------
	@Override
	public IBinder onBind(Intent intent) {
		// Lets clients in the same process reach the service through UpdateBinder.
		return binder;
	}
	//------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
		context=this;
		handler=new UpdateHandler();
	}
	
	
	//------------------------------------
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command begins another download thread. START_NOT_STICKY means the system
		// does not restart the service after killing it.
		downloadStart();
		getAPKThread thread=new getAPKThread();
		thread.start();

		return Service.START_NOT_STICKY;
		
		
	}
	
	//------------------------------------
	@Override
	public void onDestroy() {
		super.onDestroy();
		isCanceled=true;
		// Removing queued messages first keeps a late progress update from overwriting the cancel
		// notification.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(UPDATE_CANCEL);
	}
	//------------------------------------
	public void downloadStart() {
		
		// Must be cleared before the thread starts, or the read loop would stop after its first
		// chunk.
		isCanceled=false;
		Intent i = new Intent();
		i.putExtra(INTENT_FLAG, UPDATE_ING);
		i.putExtra(UPDATE_PROGRESS, 0);
		i.setClass(context, MainActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent PI = PendingIntent.getActivity(context, REQUEST_UPDATE, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		UpdateService.getNotification(context, UPDATE_NOTIFICATION_ID, "WIFI共享精灵后台更新中", "开始更新", "后台更新中", PI, false);
		
	}
	//------------------------------------
	public static void	install(Context context){
		// Rebuilds the same cache path the download wrote to and asks the system to open it as a
		// package.
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		File downloadDir = StorageUtils.getOwnCacheDirectory(context, SharedUtil.DOWNLOAD_PATH);
	    File ApkFile = new File(downloadDir, UpdateService.UPDATE_SAVENAME); 
	    intent.setDataAndType(Uri.fromFile(ApkFile), "application/vnd.android.package-archive"); 
	    context.startActivity(intent); 
	}
	//------------------------------------
	public static boolean checkUpdate(Context context, int versionCode) {
		// True only for a strictly greater code; for example, 12 against a stored 11 is true, and
		// 11 is false.
		if (versionCode > SharedUtil.getCurVersion(context))
			return true;
		return false;
	}
	//------------------------------------
	public static boolean isServiceRun(Context context) {
		// Scans up to 300 running services and compares each class name with this class.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// 获取当前运行的所有Service
		List<ActivityManager.RunningServiceInfo> runningServices = am
				.getRunningServices(300);

		/**
		 * 判断什么Service是否是当前的服务
		 */
		for (ActivityManager.RunningServiceInfo service : runningServices) {
			String runningServiceName = service.service.getClassName();
			// 如果这个类名和当前的服务类名一样return true
			if (runningServiceName.equals(UpdateService.class.getName())) {
				return true;
			}
		}
		return false;
	}
	//------------------------------------
	public static Notification getNotification(Context context,int id, String tickerText,String title,String contentText,PendingIntent PI ,boolean flag) {
		Notification notification = new Notification(R.drawable.ic_launcher, tickerText,
				System.currentTimeMillis());
		// AUTO_CANCEL and ONLY_ALERT_ONCE are always set; with flag false, NO_CLEAR is added,
		// which every caller in this class passes.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE| Notification.FLAG_AUTO_CANCEL;
		if(flag){
			notification.flags|=Notification.FLAG_AUTO_CANCEL;
		}
		else{
			notification.flags|=Notification.FLAG_NO_CLEAR;
		}
		NotificationManager mNotificationManager = (NotificationManager) context  
	            .getSystemService(Context.NOTIFICATION_SERVICE);
		 notification.setLatestEventInfo(context, title, contentText,
	                PI);
		 mNotificationManager.notify(id,
	                    notification);
		 return notification;
	}
	
	//------------------------------------
	private class getAPKThread extends Thread{
		@Override
		public void run() {
			// 文件下载地址--------------------------------------------------------
			try {
				// The file name is built from the current version name and the BILLING_CHANNEL
				// value read from the manifest.
				String channelStr = CommonUtils.getValueFromManifest("BILLING_CHANNEL", context);
				URL url = new URL("http://apk-server.example:8080/apk/LormedexAp_"+SharedUtil.getCurVersionName(context)+"_final_"+channelStr+".apk");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File downloadDir = StorageUtils.getOwnCacheDirectory(context, SharedUtil.DOWNLOAD_PATH);
				File ApkFile = new File(downloadDir, UpdateService.UPDATE_SAVENAME);
				// Deleting any old file makes the new download start from an empty file.
				if (ApkFile.exists()) {
					ApkFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte[] buf = new byte[512];
				int lastProgress=0;
				
				// Reads in 512-byte chunks and posts progress only when the whole percent changes;
				// for example, 262,144 of 1,048,576 bytes gives 25. The loop ends on a read of 0
				// or less, or when onDestroy sets isCanceled.
				do {
					int numread = is.read(buf);
					count += numread;
					int progress = (int) (((float) count / length) * 100);
					// 同步进度
					if(progress!=lastProgress){
						Message message=new Message();
						message.what =UPDATE_ING;
						message.arg1 =progress;
						handler.sendMessage(message);
						lastProgress=progress;
					}
				
					// 下载完成
					if (numread <= 0) {
						handler.sendEmptyMessage(UPDATE_FINISH);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!isCanceled);//直到取消了
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UPDATE_FAIL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UPDATE_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UPDATE_FAIL);
			}
		}
	}
	public class UpdateBinder extends Binder{
		public UpdateService getService(){
			return UpdateService.this;
			
		}
	}
	
	//------------------------------------
	private class UpdateHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case sends MainActivity the state in INTENT_FLAG; FLAG_CANCEL_CURRENT ensures
			// the new extras replace the old ones.
			Intent i = new Intent();
			switch (msg.what) {
			case UPDATE_ING:
				
				i.putExtra(INTENT_FLAG, UPDATE_ING);
				i.putExtra(UPDATE_PROGRESS, msg.arg1);
				i.setClass(context, MainActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_UPDATE,
						i, PendingIntent.FLAG_CANCEL_CURRENT);
				UpdateService.getNotification(context,UPDATE_NOTIFICATION_ID, "WIFI共享精灵后台更新中", "WIFI共享精灵软件更新", "下载进度"+ msg.arg1 + "%", pendingIntent,false);
				break;
			case UPDATE_FAIL:
				i.putExtra(INTENT_FLAG, UPDATE_FAIL);
				i.setClass(context, MainActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent = PendingIntent.getActivity(context,
						REQUEST_UPDATE, i, PendingIntent.FLAG_CANCEL_CURRENT);
				UpdateService.getNotification(context,UPDATE_NOTIFICATION_ID, "WIFI共享精灵更新提示", "WIFI共享精灵软件更新", "更新失败，点击重试", pendingIntent,false);
				break;
			case UPDATE_FINISH:
				i.putExtra(INTENT_FLAG, UPDATE_FINISH);
				i.setClass(context, MainActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent = PendingIntent.getActivity(context,
						REQUEST_UPDATE, i, PendingIntent.FLAG_CANCEL_CURRENT);
				UpdateService.getNotification(context,UPDATE_NOTIFICATION_ID, "WIFI共享精灵更新提示", "WIFI共享精灵软件更新", "更新完成，点击安装", pendingIntent,false);
				// After the "done" notification, the installer is opened directly on the saved
				// file; NEW_TASK is needed because a service starts it.
				i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File downloadDir = StorageUtils.getOwnCacheDirectory(context, SharedUtil.DOWNLOAD_PATH);
				File ApkFile = new File(downloadDir, UPDATE_SAVENAME); 
				i.setDataAndType(Uri.fromFile(ApkFile), "application/vnd.android.package-archive");
				startActivity(i);
				break;
			case UPDATE_CANCEL:
				i.putExtra(INTENT_FLAG, UPDATE_CANCEL);
				i.setClass(context, MainActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent = PendingIntent.getActivity(context,
						REQUEST_UPDATE, i, PendingIntent.FLAG_CANCEL_CURRENT);
				UpdateService.getNotification(context,UPDATE_NOTIFICATION_ID, "更新取消", "WIFI共享精灵更新", "更新已经取消", pendingIntent,false);
			    // The cancel state shows its notification and then removes it at once under the
			    // shared id.
			    NotificationManager	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
			    mNotificationManager.cancel(UPDATE_NOTIFICATION_ID);
				break;
			}
		}
	}
	
	
}
