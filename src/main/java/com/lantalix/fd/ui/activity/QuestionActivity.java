/*
 * Shows a help page in a web view, with a back button that closes the screen.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantalix.fd.R;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.logic.ApplicationPool;

/**
 * 常见问题页面
 */
public class QuestionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that ApplicationPool.clearActivity can finish it.
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_question);
		((TextView) findViewById(R.id.title_text)).setText("常见问题");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A caller may pass its own URL under QUESTIONURL. Without one, the default help address
		// is loaded.
		String url = getIntent().getStringExtra(ConstantPool.QUESTIONURL);
		((WebView) findViewById(R.id.user_webview)).loadUrl(url != null ? url : ConstantPool.DEFAULT_QUESTION_URL);
	}
}
