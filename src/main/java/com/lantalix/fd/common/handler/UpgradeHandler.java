/*
 * Asks the server whether a newer client is available and turns the reply into a Software object.
 * The constructor fixes the channel, device-id type, OS and product values; startNetWork posts
 * them to the update endpoint, and DataHandler then calls onNetReceiveOk or onNetReceiveError,
 * which forward the body string or the error code through sendResult under the update keys. The
 * static upgradeParse is then applied to that body string and returns null when the body is
 * rejected, has no downloadurl, or is not valid JSON.
 */
package com.lantalix.fd.common.handler;

import android.content.Context;

import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.helper.DataHandler;
import com.lantalix.fd.common.network.HttpAction;
import com.lantalix.fd.infos.Software;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.StringUtil;
import com.lantalix.fd.utils.TxNetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeHandler extends DataHandler{
	
	private static final String TAG = UpgradeHandler.class.getSimpleName();
	
	private String channel;
	private String deviceidtype;
	private String os;
	private String productid;
	
	public UpgradeHandler(Context context){
		channel = TxNetworkUtil.getChannelID();
		deviceidtype = "mb";
		os = "android";
		productid = "wifishare";
		LogUtils.putLog(context, "===升级接口获得渠道ID:"+channel);
	}
	
	public void startNetWork() {
		// Used only for the log line; a channel of "abc" gives "abc|mb|android|wifishare".
		String paramStr = channel+"|"+deviceidtype+"|"+os+"|"+productid;
		LogUtils.LOGI(TAG, "检测更新==paramStr=>"+paramStr);
		HttpAction httpAction = new HttpAction(HttpAction.METHOD_POST);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("channel",channel));
		formparams.add(new BasicNameValuePair("deviceidtype",deviceidtype));
		formparams.add(new BasicNameValuePair("os",os));
		formparams.add(new BasicNameValuePair("productid",productid));
		httpAction.addBodyParam(formparams);
		httpAction.setUri(ConstantPool.SERVER_URL + ConstantPool.UPDATECLIENT);
		startNetwork(httpAction);
	}
	
	@Override
	protected void onNetReceiveOk(byte[] receiveBody) {
		String result = new String(receiveBody);
		LogUtils.LOGE(TAG, "==upgradeParse===onNetReceiveOk>" + result);
		sendResult(ConstantPool.GET_UPDATE_KEY_OK, result);
	}

	@Override
	protected void onNetReceiveError(int errorCode) {
		LogUtils.LOGE(TAG, "==upgradeParse===onNetReceiveError>" + errorCode);
		sendResult(ConstantPool.GET_UPDATE_KEY_ERROR, errorCode);
	}

	public static Software upgradeParse(String result){ 
		LogUtils.LOGE(TAG, "==upgradeParse===>" + result);
		// An input rejected by StringUtil.isNotNull returns null without attempting to parse.
		if(!StringUtil.isNotNull(result)){
			return null;
		}
		try {
			JSONObject jsObject = new JSONObject(result);
			// optString gives an empty string when the key is absent, so a reply without a
			// download URL falls through to the final null.
			String updUrl = jsObject.optString("downloadurl");
			if(StringUtil.isNotNull(updUrl)){
				Software software = new Software();
				software.setUpdateUrl(updUrl);
				software.setInfo(jsObject.optString("message"));
				// optInt yields 0 when a key is missing or not numeric, so absent version code,
				// force flag or upgrade mode read as 0.
				software.setVersionCode(jsObject.optInt("versioncode"));
				software.setVersionName(jsObject.optString("ver"));
				software.setForceUpd(jsObject.optInt("forceupdate"));
				software.setUpgradeMode(jsObject.optInt("upgradeMode"));
				return software;
			}
		} catch (JSONException e) {
			LogUtils.LOGE(TAG, "upgradeParse===>" + e.getMessage());
		}
		return null;
	}
	
}
