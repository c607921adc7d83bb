/*
 * Tests the main screen. The guide shows on first start until it is skipped. The hotspot button
 * first offers to turn on mobile data, then toggles the hotspot and its label and restarts the
 * radar. A client seen on the real interface shows in the count, on the radar and in the list
 * screen's extras. The share dialog sends the hotspot name and password by SMS.
 */
package com.lantalix.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lantalix.fd.common.ap.ConnectDevice;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.ui.activity.DeviceListActivity;
import com.lantalix.fd.ui.activity.MainActivity;
import com.lantalix.fd.ui.activity.NavigationActivity;
import com.lantalix.fd.ui.widget.OpenNetDialog;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

	private MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void firstStartShowsTheGuideOnceUntilSkipped() {
		MainActivity main = startMain();
		// On first start the main screen launches the guide.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());

		NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
		pager.setCurrentItem(2);
		idle();
		View skip = null;
		// The pager keeps several pages as children in no fixed order, so the loop picks whichever
		// skip button is visible after moving to the third page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.guide_skip_btn);
			if (button.getVisibility() == View.VISIBLE) {
				skip = button;
			}
		}
		skip.performClick();
		assertTrue(guide.isFinishing());
		assertFalse(SharedUtil.isShowGuide(guide));

		MainActivity again = startMain();
		Intent started;
		// A second start must launch no guide, so every started activity is drained and checked.
		while ((started = shadowOf(again).getNextStartedActivity()) != null) {
			assertFalse(NavigationActivity.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void hotspotButtonOffersMobileDataThenTurnsTheHotspotOnAndOff() throws Exception {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// With mobile data off, the button must first show the open-network dialog. Confirming
		// must enable data and open the hotspot in one step.
		tm.setDataEnabled(false);
		MainActivity main = startMain();
		TextView button = (TextView) main.findViewById(R.id.main_wifi_btn);
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OpenNetDialog);
		dialog.findViewById(R.id.open_net_sure_btn).performClick();
		idle();
		assertTrue(tm.isDataEnabled());
		assertTrue(ApHelper.getInstance(main).isWifiApEnabled());
		assertEquals("关闭热点", button.getText().toString());

		button.performClick();
		idle();
		assertFalse(ApHelper.getInstance(main).isWifiApEnabled());
		assertEquals("开启热点", button.getText().toString());

		// turned on again, the radar animates again
		button.performClick();
		idle();
		// radarState is private, so reflection reads it.
		java.lang.reflect.Field state = com.lantalix.fd.ui.widget.RadarView.class.getDeclaredField("radarState");
		state.setAccessible(true);
		assertEquals(3, state.get(main.findViewById(R.id.main_wifi_ring_view)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void connectedDeviceShowsOnTheRadarAndCountAndOpensTheList() throws Exception {
		sendToPeer(1);
		ApHelper.getInstance(app()).openAp();
		final MainActivity main = startMain();
		ConnectDevice.getInstance(main).setSpaceTime(200);
		final TextView count = (TextView) main.findViewById(R.id.main_show_connected_elements_txt);
		final List<DeviceInfo>[] shown = new List[1];
		// Each round clicks the count again, skips started activities until the list screen's
		// intent, and reads its device list. It repeats until the client is present with its
		// vendor resolved.
		waitFor(() -> {
			count.performClick();
			Intent list = shadowOf(main).getNextStartedActivity();
			while (list != null && !DeviceListActivity.class.getName().equals(list.getComponent().getClassName())) {
				list = shadowOf(main).getNextStartedActivity();
			}
			shown[0] = (List<DeviceInfo>) list.getSerializableExtra("deviceList");
			return peer(shown[0]) != null && "Apple, Inc.".equals(peer(shown[0]).getVendor());
		});
		assertEquals(PEER_IP, peer(shown[0]).getIpAddr());
		// The count label must agree with the size of the list handed to the list screen.
		assertEquals("已连接 " + shown[0].size() + " 台设备", count.getText().toString());
		java.lang.reflect.Field radarList = com.lantalix.fd.ui.widget.RadarView.class.getDeclaredField("deviceList");
		radarList.setAccessible(true);
		assertTrue(peer((List<DeviceInfo>) radarList.get(main.findViewById(R.id.main_wifi_ring_view))) != null);
	}

	/**
	 * Finds the namespace client's entry by MAC, or returns null when it is absent.
	 */
	static DeviceInfo peer(List<DeviceInfo> list) {
		for (DeviceInfo info : list) {
			if (PEER_MAC.equals(info.getMacAddr())) {
				return info;
			}
		}
		return null;
	}

	@Test
	public void shareDialogSendsTheHotspotNameAndPasswordBySms() {
		MainActivity main = startMain();
		main.findViewById(R.id.main_share_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sms_img).performClick();
		Intent sms = shadowOf(app()).getNextStartedActivity();
		// The SMS intent has no recipient. The hotspot name and password go in the body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("热点名：AndroidAP，密码：12345678", sms.getStringExtra("sms_body"));
	}
}
