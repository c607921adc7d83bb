/*
 * Static helpers around the "SP_NAME_MAIN" preference file, plus device and package queries. Most
 * methods open the file, then either read a key with a fallback default or write it through an
 * editor and commit synchronously, so each call stands alone. Some keys are shared: setSoftUpdate
 * and setSoftUpdateApkSize both write the apk size, and setShareFlow also feeds setLastFlow. Other
 * methods read telephony identifiers, the package version, manifest meta-data and the current
 * time, while the getSharePre and putSharePre methods take the file name from the caller.
 */
package com.lantalix.fd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lantalix.fd.infos.Software;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedUtil {
	
	private static final String TAG = SharedUtil.class.getSimpleName();
	

	public static final String SP_SCREENDENSITY_KEY = "SP_SCREENDENSITY_KEY";
	/**
	 * File used by every fixed-key method here; it is separate from PrefData's "Configuration"
	 * file, so keys in the two cannot collide.
	 */
	public static final String SP_NAME_MAIN = "SP_NAME_MAIN";
	
	private static final String CREATE_INSTALL_SHORTCUT = "create_install_shortcut";
	/**
	 * Read with default true, so the guide keeps showing until setShowGuide stores false.
	 */
	private static final String SHOWGUIDE = "show_guide_1";
	private static final String FLOW_DEVICE_TYPE = "flow_device_type";
	/**
	 * LASTSHAREFLOW and MAXSHAREFLOW are both written by setShareFlow, but only MAXSHAREFLOW
	 * accepts zero or negative values.
	 */
	private static final String LASTSHAREFLOW = "last_share_flow";
	private static final String MAXSHAREFLOW = "max_share_flow";
	private static final String TIMING_CLOSE_WIFIAP = "timing_close_wifiap";
	private static final String SHOW_NOTIFI_WIFIAP = "show_notifi_wifiap";
	
	public static final String DOWNLOAD_URL = "http://download.example:8080/apk/LormedexAp_";

	/**
	 * 下载路径，此处设置为sd卡中ws目录下
	 */
	private static String ROOT_PATH = Environment.getExternalStorageDirectory() + "/ws"; 
	/**
	 * Built once at class load from the external storage directory, so it does not follow later
	 * changes to that directory.
	 */
	public  static final String DOWNLOAD_PATH = ROOT_PATH + "/download/";


	/**
	 * Manifest meta-data key read by getChannelId.
	 */
	public final static String CHANNELID_KEY = "BILLING_CHANNEL";
	
	
	
	
	/**
	 * 保存屏幕密度
	 * @param context 上下文
	 * @param screenDensity app运行设备的屏幕密度
	 */
	public static void storeScreenDensity(Context context,float screenDensity){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(SP_SCREENDENSITY_KEY, screenDensity);
		editor.commit();
	}
	
	/**
	 * 获取设备屏幕密度
	 * @param context
	 * @return
	 */
	public static float fetchScreenDensity(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN, Context.MODE_PRIVATE);
		// Falls back to a density of 1 when nothing was stored.
		if(sp != null){
			return sp.getFloat(SP_SCREENDENSITY_KEY, 1f);
		}else{
			return 1;
		}
	}
	
	// ####################### 版本升级相关 ##############################################################################
	// 常量

	public static final String MAIN_MORE_SOFTUPDATE_DOWNLOADED = "MAIN_MORE_SOFTUPDATE_DOWNLOADED"; // 新版本apk是否已下载
	private static final String MAIN_MORE_SOFTUPDATE_TITLE = "software_title"; // 软件名称
	private static final String MAIN_MORE_SOFTUPDATE_PACK = "software_pack"; // 包名
	private static final String MAIN_MORE_SOFTUPDATE_INFO = "software_info"; // 软件信息
	private static final String MAIN_MORE_SOFTUPDATE_VERSION = "software_versionName"; // 版本名称
	private static final String MAIN_MORE_SOFTUPDATE_CODE = "software_versionCode"; // 版本号
	private static final String MAIN_MORE_SOFTUPDATE_APK_URL = "software_apkUrl"; // Apk下载地址
	private static final String MAIN_MORE_SOFTUPDATE_APK_SIZE = "software_apkSize"; // apk大小
	private static final String MAIN_MORE_SOFTUPDATE_FORCE_UPDATE = "software_force_update"; // 是否强制升级

	/**
	 * 记录一次新版本升级是否已经下载完毕
	 */
	public static void setUpgradeFileDownloaded(Context context, boolean isDownloaded) {
		LogUtils.LOGE(TAG, "==setUpgradeFileDownloaded==="+isDownloaded);
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(MAIN_MORE_SOFTUPDATE_DOWNLOADED,
					isDownloaded);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 获取一次新版本升级是否已经下载完毕, 默认值是false
	 */
	public static boolean isUpgradeFileDownloaded(Context context) {
		// Stays false until setUpgradeFileDownloaded writes true.
		return context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).getBoolean(
				MAIN_MORE_SOFTUPDATE_DOWNLOADED, false);
	}

	/**
	 * 获取SoftUpdate对象
	 * 
	 * @param context
	 * @return
	 */
	public static Software getSoftUpdate(Context context) {
		// Each field falls back on its own: missing strings become empty and numbers become 0, so
		// an update that was never saved reads back as an all-empty Software.
		Software software = new Software();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE);
		software.setTitle(sp.getString(MAIN_MORE_SOFTUPDATE_TITLE, ""));
		software.setPackName(sp.getString(MAIN_MORE_SOFTUPDATE_PACK, ""));
		software.setInfo(sp.getString(MAIN_MORE_SOFTUPDATE_INFO, ""));
		software.setVersionName(sp.getString(MAIN_MORE_SOFTUPDATE_VERSION, ""));
		software.setVersionCode(sp.getInt(MAIN_MORE_SOFTUPDATE_CODE, 0));
		software.setUpdateUrl(sp.getString(MAIN_MORE_SOFTUPDATE_APK_URL, ""));
		software.setApkSize(sp.getLong(MAIN_MORE_SOFTUPDATE_APK_SIZE, 0));
		software.setForceUpd(sp.getInt(MAIN_MORE_SOFTUPDATE_FORCE_UPDATE, 0));
		return software;
	}

	public static void setSoftUpdate(Context context, Software software) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// A null software still commits an editor with no changes, leaving earlier values in
			// place.
			if (software != null) {
				editor.putString(MAIN_MORE_SOFTUPDATE_TITLE,
						software.getTitle());
				editor.putString(MAIN_MORE_SOFTUPDATE_PACK,
						software.getPackName());
				editor.putString(MAIN_MORE_SOFTUPDATE_INFO, software.getInfo());
				editor.putString(MAIN_MORE_SOFTUPDATE_VERSION,
						software.getVersionName());
				editor.putInt(MAIN_MORE_SOFTUPDATE_CODE,
						software.getVersionCode());
				editor.putString(MAIN_MORE_SOFTUPDATE_APK_URL,
						software.getUpdateUrl());
				editor.putLong(MAIN_MORE_SOFTUPDATE_APK_SIZE,
						software.getApkSize());
				editor.putInt(MAIN_MORE_SOFTUPDATE_FORCE_UPDATE,
						software.getForceUpd());
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置更新的软件，大小
	 */
	public static void setSoftUpdateApkSize(Context context,long apkSize){
		LogUtils.LOGI(TAG, "===setSoftUpdateApkSize==="+apkSize);
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Shares its key with setSoftUpdate, so whichever runs last decides the size that
			// getSoftUpdate returns.
			editor.putLong(MAIN_MORE_SOFTUPDATE_APK_SIZE,
					apkSize);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置桌面快捷方式已建立
	 */
	public static void setCreateShortcut(Context context) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(CREATE_INSTALL_SHORTCUT, true);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否创建快捷方式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCreateShortcut(Context context) {
		return context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).getBoolean(CREATE_INSTALL_SHORTCUT, false);
	}
	
	/**
	 * 是否显示新手向导
	 * @param context
	 * @return
	 */
	public static boolean isShowGuide(Context context) {
		return context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).getBoolean(SHOWGUIDE, true);
	}

	/**
	 * 设置不显示新手向导
	 */
	public static void setShowGuide(Context context) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SHOWGUIDE, false);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置流量连接
	 * @param context
	 * @param flowdevice
	 */
	public static void setFlowDevice(Context context,String flowdevice){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(FLOW_DEVICE_TYPE, flowdevice);
		editor.commit();
	}

	/**
	 * 获得流量连接
	 */
	public static String getFlowDevice(Context context) {
		// Defaults to "wlan0:" when no device was stored.
		return context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).getString(FLOW_DEVICE_TYPE,"wlan0:");
	}

	/**
	 * 共享流量记录
	 * @param context
	 */
	public static void setShareFlow(Context context, int shareFlow) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The max value is always stored, while the last value changes only when it is
			// positive. For example, 500 sets both to 500; a following 0 sets max to 0 and leaves
			// last at 500.
			editor.putInt(MAXSHAREFLOW, shareFlow);
			editor.commit();
			
			SharedUtil.setLastFlow(context, shareFlow);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==setShareFlow==Exception==" + e.getMessage());
		}
	}

	public static int getShareFlow(Context context) {
		return context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).getInt(MAXSHAREFLOW, 0);
	}

	/**
	 * 保存上次共享流量值 
	 * @param context
	 * @param shareFlow
	 */
	public static void setLastFlow(Context context, int shareFlow) {
		// Zero or negative values are skipped, so getLastFlow keeps the most recent positive flow.
		if (shareFlow > 0) {
			try {
				SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(LASTSHAREFLOW, shareFlow);
				editor.commit();
			} catch (Exception e) {
				LogUtils.LOGE(TAG, "==setLastFlow==Exception==" + e.getMessage());
			}
		}
	}

	public static int getLastFlow(Context context) {
		return context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).getInt(LASTSHAREFLOW, 0);
	}
	
	/**
	 * 定时关闭
	 * @param context
	 * @param shareTiming
	 */
	public static void setTimingClose(Context context, long shareTiming) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(TIMING_CLOSE_WIFIAP, shareTiming);
			editor.commit();
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==setTimingClose==Exception==" + e.getMessage());
		}
	}

	public static long getTimingClose(Context context) {
		// Returns 0 when no timing was stored.
		return context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).getLong(TIMING_CLOSE_WIFIAP, 0);
	}

	/**
	 * 是否显示Wifi热点通知
	 * @param context
	 * @return
	 */
	public static boolean isShowWifiAp(Context context) {
		return context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).getBoolean(SHOW_NOTIFI_WIFIAP, false);
	}

	/**
	 * 设置是否显示Wifi热点通知
	 */
	public static void setShowWifiAp(Context context, boolean isShow) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SHOW_NOTIFI_WIFIAP, isShow);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if the write threw, so the notification follows isShow whatever the stored
		// flag holds.
		LormedexApUtil.showHideNotifiAp(context, isShow);
	}
	
	/**
	 * 获得手机IMEI号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; without it the platform throws a
		// SecurityException, which this method does not catch.
		return tm.getDeviceId();
	}
	public static String getPhone(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the line number as the platform reports it, which may be null.
		return tm.getLine1Number();
	}
	
	/**
	 * 获得手机IMSI号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context) {
		// Tries sources in order until one gives a non-empty value: the subscriber ID, the SIM
		// operator code, hidden per-slot lookups for slot 1 reached by reflection, and finally
		// "000000". Any exception that escapes these steps also returns "000000".
		try {
    		TelephonyManager tm = (TelephonyManager) context
    				.getSystemService(Context.TELEPHONY_SERVICE);
    		String imsi = tm.getSubscriberId();
    		if(imsi == null || "".equals(imsi)){
    			// This is an operator code, not a subscriber ID, used only when no subscriber ID
    			// was readable.
    			imsi = tm.getSimOperator();
    		}
            if (imsi == null || "".equals(imsi)) {
                try {
                    Method method = null;
                    Class<?>[] paramClass = { int.class };
                    Object[] paramValue = {1};
                    // Reflective call with slot index 1; where this method does not exist, the
                    // exception resets imsi to empty so the next step runs.
                    method = tm.getClass().getDeclaredMethod("getSubscriberIdGemini",
                            paramClass);
                    method.setAccessible(true);
                    // A non-null result is taken even when it is empty, and the following checks
                    // then carry on.
                    Object obj = method.invoke(tm, paramValue);
                    if (obj != null) {
                    // returns serial number for second slot; though there's no
                    // guarantee that this will be the case.
                    imsi = (String) obj;
                    }
                } catch (Exception ignore) {
                	imsi = "";
                }
            }
            if( imsi==null || "".equals(imsi) ){
                try {
                    // Asks the internal PhoneFactory for the service name of slot 1 and reads the
                    // subscriber ID from that second TelephonyManager; any failure sets null,
                    // which the next check treats the same as empty.
                    Class<?> c = Class.forName("com.android.internal.telephony.PhoneFactory");
                    Method m = c.getMethod("getServiceName", String.class, int.class);

                    String spreadTmService = (String) m.invoke(c, Context.TELEPHONY_SERVICE, 1);
                    TelephonyManager tm1 = (TelephonyManager) context.getSystemService(spreadTmService);

                    imsi = tm1.getSubscriberId();
                    } catch (Exception e) {
                    imsi = null;
                }
            }
            // This step has no try of its own, so a missing method here goes straight to the outer
            // catch and returns "000000".
            if (imsi == null || "".equals(imsi)) {
            	Method method = null;
            		Class<?>[] paramClass = { int.class };
	                Object[] paramValue = {1};
	                method = tm.getClass().getDeclaredMethod("getSimSerialNumber",
	                        paramClass);
	                method.setAccessible(true);
	                Object obj = method.invoke(tm, paramValue);
	                if (obj != null) {
		                // returns sda number for second slot; though there's no
		                // guarantee that this will be the case.
		                imsi = (String) obj;
	                }
	            
            }
    		if(imsi == null || "".equals(imsi)){
    			// Reached only when every source gave null or an empty string.
    			imsi = "000000";
    		}
    		return imsi;
		} catch (Exception e) {
			return "000000";
		}
	}

	/**
	 * 获取当前版本号
	 * 
	 * @param mContext
	 * @return
	 */
	public static int getCurVersion(Context mContext) {
		// Stays 1 if the package lookup fails.
		int versionCode = 1;
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;
	}

	/**
	 * 获取当前版本名称
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getCurVersionName(Context mContext) {
		// Stays "1" if the package lookup fails.
		String versionName = "1";
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 取得渠道号
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannelSource(Context context) {
		// Only NameNotFoundException is caught: meta-data without this key returns null instead of
		// "ceshi", and absent meta-data throws NullPointerException to the caller.
		String channelName = "ceshi"; // 默认为测试渠道
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channelName = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}

	// 返回时的系统时间
	public static String getDataAndTime() {
		// Local time in the default time zone, with 24-hour hours and second precision.
		SimpleDateFormat fomate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return fomate.format(date);
	}

	/**
	 * Same lookup as CommonUtils.getValueFromManifest, fixed to CHANNELID_KEY; any failure,
	 * including absent meta-data, keeps "n/a".
	 */
	public static String getChannelId(Context context) {
		String value = "n/a";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object o = ai.metaData.get(CHANNELID_KEY);
			if (o != null) {
				value = o.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return value;
	}
	
	/**
	 * Reads from any file the caller names, in private mode; a missing key gives 0.
	 */
	public static long getSharePrelong(Context mContext,String whichSp, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(
				whichSp, 0);
		long i = sp.getLong(key, 0);

		return i;
	}

	/**
	 * 获得共享参数的值
	 * 
	 * @param mContext
	 * @param whichSp
	 *            哪个共享参数
	 * @param key
	 *            参数的key
	 * @return
	 */
	public static boolean getSharePreBoolean(Context mContext,
			String whichSp, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(
				whichSp, 0);
		// A missing key gives false.
		boolean islogin = sp.getBoolean(key, false);

		return islogin;
	}

	/**
	 * 设置共享参数的值
	 * 
	 * @param mContext
	 * @param whichSp
	 *            哪个共享参数
	 * @param key
	 *            参数的key
	 * @param value
	 *            参数的value
	 */
	public static void putSharePreBoolean(Context mContext,
			String whichSp, String key, boolean value) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				whichSp, 0);
		// Commits synchronously and ignores the boolean that commit returns.
		preferences.edit().putBoolean(key, value).commit();
	}

	public static void putSharePreLong(Context mContext, String whichSp, String key,
			long value) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				whichSp, 0);
		// Commits synchronously and ignores the boolean that commit returns.
		preferences.edit().putLong(key, value).commit();
	}
}
