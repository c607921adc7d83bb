/*
 * Shows an editable share message with a live Weibo length counter and sends that text, the link
 * in shareUrl and a launcher-icon thumbnail to QQ, a WeChat chat or moments, or Sina Weibo. Each
 * share method hands its request to the matching SDK and sets the sharing flag, which blocks
 * further share clicks until onResume or a result callback clears it. Results from the SDK
 * callbacks become MSG_ACTION_CCALLBACK messages, so the handler on the main thread shows one
 * status notification and removes it again after a delay. Weibo uses the client app when it is
 * installed, and otherwise posts through the web API, authorizing first when no valid saved token
 * exists.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AccessTokenKeeper;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.lantalix.fd.R;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.logic.ApplicationPool;

import java.io.ByteArrayOutputStream;

public class ShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {

	private static final String TAG = ShareActivity.class.getSimpleName();
	
	/**
	 * Holds the share text; every channel reads its current content at send time, so the text as
	 * edited before tapping a channel is what gets shared.
	 */
	private EditText text;
	/**
	 * Decoded lazily from the launcher icon on the first click and reused for the WeChat and Weibo
	 * thumbnails; it is never recycled here.
	 */
	private Bitmap thumb;
	private String shareUrl;
	/**
	 * Set by the text watcher whenever the counted length exceeds WEIBO_LIMIT_COUNT.
	 */
	private boolean isCountOut=false;

	private ImageView backBtn;
	private TextView titleText;
	private ImageView qqImageView;
	private ImageView wechatImageView;
	private ImageView wechatmomentsImageView;
	private ImageView sinaImageView;
	private TextView num;

	public static final int WEIBO_LIMIT_COUNT = 140;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	private IWXAPI wxApi;
	private Tencent tencentApi;
	
	/** 微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI = null;

	private Context context;
	/**
	 * True from the moment a share request is handed to an SDK until a result callback or onResume
	 * resets it; while true, the share icons only show a toast.
	 */
	public boolean sharing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application-wide activity pool; hiding the soft input keeps the
		// keyboard closed until the user taps the text box.
		ApplicationPool.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_share);
		context = this;

		// The WeChat API is registered with the app id here, before shareWChat calls sendReq.
		wxApi = WXAPIFactory.createWXAPI(context,ConstantPool.WXAPP_ID,true);
		wxApi.registerApp(ConstantPool.WXAPP_ID);
		tencentApi = Tencent.createInstance(ConstantPool.QQ_ID, context);
		// Must run after setContentView, because init looks up views in the activity_share layout.
		getShareConnet();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo API exists only after shareSina has run; when the Weibo client returns to this
		// activity, its response is routed to onResponse.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	private void getShareConnet() {
		String shareMsg = getString(R.string.share_message);
		// WeChat and Weibo both use this link; QQ receives its own literal URL.
		shareUrl = "http://www.share.example";
		init(shareMsg);
	}

	private void init(String shareMsg) {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.share_to_friend);
		qqImageView = (ImageView) findViewById(R.id.share_qq_img);
		wechatImageView = (ImageView) findViewById(R.id.share_wechat_img);
		wechatmomentsImageView = (ImageView) findViewById(R.id.share_wechatmoments_img);
		sinaImageView = (ImageView) findViewById(R.id.share_sina_img);

		backBtn.setOnClickListener(this);
		qqImageView.setOnClickListener(this);
		wechatImageView.setOnClickListener(this);
		wechatmomentsImageView.setOnClickListener(this);
		sinaImageView.setOnClickListener(this);

        num = (TextView) findViewById(R.id.share_count_txt);
        num.setTextColor(android.graphics.Color.BLACK);
        // Starts with the full limit shown as remaining; the watcher updates the label on every
        // edit.
        num.setText(getResources().getString(R.string.commonshare_weibo_textnum)
                            + WEIBO_LIMIT_COUNT
                            + getResources().getString(R.string.commonshare_weibo_content_suffix));
		text = (EditText) findViewById(R.id.share_content_txt);
        // Recomputes the Weibo length on every edit. A character whose encoding in the platform
        // default charset (UTF-8 on Android) takes three bytes, such as a CJK character, counts 2,
        // and a one-byte character counts 1; the sum is then halved and rounded up.
        text.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                   String sStr = s.toString();
                   	int countTotal = 0;
                   	for(int i = 0; i < sStr.length(); i++){
                    	char c = sStr.charAt(i);
						String cStr = String.valueOf(c);
						byte[] b = cStr.getBytes();
						int l = b.length;
						if(l == 3){
							countTotal += 2;
						}
						if(l == 1){
							countTotal += 1;
						}
                     }
                     // Rounds up: "ab中" sums 1+1+2=4 and gives 2, while "abc" sums 3 and also
                     // gives 2.
                     int nowCount;
                     if(countTotal % 2 == 0){
                         nowCount = countTotal / 2;
                      }else{
                         nowCount = (countTotal/2) + 1;
                      }
                     // Above the limit the counter turns red; exactly 140 stays black.
                     if(nowCount > WEIBO_LIMIT_COUNT){
                         isCountOut = true;
                         num.setTextColor(android.graphics.Color.RED);
						}else{
							num.setTextColor(android.graphics.Color.BLACK);
		                    isCountOut = false;
						}
                     // Below the limit the label shows how many characters remain; at or above it
                     // the second string shows the excess, so 140 shows an excess of 0 and 150
                     // shows 10.
                     if(WEIBO_LIMIT_COUNT > nowCount){        
						num.setText(getResources().getString(R.string.commonshare_weibo_textnum)
											+ (WEIBO_LIMIT_COUNT - nowCount)
											+ getResources().getString(R.string.commonshare_weibo_content_suffix));
						}else{
							num.setText(getResources().getString(R.string.commonshare_weibo_textnum2)
                                        + (nowCount - WEIBO_LIMIT_COUNT)
                                        + getResources().getString(R.string.commonshare_weibo_content_suffix));
						}
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });	
		// Setting the text after the watcher is attached makes the counter reflect the initial
		// message at once; the cursor then goes to the end.
		text.setText(shareMsg);
		text.setSelection(shareMsg.length());
	}

	@Override
	public void onClick(View v) {
		// Loaded once and kept, since both WeChat and Weibo read thumb and bmpToByteArray is
		// called with needRecycle false.
		if (thumb == null){
			thumb = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
		}
		// The back button always works, even while a share is in progress.
		if (R.id.back_btn != v.getId() && sharing) {
			Toast.makeText(this, getString(R.string.running_background),Toast.LENGTH_SHORT).show();
		} else {
			switch (v.getId()) {
			case R.id.share_qq_img:
				shareQQ();
				break;
			// WeChat scene: 0 = chat session, 1 = moments
			case R.id.share_wechat_img:
				shareWChat(0);
				break;
			case R.id.share_wechatmoments_img:
				shareWChat(1);
				break;
			case R.id.share_sina_img:
				shareSina();
				break;
			case R.id.back_btn:
				finish();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the activity, for instance from the QQ, WeChat or Weibo app, clears the
		// flag, so a share whose callback never arrives does not lock the buttons.
		sharing = false;
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	// arg1 of MSG_ACTION_CCALLBACK: 1 = completed, 2 = failed, 3 = canceled
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created during construction on the main thread, so toasts and
			// notifications are issued there whichever thread posted the message.
			switch (msg.what) {
			case MSG_ACTION_CCALLBACK:
				switch (msg.arg1) {
				case 1:
					showNotification(2000, getString(R.string.share_completed));
					break;
				case 2:
					if (R.string.wechat_client_inavailable == msg.arg1) {
						showNotification(2000,getString(R.string.wechat_client_inavailable));
					} else {
						showNotification(2000, getString(R.string.share_failed));
					}
					break;
				case 3:
					showNotification(2000, getString(R.string.share_canceled));
					break;
				// Receives the string resource id that shareWChat posts when WeChat is missing or
				// too old, and shows only a toast, not a notification.
				case R.string.wechat_client_inavailable:
					Log.i(TAG, "微信版本太低或者未安装");
					Toast.makeText(ShareActivity.this,getString(R.string.wechat_client_inavailable),Toast.LENGTH_LONG).show();
					break;
				}
				break;
			// Posted by showNotification after its delay; obj carries the manager and arg1 the
			// notification id to remove.
			case MSG_CANCEL_NOTIFY:
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
				break;
			}
		}
	};

	/**
	 * Replaces any earlier status notification by cancelling and reposting under one fixed id, so
	 * at most one is shown at a time. When cancelTime is above zero, the notification is removed
	 * after that many milliseconds; every caller here passes 2000. Any exception is printed and
	 * the notification is skipped.
	 */
	private void showNotification(long cancelTime, String text) {
		try {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(165191050);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher,text, when);
			// setLatestEventInfo needs a PendingIntent; this one wraps an empty Intent, and
			// FLAG_AUTO_CANCEL removes the notification when it is tapped.
			PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(),0);
			notification.setLatestEventInfo(this, getString(R.string.app_name),text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(165191050, notification);
			if (cancelTime > 0) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = 165191050;
				handler.sendMessageDelayed(msg, cancelTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a transaction id from "webpage" followed by the current time in milliseconds, or from
	 * the time alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
	}

	/**
	 * Encodes the bitmap as PNG and returns the bytes; PNG is lossless, so the quality value 100
	 * has no effect. The bitmap is recycled afterwards only when needRecycle is true, and in that
	 * case the caller must not reuse it.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends the current text as a webpage message to WeChat; sence is passed straight through as
	 * the request scene.
	 */
	private void shareWChat(int sence) {
		// Without an installed client that supports the API, nothing is sent and the handler is
		// asked to show the unavailable toast.
		if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// A moments entry gets the subtitle on a second line of its title.
			if(1 == sence){
				msg.title = getString(R.string.app_name) + System.getProperty("line.separator") + getString(R.string.wechatmoments_subtitle);
			}else{
				msg.title = getString(R.string.app_name);
			}
			msg.description = text.getText().toString();
			Log.i(TAG, "title:" + msg.title);
			msg.thumbData = bmpToByteArray(thumb, false);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = sence;
			wxApi.sendReq(req);
			// The flag stays set until onResume runs when the user returns from WeChat.
			sharing = true;
		} else {
			Message msg = handler.obtainMessage();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = R.string.wechat_client_inavailable;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Builds the share bundle with the current text as summary and fixed title, target and image
	 * URLs, then lets the Tencent SDK open QQ; each listener outcome clears sharing and posts
	 * result code 1, 2 or 3.
	 */
	private void shareQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", getString(R.string.app_name));
		params.putString("targetUrl", "http://www.share.example");
		params.putString("summary", text.getText().toString());
		params.putString("imageUrl", "http://www.share.example");
		params.putString("appName", getString(R.string.app_name));
		tencentApi.shareToQQ(this, params, new IUiListener() {
			@Override
			public void onError(UiError error) {
				sharing = false;
				Message msg = handler.obtainMessage();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Object response) {
				sharing = false;
				Message msg = handler.obtainMessage();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel() {
				sharing = false;
				Message msg = handler.obtainMessage();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		});
		sharing = true;
	}

    /**
     * Read from AccessTokenKeeper or filled in by AuthListener; used only on the web-API path,
     * when the Weibo client is not installed.
     */
    private Oauth2AccessToken mAccessToken;
    
    /** 微博发布接口实例 */
    private StatusesAPI mStatusesAPI;
	/**
	 * Creates the Weibo API on each click and keeps it in mWeiboShareAPI, so onNewIntent can route
	 * later responses.
	 */
	private void shareSina(){
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,"YOUR_SINA_APP_KEY");
		boolean isinstall = mWeiboShareAPI.isWeiboAppInstalled();
		if(isinstall){
			mWeiboShareAPI.registerApp();
			// Handles any Weibo response already carried by the launching intent before the new
			// request is sent.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			WebpageObject mediaObject = new WebpageObject();
		    mediaObject.identify = Utility.generateGUID();
			mediaObject.title =  getString(R.string.app_name); 
			mediaObject.description = text.getText().toString();
			mediaObject.defaultText = text.getText().toString();
	        mediaObject.setThumbImage(thumb);
	        mediaObject.actionUrl = shareUrl;
	        // Wraps the webpage object in a multi-message; the request's transaction id is the
	        // current time in milliseconds.
	        WeiboMultiMessage weiboMessage =new WeiboMultiMessage();
	        weiboMessage.mediaObject = mediaObject;
	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	        request.transaction = String.valueOf(System.currentTimeMillis());
	        request.multiMessage = weiboMessage;
	        mWeiboShareAPI.sendRequest(request);
	    	sharing = true;
		}else{
			WeiboAuth mWeiboAuth = new WeiboAuth(context, "YOUR_SINA_APP_KEY", "http://app.example/callback/wifi",
					ConstantPool.SCOPE);
	        // Without the client, the status is posted through the web API using a saved token;
	        // AuthListener makes the same post after a fresh authorization.
	        mAccessToken = AccessTokenKeeper.readAccessToken(context);
	        if (mAccessToken.isSessionValid()) { 
	            mStatusesAPI = new StatusesAPI(mAccessToken);
	        	mStatusesAPI.update(text.getText().toString(), null, null, mListener);
	        	sharing = true;
	        }else{
	        	// sharing is not set on this branch, so the buttons stay usable while the
	        	// authorization screen is shown.
	        	mWeiboAuth.anthorize(new AuthListener());
	        }
		}
	}
	
    /**
     * 微博请求监听器接口。
     */
    private RequestListener mListener = new RequestListener() {

        // Classifies the API response by its leading JSON key. A body starting with {"created_at"
        // counts as a completed post, a status list is ignored, and anything else is a failure. An
        // empty response posts nothing, though sharing is still cleared.
        @Override
        public void onComplete(String response) {
        	sharing = false;
            if (!TextUtils.isEmpty(response)) {
                LogUtil.i(TAG, response);
                if (response.startsWith("{\"statuses\"")) {
                    // 微博列表结果不做处理
                } else if (response.startsWith("{\"created_at\"")) {
                	Message msg = handler.obtainMessage();
        			msg.what = MSG_ACTION_CCALLBACK;
        			msg.arg1 = 1;
        			handler.sendMessage(msg);
                } else {
                	Message msg = handler.obtainMessage();
        			msg.what = MSG_ACTION_CCALLBACK;
        			msg.arg1 = 2;
        			handler.sendMessage(msg);
                }
            }
        }
        
        // Network or API errors are reported as failures.
        @Override
        public void onWeiboException(WeiboException e) {
        	sharing = false;
        	Message msg = handler.obtainMessage();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 2;
			handler.sendMessage(msg);
        }
    };
	
    /**
     * 微博认证授权回调类。
     * 授权成功后保存 access_token 并发布微博。
     */
	private class AuthListener implements WeiboAuthListener {
		
	    /**
	     * Saves a valid token with AccessTokenKeeper, so later shares skip authorization, then
	     * posts the text exactly as shareSina does; an invalid token only produces a failure
	     * toast.
	     */
	    @Override
	    public void onComplete(Bundle values) {
	        // 从 Bundle 中解析 Token
	        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	        if (mAccessToken.isSessionValid()) {
	            AccessTokenKeeper.writeAccessToken(ShareActivity.this, mAccessToken);
	            mStatusesAPI = new StatusesAPI(mAccessToken);
	        	mStatusesAPI.update(text.getText().toString(), null, null, mListener);
	        	sharing = true;
	            Toast.makeText(ShareActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
	        } else {
	            values.getString("code");
	            String message = "授权失败";
	            Toast.makeText(ShareActivity.this, message, 10).show();
	        }
	    }

	    /**
	     * Cancelling authorization shows nothing; sharing was never set on this path.
	     */
	    @Override
	    public void onCancel() {}

	    /**
	     * Shows the exception message in a long toast; nothing else needs resetting, because
	     * sharing is not set before authorization.
	     */
	    @Override
	    public void onWeiboException(WeiboException e) {
	        Toast.makeText(ShareActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	}  
	
	// errCode: 0 = ok, 1 = canceled, 2 = failed
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Maps Weibo client results to the handler codes: 0 to completed (1), 1 to canceled (3)
		// and 2 to failed (2); any other code only clears sharing.
		sharing = false;
		switch (baseResp.errCode) {
		case 0:
			Message msgok = handler.obtainMessage();
			msgok.what = MSG_ACTION_CCALLBACK;
			msgok.arg1 = 1;
			handler.sendMessage(msgok);
			break;
		case 1:
			Message msgcancel = handler.obtainMessage();
			msgcancel.what = MSG_ACTION_CCALLBACK;
			msgcancel.arg1 = 3;
			handler.sendMessage(msgcancel);
			break;
		case 2:
			Message msgfail = handler.obtainMessage();
			msgfail.what = MSG_ACTION_CCALLBACK;
			msgfail.arg1 = 2;
			handler.sendMessage(msgfail);
			break;
		}
	}

	/**
	 * Lets an image loader pass back a loaded bitmap through refresh.
	 */
	public interface ImageLoaderCallback {
		public void refresh(Bitmap bitmap);
	}
}
