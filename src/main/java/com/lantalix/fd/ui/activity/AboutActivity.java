/*
 * Shows an about screen with the app version and two link-styled lines for a website and an email
 * address, both taken from string resources. Tapping them opens a view intent for the website
 * string or a send-to intent for the email address, and the back icon finishes the activity. The
 * activity adds itself to ApplicationPool on creation and reports page start and end, plus resume
 * and pause, to an analytics agent.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.fd.R;
import com.lantalix.fd.logic.ApplicationPool;
import com.lantalix.fd.utils.TxNetworkUtil;

/**
 * 关于页面
 */
public class AboutActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = AboutActivity.class.getSimpleName();

	// 标题栏
	private TextView titleText;
	private ImageView backBtn;
	private TextView version;
	private TextView website;
	private TextView email;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView()
	{

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.about_wifi_internetwizard);

		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		version = (TextView) findViewById(R.id.about_version);
		// The label is the resource prefix followed by the version name returned by TxNetworkUtil.
		version.setText(getResources().getString(R.string.setting_version_str)
				+ TxNetworkUtil.getAppVersionName(this));

		website = (TextView) findViewById(R.id.website);
		// The empty href only gives link styling; onClick does the navigation, reading the same
		// string resource as the URL.
		website.setText(Html.fromHtml("<font color=\"#0000ff\"><a href=''>"
				+ getString(R.string.setting_website_str) + "</a></font>"));
		website.setOnClickListener(this);
		email = (TextView) findViewById(R.id.email);
		email.setText(Html
				.fromHtml("<font color=\"#0000ff\"><a href=''>"
						+ getString(R.string.setting_email_content_str)
						+ "</a></font>"));
		email.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.website:
			Intent intentWeb = new Intent();
			intentWeb.setAction(Intent.ACTION_VIEW);
			// The website string serves as both display text and URI, so it needs a scheme for
			// ACTION_VIEW to resolve; startActivity throws if no app handles it.
			Uri web_url = Uri.parse(getString(R.string.setting_website_str));
			intentWeb.setData(web_url);
			startActivity(intentWeb);
			break;
		case R.id.email:
			// The mailto: prefix makes ACTION_SENDTO target email apps with the address filled in.
			Uri email_url = Uri.parse("mailto:"
					+ getString(R.string.setting_email_content_str));
			Intent intentMail = new Intent(Intent.ACTION_SENDTO, email_url);
			startActivity(intentMail);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// TAG is the page name in both onPageStart and onPageEnd, so they pair up; page end is
		// reported before the session pause, mirroring onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
