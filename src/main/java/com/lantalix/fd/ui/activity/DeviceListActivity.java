/*
 * Lists the DeviceInfo entries passed in the "deviceList" extra of the starting Intent and reports
 * page views to MobclickAgent. initView must create deviceAdapter before refreshList hands it the
 * list.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.fd.R;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.logic.ApplicationPool;
import com.lantalix.fd.ui.adapter.DeviceListAdapter;

import java.util.ArrayList;

/**
 * 显示连上您热点的用户列表界面
 */
public class DeviceListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = DeviceListActivity.class.getSimpleName();
	private TextView titleText;
	private ImageView backBtn;
	private DeviceListAdapter deviceAdapter;
	private ListView deviceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_device_list);
		initView();
		refreshList();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.device_list_text);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		deviceView =(ListView)findViewById(R.id.device_listview);
		deviceAdapter = new DeviceListAdapter(this);
		deviceView.setAdapter(deviceAdapter);
	}

	@SuppressWarnings("unchecked")
	private void refreshList(){
		// The cast is unchecked, so the extra must hold an ArrayList of DeviceInfo; if the extra
		// is absent, null is passed to the adapter.
		ArrayList<DeviceInfo> deviceList=(ArrayList<DeviceInfo>) getIntent().getSerializableExtra("deviceList");
		deviceAdapter.setDeviceList(deviceList);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end and pause here pair with the page start and resume in onResume, keyed by
		// TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

}
