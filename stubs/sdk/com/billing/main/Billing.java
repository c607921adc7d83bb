/*
 * Stand-in for the carrier billing SDK (com.billing.main): no payment service can be reached
 * here, so every order is refused ("unpaid") unless a test's own call has set setTestPaid(true).
 */
package com.billing.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Billing {
	private static final String TAG = "BillingStub";
	private static Billing instance = null;
	private static boolean testPaid = false;

	private OnListener billingListener;
	private PhoneNumListener phoneNumListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** The phone number of the last order ("" without a line number), read by the app through reflection. */
	private String phonenum = "";

	public static Billing getInstance() {
		if (instance == null) {
			instance = new Billing();
		}
		return instance;
	}

	/** Only a test calls this; the app never does. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public void init(Context context, String appKey, String appId, String channelId) {
		Log.i(TAG, "init appId=" + appId + " channel=" + channelId);
	}

	public void setBillingListener(OnListener listener) {
		billingListener = listener;
	}

	public void setPhoneNumListener(PhoneNumListener listener) {
		phoneNumListener = listener;
	}

	private static String lineNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		return number == null ? "" : number;
	}

	public void GETPhoneNum(Context context) {
		final String number = lineNumber(context);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (phoneNumListener == null) {
					return;
				}
				if (number.length() == 0) {
					phoneNumListener.faile("无法获取手机号码");
				} else {
					phoneNumListener.success(number);
				}
			}
		});
	}

	public void order(Context context, final String payCode, String orderId, String productName, int color) {
		Log.i(TAG, "order payCode=" + payCode + " orderId=" + orderId + " product=" + productName);
		phonenum = lineNumber(context);
		final boolean paid = testPaid;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (billingListener == null) {
					return;
				}
				if (paid) {
					billingListener.success("0", payCode);
				} else {
					billingListener.faile("1", "未支付");
				}
			}
		});
	}
}
