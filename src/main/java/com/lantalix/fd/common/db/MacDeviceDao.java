/*
 * Keeps one row per MAC in the mac_device table. queryItem reads a row back into a DeviceInfo.
 * Both write paths go through save, which updates the row of that MAC and inserts a row only when
 * none matched. getInstance hands out one shared instance.
 */
package com.lantalix.fd.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lantalix.fd.infos.DeviceInfo;

/**
 * Devices seen on the hotspot, stored by full MAC with their vendor and the user's remark.
 */
public class MacDeviceDao extends BaseDBDao {
	private static MacDeviceDao instance = null;

	public static MacDeviceDao getInstance(Context context) {
		if (instance == null)
			instance = new MacDeviceDao(context);
		return instance;
	}

	private MacDeviceDao(Context context) {
		super(context);
	}

	/**
	 * The stored device of that MAC, or null.
	 */
	public DeviceInfo queryItem(String mac) {
		DeviceInfo item = null;
		// A null column list returns every column, and the UNIQUE mac allows at most one matching
		// row. With no match, moveToFirst is false and null is returned.
		Cursor c = query(DeviceTable.TABLE_NAME, null, DeviceTable.MAC + " = ?", new String[] { mac }, null);
		if (c.moveToFirst()) {
			item = new DeviceInfo();
			item.setId(c.getInt(c.getColumnIndex(DeviceTable.ID)));
			item.setMacAddr(c.getString(c.getColumnIndex(DeviceTable.MAC)));
			item.setVendor(c.getString(c.getColumnIndex(DeviceTable.VENDOR)));
			item.setBrand(c.getString(c.getColumnIndex(DeviceTable.BRAND)));
			item.setDevicety(c.getString(c.getColumnIndex(DeviceTable.TYPE)));
			item.setRemark(c.getString(c.getColumnIndex(DeviceTable.REMARK)));
			item.setIsMatch(c.getInt(c.getColumnIndex(DeviceTable.ISMATCH)));
		}
		// The cursor is closed here on both paths, since the caller only receives the DeviceInfo.
		c.close();
		return item;
	}

	/**
	 * Inserts the device, or updates the row of its MAC.
	 */
	public void itemInsert(DeviceInfo info) {
		ContentValues values = new ContentValues();
		values.put(DeviceTable.VENDOR, info.getVendor());
		values.put(DeviceTable.BRAND, info.getBrand());
		values.put(DeviceTable.TYPE, info.getDevicety());
		values.put(DeviceTable.REMARK, info.getRemark());
		values.put(DeviceTable.ISMATCH, info.getIsMatch());
		// The MAC is not in values yet. save uses it as the match key and adds it only when it has
		// to insert.
		save(info.getMacAddr(), values);
	}

	public void addRemark(String mac, String remark) {
		ContentValues values = new ContentValues();
		values.put(DeviceTable.REMARK, remark);
		// On an existing row only the remark changes. For an unseen MAC the new row holds just mac
		// and remark, with is_match at its default of 0.
		save(mac, values);
	}

	/**
	 * Synchronized so that two writers on this instance cannot both see zero updated rows and both
	 * insert, which would make the second insert hit the UNIQUE mac. When inserting, values also
	 * gains the mac column.
	 */
	private synchronized void save(String mac, ContentValues values) {
		if (update(DeviceTable.TABLE_NAME, values, DeviceTable.MAC + " = ?", new String[] { mac }) == 0) {
			values.put(DeviceTable.MAC, mac);
			insert(DeviceTable.TABLE_NAME, null, values);
		}
	}

	/**
	 * These names are used both here and by BaseDBDao.onCreate to build the table.
	 */
	class DeviceTable {
		public static final String TABLE_NAME = "mac_device";
		public static final String ID = "id";
		public static final String MAC = "mac";
		public static final String VENDOR = "vendor";
		public static final String BRAND = "brand";
		public static final String TYPE = "type";
		public static final String REMARK = "remark";
		public static final String ISMATCH = "is_match";
	}
}
