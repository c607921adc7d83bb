/*
 * Tests the hotspot settings screen, the flow purchase screen and the flow package list by driving
 * their views under Robolectric against the in-memory StubServers. Before building a screen, a
 * test seeds use counts in PrefData under "sharewifi" plus the IMSI, or SharedUtil preferences. It
 * then checks those stores, the labels, and the records StubServers kept, keyed by IMSI and
 * "atype" joined with "|". Server syncs run in the background, so their results are awaited with
 * waitFor rather than asserted at once.
 */
package com.lantalix.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.billing.main.Billing;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.ui.activity.ChoseFlowActivity;
import com.lantalix.fd.ui.activity.FlowActionActivity;
import com.lantalix.fd.ui.activity.SettingApActivity;
import com.lantalix.fd.ui.widget.WifiConfirmDialog;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.Flow_Info;
import com.lantalix.fd.utils.PrefData;
import com.lantalix.fd.utils.SharedUtil;
import com.lantalix.fd.utils.Wifi_Close_Info;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stub.StubServers;

public class SettingTest extends AppTest {

	/**
	 * Opens the hotspot through ApHelper before building the screen, so the screen is created,
	 * started and resumed with the hotspot already open.
	 */
	private SettingApActivity openSettings() {
		ApHelper.getInstance(app()).openAp();
		return Robolectric.buildActivity(SettingApActivity.class).setup().get();
	}

	/**
	 * The IMSI is the suffix of the counts' preference key and the imei part of every StubServers
	 * key the tests look up.
	 */
	private static String imsi() {
		return SharedUtil.getIMSI(app());
	}

	/**
	 * Only a screen built after this call starts from these counts, which is why tests call it
	 * before openSettings.
	 */
	private static void keepCounts(Wifi_Close_Info info) {
		PrefData.getInstance().saveFreeClose(app(), info, "sharewifi" + imsi());
	}

	/** The month's two free uses spent, the next free window opening tomorrow, none bought. */
	private static Wifi_Close_Info noFreeUsesUntilTomorrow() {
		Wifi_Close_Info info = new Wifi_Close_Info();
		info.wififreenum = 2;
		// 86400000 ms is one day, so the next free window opens 24 hours from now.
		info.monthfree_nextstartime = System.currentTimeMillis() + 86400000L;
		return info;
	}

	private static String shareCount(SettingApActivity settings) {
		return ((TextView) settings.findViewById(R.id.setting_sharenum_text)).getText().toString();
	}

	/**
	 * Ticks the flow box to show the input, types the limit in megabytes and confirms it; "50"
	 * ends up as 50 in SharedUtil.getShareFlow.
	 */
	private static void setShareFlow(SettingApActivity settings, String megabytes) {
		settings.findViewById(R.id.setting_check_flow).performClick();
		((EditText) settings.findViewById(R.id.setting_flow_edit)).setText(megabytes);
		settings.findViewById(R.id.setting_flow_btn).performClick();
	}

	@Test
	public void freeUseSetsTheFlowLimitAndTheTimedCloseAndSyncsTheCount() throws Exception {
		SettingApActivity settings = openSettings();
		idle();
		// With no stored counts the label shows two uses left; wififreenum counts free uses spent,
		// so 0 spent gives 2 and, below, 1 spent gives 1.
		assertEquals("剩余2次", shareCount(settings));
		setShareFlow(settings, "50");
		assertEquals(50, SharedUtil.getShareFlow(app()));
		assertEquals("剩余1次", shareCount(settings));
		// The sync to Edit.ashx runs in the background, so the test waits for the record stored
		// under the IMSI and atype 1.
		waitFor(() -> StubServers.counts.containsKey(imsi() + "|1")
				&& StubServers.counts.get(imsi() + "|1").getInt("wififreenum") == 1);

		settings.findViewById(R.id.setting_check_time).performClick();
		TimePicker picker = (TimePicker) settings.findViewById(R.id.setting_time_picker);
		Calendar at = Calendar.getInstance();
		// The picker holds only hour and minute, so the seconds of this time are lost when it is
		// set.
		at.add(Calendar.HOUR_OF_DAY, 2);
		picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(at.get(Calendar.MINUTE));
		settings.findViewById(R.id.setting_time_btn).performClick();
		long closeAt = SharedUtil.getTimingClose(app());
		// The tolerance of 61000 ms covers those lost seconds and milliseconds, at most one
		// minute.
		assertTrue(Math.abs(closeAt - at.getTimeInMillis()) < 61000);
		assertEquals("com.lantalix.fd.timer_start_wifiap", shadowOf(app()).getNextStartedService().getAction());

		settings.findViewById(R.id.setting_check_notifi).performClick();
		assertTrue(SharedUtil.isShowWifiAp(app()));
	}

