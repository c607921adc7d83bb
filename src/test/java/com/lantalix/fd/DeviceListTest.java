/*
 * Tests the device list screen and the vendor database behind it. A row built from one device
 * expands into detail and remark dialogs, and a saved remark replaces the vendor as the row name
 * and is stored under the MAC. Vendor lookup matches on the MAC prefix. The vendor database file
 * in the app's files directory keeps working after writes from two DAOs and after an outdated copy
 * is found.
 */
package com.lantalix.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalix.fd.common.db.ApNameDao;
import com.lantalix.fd.common.db.MacDeviceDao;
import com.lantalix.fd.common.db.MacExternalDao;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.ui.activity.DeviceListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

public class DeviceListTest extends AppTest {

	@Test
	public void rowExpandsToDetailAndRemarkWhichBecomesTheName() {
		DeviceInfo info = new DeviceInfo();
		info.setMacAddr(PEER_MAC);
		info.setIpAddr(PEER_IP);
		info.setVendor("Apple, Inc.");
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		list.add(info);
		Intent intent = new Intent(app(), DeviceListActivity.class).putExtra("deviceList", list);
		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.device_listview);
		// The shadow ListView gets no layout pass, so populateItems is needed to create the child
		// rows. It is called again after the remark so the row is rebuilt from the adapter.
		shadowOf(listView).populateItems();
		View row = listView.getChildAt(0);
		assertEquals("Apple, Inc.", ((TextView) row.findViewById(R.id.device_name_text)).getText().toString());

		row.findViewById(R.id.arrow_image).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.device_operate_layout).getVisibility());
		row.findViewById(R.id.device_detail_btn).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals(PEER_MAC, ((TextView) detail.findViewById(R.id.device_mac_text)).getText().toString());
		assertEquals(PEER_IP, ((TextView) detail.findViewById(R.id.device_ip_text)).getText().toString());
		assertEquals("Apple, Inc.", ((TextView) detail.findViewById(R.id.device_manufacturer_text)).getText().toString());

		row.findViewById(R.id.device_remark_btn).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.device_remark_edit)).setText(" 客厅电视 ");
		remark.findViewById(R.id.device_remark_ok).performClick();
		shadowOf(listView).populateItems();
		assertEquals("客厅电视", ((TextView) listView.getChildAt(0).findViewById(R.id.device_name_text)).getText().toString());
		assertEquals("客厅电视", MacDeviceDao.getInstance(app()).queryItem(PEER_MAC).getRemark());
	}

	@Test
	public void vendorIsFoundByTheMacPrefixOnly() {
		// The same first three octets with any suffix find the bundled vendor and its device type.
		DeviceInfo known = MacExternalDao.getInstance(app()).queryItem("8C:BE:BE:12:34:56");
		assertEquals("Xiaomi Communications Co Ltd", known.getVendor());
		assertEquals("phone", known.getDevicety());
		// A prefix missing from the table gives null, not an empty record.
		assertNull(MacExternalDao.getInstance(app()).queryItem("02:00:00:12:34:56"));
	}

	@Test
	public void vendorDatabaseKeepsWorkingAfterAWrite() {
		DeviceInfo own = new DeviceInfo();
		// A dash-separated prefix inserted here must be found by a colon-separated MAC, so insert
		// and lookup must agree on the prefix form.
		own.setMacAddr("02-00-00");
		own.setVendor("Own Vendor");
		MacExternalDao.getInstance(app()).itemInsert(own);
		assertEquals("Own Vendor", MacExternalDao.getInstance(app()).queryItem("02:00:00:12:34:56").getVendor());

		// The vendor and hotspot-name tables share this file. A row written over a separate
		// connection must still be removed by the DAO delete, so the DAO must not hold a stale
		// view of the file.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(app().getFilesDir(), "vendor_mac.db"), null);
		db.execSQL("INSERT INTO ap_name_table (id, ap_name) VALUES (7, 'AndroidAP')");
		db.close();
		ApNameDao.getInstance(app()).deteleItem("7");
		db = SQLiteDatabase.openOrCreateDatabase(new File(app().getFilesDir(), "vendor_mac.db"), null);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "ap_name_table"));
		db.close();
	}

	@Test
	public void vendorDatabaseBelowItsVersionIsCopiedAgainFromAssets() {
		File file = new File(app().getFilesDir(), "vendor_mac.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// A file holding only an empty vendor table plays an old copy. The lookup can succeed only
		// if that file is replaced from the assets.
		old.execSQL("CREATE TABLE mac_to_vendor (id INTEGER, mac TEXT, brand TEXT, vendor TEXT, type TEXT)");
		old.close();
		assertEquals("Apple, Inc.", MacExternalDao.getInstance(app()).queryItem(PEER_MAC).getVendor());
	}
}
