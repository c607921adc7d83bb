/*
 * Pages through the guide images. NavigationAdapter receives the images together with this
 * activity.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lantalix.fd.R;
import com.lantalix.fd.ui.adapter.NavigationAdapter;

/**
 * 新手向导：最后一页的按钮记下已显示并关闭
 */
public class NavigationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		ViewPager pager = (ViewPager) findViewById(R.id.vPager);
		// The array order is the page order, so the third image is the last page.
		pager.setAdapter(new NavigationAdapter(new int[] { R.drawable.navigation1, R.drawable.navigation2,
				R.drawable.navigation3 }, this));
	}
}
