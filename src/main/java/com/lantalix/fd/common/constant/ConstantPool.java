/*
 * Central store of shared constants: third-party app IDs and share links, the server base URL,
 * preference key names, result codes for HTTP replies, broadcast action strings and
 * update-download modes. Everything is static and final, and holds no logic apart from building
 * the server URL once when the class is loaded. Other classes read these values so that keys and
 * action strings match wherever they are sent and received.
 */
package com.lantalix.fd.common.constant;

public class ConstantPool {
	/**
	 * 微信APPID
	 */
	public static final String WXAPP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * 新浪APPID
	 */
	public static final String SINA_ID = "YOUR_SINA_APP_ID";
	/**
	 * 新浪跳转url
	 */
	public static final String SINA_REDIRECT_URL = "http://app.callback-host.example/callback/wifi";
	/**
	 * One comma-separated permission string, joined at compile time from three literals; keep the
	 * trailing comma on each piece so the names do not run together.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";
	/**
	 * QQ APPID
	 */
	public static final String QQ_ID = "YOUR_QQ_APP_ID";
	/**
	 * 服务器IP, from the system property fd.server.host when it is set
	 */
	public static final String SERVER_HOST = System.getProperty("fd.server.host", "203.0.113.10");
	public static final String SERVER_URL = "http://" + SERVER_HOST + ":8090/";
	/**
	 * 获取Apk更新
	 */
	public static final String UPDATECLIENT = "updateclient";
	/**
	 * 发送反馈
	 */
	public static final String FEEDBACK = "sendfeedback";
	/**
	 * 常见问题
	 */
	public static final String DEFAULT_QUESTION_URL = "file:///android_asset/html/cjwt.html";
	/**
	 * A short name string, unlike DEFAULT_QUESTION_URL just above, which is a full asset URL.
	 */
	public static final String QUESTIONURL = "questionUrl";
	/**
	 * 自动分享WiFi
	 */
	public static final String wifi_sharewifi = "sharewifi";
	/**
	 * 自动关闭手机热点
	 */
	public static final String wifi_closeauto = "closeauto";
	/**
	 * 分享到QQ
	 */
	public static final String SHARE_TO_QQ_IMAGE_URL =  "http://www.app-site.example";
	/**
	 * Same string as the image URL above; changing one does not change the other.
	 */
	public static final String SHARE_TO_QQ_TARGET_URL = "http://www.app-site.example";
	
	/**
	 * 剩余流量
	 */
	public static final String IS_ONCE_FLOW = "isonce_flow"; 	//是否设置
	/**
	 * Paired with IS_ONCE_FLOW and BUY_ZERO as the three stored values for the data-allowance
	 * setting.
	 */
	public static final String BUY_DATE_FLOW = "buydate_flow";	//购买日期 
	public static final String BUY_ZERO = "buyzero";			//购买时的基础
	/**
	 * 定时
	 */
	public static final String IS_ONCE_TIMER = "isonce_timer"; 	//是否设置
	/**
	 * Timer counterpart of BUY_DATE_FLOW; the timer group has no BUY_ZERO equivalent.
	 */
	public static final String BUY_DATE_TIMER = "buydate_timer";	//购买日期 
	/**
	 * WiFi是否开启
	 */
	public static final String IS_WIFI_OPEN = "is_wifi_open"; 
	
	/**
	 * 动态图的数值
	 */
	public static final String FLOW_VALUE = "dynamic_flow_value"; 
	
	/**
	 * 动态图的网速
	 */
	public static final String FLOW_SPEED = "dynamic_flow_speed"; 
	
	//流量到底是否提醒了
	public static final String BUY_DATE_END_FLOW = "buydate_end_flow";		//流量
	/**
	 * Flow and timer each have their own key, so marking one as notified leaves the other unset.
	 */
	public static final String BUY_DATE_END_TIMER = "buydate_end_timer";	//定时
	
	
	// http服务返回结果
	// 获取更新key
	public static final int GET_UPDATE_KEY_OK = 1;
	/**
	 * The six result codes 1 to 6 are all different, so one receiver can tell every success and
	 * failure apart; a new code must not reuse any of them.
	 */
	public static final int GET_UPDATE_KEY_ERROR = 2;
	// 获取反馈key
	public static final int GET_FEEDBACK_KEY_OK = 3;
	public static final int GET_FEEDBACK_KEY_ERROR = 4;
	// 获取mac厂商，设备信息
	public static final int GET_MAC_DEVICE_OK = 5;
	public static final int GET_MAC_DEVICE_ERROR = 6;

