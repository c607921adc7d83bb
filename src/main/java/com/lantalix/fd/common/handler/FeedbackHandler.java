/*
 * Sends a user's feedback text and contact detail to the server's feedback endpoint as a POST form
 * and reports the outcome through DataHandler's sendResult. The constructor reads the device
 * identity values once; startNetWork combines them with the caller's content and contact.
 * onNetReceiveOk forwards the response body as a string under GET_FEEDBACK_KEY_OK,
 * onNetReceiveError forwards the error code under GET_FEEDBACK_KEY_ERROR, and feedParse reduces
 * that body string to "success" or "failed".
 */
package com.lantalix.fd.common.handler;

import android.content.Context;

import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.helper.DataHandler;
import com.lantalix.fd.common.network.HttpAction;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.TxNetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackHandler extends DataHandler {
	
	private static final String TAG = FeedbackHandler.class.getSimpleName();
	
	private String contact;
	private String content;
	private String productid;
	private String version;
	private String mac;
	private String userid;
	private String deviceid;
	
	public FeedbackHandler(Context context){
		userid = TxNetworkUtil.getIMEIId(context);
		mac = TxNetworkUtil.getLocalMacAddress(context);
		// The device id sent to the server is the same value as the user id.
		deviceid = userid;
		version = TxNetworkUtil.getAppVersionName(context);
		productid = "wifi%20share";
	}
	
	public void startNetWork(String content, String contact){
		HttpAction httpAction = new HttpAction(HttpAction.METHOD_POST);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("content",content));
		formparams.add(new BasicNameValuePair("userid",userid));
		formparams.add(new BasicNameValuePair("deviceid",deviceid));
		formparams.add(new BasicNameValuePair("productid",productid));
		formparams.add(new BasicNameValuePair("version",version));
		formparams.add(new BasicNameValuePair("mac",mac));
		formparams.add(new BasicNameValuePair("contact",contact));
		httpAction.addBodyParam(formparams);
		httpAction.setUri(ConstantPool.SERVER_URL + ConstantPool.FEEDBACK);
		startNetwork(httpAction);
	}

	@Override
	protected void onNetReceiveOk(byte[] receiveBody) {
		// Decoded with the platform default charset.
		String result = new String(receiveBody);
		LogUtils.LOGE(TAG, "==FeedbackHandler===onNetReceiveOk>" + result);
		sendResult(ConstantPool.GET_FEEDBACK_KEY_OK, result);
	}

	@Override
	protected void onNetReceiveError(int errorCode) {
		sendResult(ConstantPool.GET_FEEDBACK_KEY_ERROR, errorCode);
	}

	public static String feedParse(String result){
		LogUtils.LOGE(TAG, "==意见反馈解析===>" + result);
		// Only a body of exactly "1" counts as success; a null result, surrounding whitespace or
		// any other text all give "failed".
		if("1".equals(result)){
			return "success";
		}else{
			return "failed";
		}
	}

}
