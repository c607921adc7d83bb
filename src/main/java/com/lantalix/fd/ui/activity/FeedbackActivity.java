/*
 * Collects feedback text and an optional contact, checks the network and both lengths, and sends
 * them through FeedbackHandler, finishing when the server answers "success". A TextWatcher keeps
 * isOutSize in step with the content length, so submitFeed can reject over-long text without
 * measuring it again. A progress dialog covers the request and is dismissed either by the callback
 * or in onDestroy.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.fd.R;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.handler.FeedbackHandler;
import com.lantalix.fd.common.helper.DataHandler;
import com.lantalix.fd.common.interfaces.OnDataRetrieveListener;
import com.lantalix.fd.logic.ApplicationPool;
import com.lantalix.fd.utils.TxNetworkUtil;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private static final String TAG = FeedbackActivity.class.getSimpleName();

	/**
	 * Maximum feedback length in characters; 141 or more marks the text as too long.
	 */
	private static final int FEEDBACK_TEXT_COUNT = 140;

	private ImageView backBtn;
	private TextView titleText;
	private EditText contentEdit;
	private EditText contactEdit;
	private Button submitBtn;

	private String formatStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ApplicationPool.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.feedback);
		contentEdit = (EditText) findViewById(R.id.feedback_content);
		contentEdit.addTextChangedListener(textWatcher);
		contactEdit = (EditText) findViewById(R.id.feedback_contact);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		submitBtn = (Button)findViewById(R.id.feedback_btn);
		
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_btn:
			submitFeed();
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Updated only by textWatcher after each edit of contentEdit.
	 */
	private boolean isOutSize = false;

	/**
	 * 提交反馈信息
	 */
	private void submitFeed() {
		// Checks run in order: network, empty text, text length, contact length; the first failure
		// shows a toast and nothing is sent.
		if (!TxNetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.setting_error_net_str, Toast.LENGTH_SHORT).show();
		} else {
			String textStr = contentEdit.getText().toString();
			if (TextUtils.isEmpty(textStr)) {
				Toast.makeText(this, R.string.feedback_text_null, Toast.LENGTH_SHORT).show();
			} else if (isOutSize) {
				Toast.makeText(this, R.string.feedback_out_count_str, Toast.LENGTH_SHORT).show();
			} else {
				String phoneStr = contactEdit.getText().toString();
				// An empty contact is allowed; a contact of 31 or more characters is rejected.
				if (!TextUtils.isEmpty(phoneStr) && phoneStr.length() > 30) {
					Toast.makeText(this, R.string.feedback_phone_out_count, Toast.LENGTH_SHORT).show();
				} else {
					// Shown as cancelable, so the user can dismiss the dialog before the reply
					// arrives.
					progressDialog = ProgressDialog.show(this, getText(R.string.wifi_connect_hint),
							getText(R.string.submit_loading), true, true);
					FeedbackHandler feedhand = new FeedbackHandler(this);
					feedhand.setOnDataRetrieveListener(new OnDataRetrieveListener() {
						@Override
						public void onDataRetrieve(DataHandler dataHandler, int resultCode, Object data) {
							switch (resultCode) {
							case ConstantPool.GET_FEEDBACK_KEY_OK: // 请求完成
								String resultStr = FeedbackHandler.feedParse((String) data);
								// Only the exact string "success" counts as accepted; any other
								// parsed text is shown to the user as is.
								if (resultStr.equals("success")) {
									Toast.makeText(FeedbackActivity.this, R.string.feedback_successfully,
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(FeedbackActivity.this, resultStr, Toast.LENGTH_SHORT).show();
								}
								break;
							case ConstantPool.GET_FEEDBACK_KEY_ERROR: // 请求失败
								Toast.makeText(FeedbackActivity.this, R.string.wifi_details_http_fail, Toast.LENGTH_SHORT)
										.show();
								break;
							default:
								break;
							}
							// Runs after every result code, including unknown ones, so the dialog
							// is closed once the handler answers.
							if (null != progressDialog) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});
					// Removes every space, not only leading and trailing ones, so "a b" is sent as
					// "ab".
					String fromatText = textStr.replace(" ", "").trim();
					String fromatPhone = phoneStr.replace(" ", "").trim();
					feedhand.startNetWork(fromatText, fromatPhone);
				}
			}
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Warns on every edit while over the limit, e.g. typing a 142nd character shows the
			// toast again.
			if (s.length() > FEEDBACK_TEXT_COUNT) {
				isOutSize = true;
				Toast.makeText(FeedbackActivity.this, R.string.feedback_out_count_str, Toast.LENGTH_SHORT).show();
			} else {
				isOutSize = false;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still open when the screen is destroyed, e.g. if the user leaves before
		// the reply.
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();

	}

	private ProgressDialog progressDialog;

}