	@Test
	public void boughtUsesCountDownAndTheMonthlyFreeUsesComeBack() throws Exception {
		// Both free uses are spent, the next window opens tomorrow and ends in 40 days, and one
		// bought use is left.
		Wifi_Close_Info info = new Wifi_Close_Info();
		info.wififreenum = 2;
		info.monthfree_nextstartime = System.currentTimeMillis() + 86400000L;
		info.monthfree_nextendtime = System.currentTimeMillis() + 40 * 86400000L;
		info.wifibuynum = 1;
		keepCounts(info);
		SettingApActivity settings = openSettings();
		idle();
		// With no free use left, the bought one is spent: wifibuynum falls from 1 to 0 and the
		// label shows 0.
		setShareFlow(settings, "20");
		assertEquals(20, SharedUtil.getShareFlow(app()));
		assertEquals("剩余0次", shareCount(settings));
		assertEquals(0, PrefData.getInstance().readFreeClose(app(), "sharewifi" + imsi()).wifibuynum);
		waitFor(() -> StubServers.counts.containsKey(imsi() + "|1"));

		// Moving the window start to yesterday opens the next free window. The stored limit and
		// the server records are then cleared, so the next confirm is counted from the local
		// counts alone.
		info.monthfree_nextstartime = System.currentTimeMillis() - 86400000L;
		info.wifibuynum = 0;
		keepCounts(info);
		SharedUtil.setShareFlow(app(), 0);
		StubServers.counts.clear();
		settings = openSettings();
		idle();
		setShareFlow(settings, "30");
		assertEquals(30, SharedUtil.getShareFlow(app()));
		// The free counter starts again, and this one use leaves wififreenum at 1.
		assertEquals(1, PrefData.getInstance().readFreeClose(app(), "sharewifi" + imsi()).wififreenum);
	}

	@Test
	public void noUsesLeftAsksTheChargingStateFirst() throws Exception {
		// With no use left, ticking the flow box opens WifiConfirmDialog and leaves the input
		// layout GONE.
		keepCounts(noFreeUsesUntilTomorrow());
		SettingApActivity settings = openSettings();
		settings.findViewById(R.id.setting_check_flow).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WifiConfirmDialog);
		assertEquals(View.GONE, settings.findViewById(R.id.setting_flow_layout).getVisibility());

