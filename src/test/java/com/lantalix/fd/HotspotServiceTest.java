/*
 * Tests the hotspot service against the shadow hotspot and the real interface. Opening the hotspot
 * starts flow control and a notification, and closing removes both and resets the stored limit and
 * close time. Traffic to the namespace client is counted until the shared-flow limit closes the
 * hotspot and a flow record is saved. A boot broadcast arms the timed-close alarm, and destroying
 * the service asks for it to be started again.
 */
package com.lantalix.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.lantalix.fd.common.ap.ConnectDevice;
import com.lantalix.fd.common.ap.FlowControl;
import com.lantalix.fd.common.db.MacDeviceDao;
import com.lantalix.fd.service.WifiApService;
import com.lantalix.fd.ui.activity.MainActivity;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.LormedexApUtil;
import com.lantalix.fd.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class HotspotServiceTest extends AppTest {

	@Test
	public void hotspotStateStartsFlowControlAndNotificationAndResetsOnClose() {
		SharedUtil.setShowWifiAp(app(), true);
		// A limit and a close time are stored before opening, so the close can be seen to reset
		// both to 0.
		SharedUtil.setShareFlow(app(), 50);
		SharedUtil.setTimingClose(app(), System.currentTimeMillis() + 3600000);
		Robolectric.buildService(WifiApService.class).create();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		ApHelper.getInstance(app()).openAp();
		idle();
		assertEquals(1, shadowOf(nm).size());
		assertTrue(FlowControl.getInstance(app()).isControl());

		ApHelper.getInstance(app()).cloaseAp();
		idle();
		assertEquals(0, shadowOf(nm).size());
		assertFalse(FlowControl.getInstance(app()).isControl());
		assertEquals(0, SharedUtil.getShareFlow(app()));
		assertEquals(0, SharedUtil.getTimingClose(app()));
	}

	@Test
	public void sharedTrafficIsShownAndTheHotspotClosesAtTheLimit() throws Exception {
		sendToPeer(1);
		Robolectric.buildService(WifiApService.class).create();
		ApHelper apHelper = ApHelper.getInstance(app());
		apHelper.openAp();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A 200 ms scan interval keeps the wait for the client short.
		ConnectDevice.getInstance(main).setSpaceTime(200);
		waitFor(() -> MacDeviceDao.getInstance(app()).queryItem(PEER_MAC) != null);
		Thread.sleep(500);
		// the hotspot clients sit behind fdap0 here, though the machine's gateway may come first in
		// the ARP table; the next hotspot session counts fdap0
		LormedexApUtil.setDevice_type(app(), "fdap0");
		apHelper.cloaseAp();
		idle();
		apHelper.openAp();
		idle();
		// The 1300 * 1024 bytes sent below go out as 951 datagrams of 1400 bytes, which must reach
		// the limit of 1. The saved record must show at least 1024.
		SharedUtil.setShareFlow(app(), 1);
		// a flow record is kept only for a session of 10 seconds or more
		Thread.sleep(10500);
		sendToPeer(1300 * 1024);

		final TextView flow = (TextView) main.findViewById(R.id.main_flow_txt);
		// The hotspot turning off marks that the limit was hit. The flow text, toast and reset
		// limit are checked only after that.
		waitFor(() -> !apHelper.isWifiApEnabled());
		assertTrue(flow.getText().toString().startsWith("已分享流量 1"));
		assertEquals("分享流量已达上限，热点已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SharedUtil.getShareFlow(app()));
		// The record is written in the background, so the table is polled until a row holds at
		// least 1024.
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("wifishare.db").getPath(), null, 0);
		waitFor(() -> {
			Cursor c = db.rawQuery("SELECT flow FROM flow_statistics", null);
			boolean saved = c.moveToFirst() && c.getFloat(0) >= 1024;
			c.close();
			return saved;
		});
	}

	@Test
	public void bootArmsTheTimedCloseWhoseAlarmClosesTheHotspot() throws Exception {
		long closeAt = System.currentTimeMillis() + 3600000;
		SharedUtil.setTimingClose(app(), closeAt);
		// The boot receiver only asks for a service start, which Robolectric records without
		// running. The test therefore runs that intent in a service by hand.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent command = shadowOf(app()).getNextStartedService();
		assertEquals("com.lantalix.fd.timer_start_wifiap", command.getAction());
		Robolectric.buildService(WifiApService.class, command).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The alarm must be set exactly at the stored close time.
		assertEquals(closeAt, alarm.triggerAtTime);

		ApHelper.getInstance(app()).openAp();
		// Sending the alarm's PendingIntent directly runs the close path without waiting the hour.
		alarm.operation.send();
		idle();
		assertFalse(ApHelper.getInstance(app()).isWifiApEnabled());
	}

	@Test
	public void destroyedServiceRestartsFlowControl() {
		ServiceController<WifiApService> service = Robolectric.buildService(WifiApService.class).create();
		service.destroy();
		idle();
		// Destroying the service must request a restart with the flow-control action. Running that
		// intent while the hotspot is open turns control back on.
		Intent command = shadowOf(app()).getNextStartedService();
		assertEquals("com.lantalix.fd.control_flow", command.getAction());
		ApHelper.getInstance(app()).openAp();
		Robolectric.buildService(WifiApService.class, command).create().startCommand(0, 1);
		assertTrue(FlowControl.getInstance(app()).isControl());
	}
}