	public static final String APPID = "YOUR_APP_ID";
	public static final String SPID = "YOUR_SPID";
	

	public static final String oneCode = "14444434848614050";
	public static final String twoCode = "14616529117194620";
	public static final String threeCode = "14616529411424814";
	public static final String zeroCode = "14444435369387057";

	public static final String share_url = "http://www.app-site.example";
	public static final String invite_url = "http://www.app-site.example";
	
	/**
	 * 流量超出的通知
	 */
	public static final String ACTION_MAX_FLOW = "com.lantalix.fd.max_flow";	
	
	/**
	 * 流量控制
	 */
	public static final String ACTION_CONTROL_FLOW = "com.lantalix.fd.control_flow";
	
	/**
	 * 动态更新流量等等
	 */
	public static final String ACTION_DYNAMIC_FLOW = "com.lantalix.fd.dynamic_flow";
	
	/**
	 * 定时器Action 定时开启wifi
	 */
	public static final String ACTION_TIMER_START_WIFIAP = "com.lantalix.fd.timer_start_wifiap";
	/**
	 * 定时器Action 定时关闭wifi
	 */
	public static final String ACTION_TIMER_CLOSE_WIFIAP = "com.lantalix.fd.timer_close_wifiap";
	
	/**
	 * 设定关闭通知栏
	 */
	public static final String ACTION_SETTING_CLOSE_NOTIFI = "com.lantalix.fd.timer_close_notifi";
	
	/**
	 * 定时器Action
	 */
	public static final String ACTION_WIFIAP_TIMER_ALARM = "com.lantalix.fd.receiver.timer_alarm";
	/**
	 * wifiAP开启
	 */
	public static final String ACTION_SHOW_WIFIAP = "com.lantalix.fd.show_wifiap";
	
	/**
	 * wifiAP关闭
	 */
	public static final String ACTION_CLEAR_WIFIAP = "com.lantalix.fd.clear_wifiap";
	
	/**
	 * 手动更新
	 */
	public static final String ACTION_HTTP_UPGRADE_HAND = "com.lantalix.fd.hand_upgrade_apk";
	/**
	 * 下载APK
	 */
	public static final String SERVICE_DOWNLOAD_APK = "com.lantalix.fd.download_apk";
	
	/**
	 * 下载中
	 */
	public static final String SERVICE_DOWNLOAD_APK_ING = "com.lantalix.fd.download_apking";
	
	/**
	 * receiver升级通知
	 */
	public static final String ACTION_RECEIVER_UPGRADE_DOWN = "com.lantalix.fd.receiver_upgrade";
	
	/**
	 * service升级通知
	 */
	public static final String ACTION_SERVICE_UPGRADE_DOWN = "com.lantalix.fd.service_upgrade";
	
	/**
	 * 下载类型
	 */
	public static final int DOWNLOAD_TYPE_AUTO = 1;	//自动下载
	/**
	 * The three download modes are the distinct ints 1, 2 and 3.
	 */
	public static final int DOWNLOAD_TYPE_HAND = 2;	//手动下载
	public static final int DOWNLOAD_TYPE_WIFI = 3;	//wifi下自动下载

	public static final String DOWNLOAD_HAND_KEY = "download_hand_apk";
	public static final String DOWNLOAD_HIDE_KEY = "download_hide_apk";
	
	/**
	 * Value and constant name differ, so searching stored data needs the string value, not the
	 * name.
	 */
	public static final String PROGRESS_PERCENT = "DOWNLOAD_APK_PROGESS";
	public static final String UPGRADE_MODEL = "upgrade_model"; 
	
	public static final String AP_NAME = "apName"; 
	public static final String AP_PWD = "apPWD"; 
}