		// An empty answer from /servlet/recv makes ctrlSdk return -1. A null state makes the stub
		// close the connection unanswered, which makes it return 1.
		StubServers.setPayState("");
		assertEquals(-1, HttpDownUtil.ctrlSdk(app()));
		StubServers.setPayState(null);
		assertEquals(1, HttpDownUtil.ctrlSdk(app()));
	}

	@Test
	public void theMonthlyFreeWindowSurvivesTheServerSync() throws Exception {
		SettingApActivity settings = openSettings();
		// Two uses on a fresh install: setting 50, unticking, then setting 60 spends both, so the
		// label shows 0 and the server record holds wififreenum 2.
		setShareFlow(settings, "50");
		settings.findViewById(R.id.setting_check_flow).performClick();
		setShareFlow(settings, "60");
		assertEquals("剩余0次", shareCount(settings));
		waitFor(() -> StubServers.counts.containsKey(imsi() + "|1")
				&& StubServers.counts.get(imsi() + "|1").getInt("wififreenum") == 2);

		// The local counts are replaced by a fresh Wifi_Close_Info. The label only returns to 0,
		// and the preference to 2, if the screen reads the server record back.
		keepCounts(new Wifi_Close_Info());
		SharedUtil.setShareFlow(app(), 0);
		final SettingApActivity again = openSettings();
		waitFor(() -> "剩余0次".equals(shareCount(again)));
		again.findViewById(R.id.setting_check_flow).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WifiConfirmDialog);
		assertEquals(View.GONE, again.findViewById(R.id.setting_flow_layout).getVisibility());
		assertEquals(2, PrefData.getInstance().readFreeClose(app(), "sharewifi" + imsi()).wififreenum);
	}

	@Test
	public void openingTheScreenRestoresARunningLimitAndTimedCloseWithoutActing() throws Exception {
		keepCounts(noFreeUsesUntilTomorrow());
		// Counts with no uses left are stored under both the "sharewifi" and the "closeauto" keys.
		// A 60 MB limit and a close two hours ahead are already running.
		PrefData.getInstance().saveFreeClose(app(), noFreeUsesUntilTomorrow(), "closeauto" + imsi());
		long closeAt = System.currentTimeMillis() + 7200000L;
		SharedUtil.setShareFlow(app(), 60);
		SharedUtil.setTimingClose(app(), closeAt);
		SettingApActivity settings = openSettings();
		// Gives background work started by the screen time before idle and the checks. A dialog
		// shown then would mean the screen tried to spend a use again.
		Thread.sleep(500);
		idle();
		assertTrue(((CheckBox) settings.findViewById(R.id.setting_check_flow)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.setting_check_time)).isChecked());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(60, SharedUtil.getShareFlow(app()));
		assertEquals(closeAt, SharedUtil.getTimingClose(app()));
	}

	@Test
	public void purchaseIsRefusedUnpaidThenRecordedAndCountedWhenPaid() throws Exception {
		SettingApActivity settings = openSettings();
		settings.findViewById(R.id.setting_wifi_go).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wifi_go).performClick();
		// Robolectric only records activity starts, so the test builds ChoseFlowActivity itself
		// from the captured intent.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		ChoseFlowActivity chose = Robolectric.buildActivity(ChoseFlowActivity.class, request.intent).setup().get();
		idle();
		assertEquals("2", ((TextView) chose.findViewById(R.id.chose_money)).getText().toString());

		// The Billing stub refuses every order until setTestPaid(true). The first tap therefore
		// shows failure code 1, keeps the screen open and records nothing at Recharge.
		chose.findViewById(R.id.chose_click).performClick();
		idle();
		assertEquals("失败状态码： 1", ShadowToast.getTextOfLatestToast());
		assertFalse(chose.isFinishing());
		assertTrue(StubServers.purchases.isEmpty());

		Billing.setTestPaid(true);
		chose.findViewById(R.id.chose_click).performClick();
		waitFor(() -> chose.isFinishing());
		assertEquals(2, StubServers.purchases.get(0).getInt("amount"));
		ShadowActivity result = shadowOf(chose);
		assertEquals(1001, result.getResultCode());
		// The result is handed back by hand. The label goes from the fresh install's 2 to 82, and
		// a success dialog whose wifi_flow button opens FlowActionActivity follows.
		shadowOf(settings).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
		assertEquals("剩余82次", shareCount(settings));
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("购买成功！", ((TextView) again.findViewById(R.id.text_promat)).getText().toString());
		again.findViewById(R.id.wifi_flow).performClick();
		assertEquals(FlowActionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void freeOptionIsHiddenUntilTheMonthAfterItsUse() {
		// While isonce_flow is set and buydate_end_flow lies 40 days ahead, the spinner offers two
		// choices. Once the end date has passed, it offers three and the flag is cleared.
		SharedUtil.putSharePreBoolean(app(), "buyzero", "isonce_flow", true);
		SharedUtil.putSharePreLong(app(), "buyzero", "buydate_end_flow", System.currentTimeMillis() + 40 * 86400000L);
		ChoseFlowActivity chose = Robolectric.buildActivity(ChoseFlowActivity.class).setup().get();
		assertEquals(2, ((Spinner) chose.findViewById(R.id.chose_spin)).getAdapter().getCount());

		SharedUtil.putSharePreLong(app(), "buyzero", "buydate_end_flow", System.currentTimeMillis() - 86400000L);
		chose = Robolectric.buildActivity(ChoseFlowActivity.class).setup().get();
		assertEquals(3, ((Spinner) chose.findViewById(R.id.chose_spin)).getAdapter().getCount());
		assertFalse(SharedUtil.getSharePreBoolean(app(), "buyzero", "isonce_flow"));
	}

	@Test
	public void flowPackageOfThisSimIsListedAndRedeemed() throws Exception {
		Flow_Info bought = new Flow_Info();
		bought.dateandtime = SharedUtil.getDataAndTime();
		bought.amount = 1;
		// Recharge adds a package with state "1", ending 30 days ahead, under the imei sent.
		// Reading it back under the IMSI shows the app sends the IMSI there.
		assertEquals(1, HttpDownUtil.HttpFlowClient(bought, app()));
		JSONObject pack = StubServers.packagesOf(imsi()).get(0);

		FlowActionActivity activity = Robolectric.buildActivity(FlowActionActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.change_proft);
		waitFor(() -> list.getAdapter() != null);
		// The ListView has no child rows until populateItems lays them out, so getChildAt(0) would
		// be null without it.
		shadowOf(list).populateItems();
		// edatetime has the form yyyy-MM-dd HH:mm:ss, so the date part splits into year, month and
		// day, and the label keeps the zero-padded month and day.
		String[] day = pack.getString("edatetime").split(" ")[0].split("-");
		View row = list.getChildAt(0);
		assertEquals("有效日期截止到" + day[1] + "月" + day[2] + "日", ((TextView) row.findViewById(R.id.chang_tv)).getText().toString());

		row.findViewById(R.id.chang_bt_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.notify_img).performClick();
		// The notify_img tap changes the package in the background. The rows are laid out again on
		// each check, until the first button shows changing_bt.
		waitFor(() -> {
			shadowOf(list).populateItems();
			ImageView button = (ImageView) list.getChildAt(0).findViewById(R.id.chang_bt_img);
			return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.changing_bt;
		});
		// Only UpdateJby writes a package's state, so "2" shows the app reported the new state to
		// the server.
		assertEquals("2", pack.getString("state"));
	}
}
