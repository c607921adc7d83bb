/*
 * Stores and looks up device records keyed by MAC address in the mac_to_vendor table through the
 * query, insert, update and delete helpers inherited from BaseExternalDB. Writes go through
 * itemInsert, which asks isExist whether to update the single matching row or insert a new one;
 * isExist also deletes every row for a MAC that appears more than once, so the write that follows
 * inserts afresh. Reads turn each cursor row into a DeviceInfo through ergodicQuery, either for
 * one MAC prefix (queryItem) or for the whole table (queryAll). One shared instance is handed out
 * by getInstance.
 */
package com.lantalix.fd.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MacExternalDao extends BaseExternalDB {
	private static final String TAG = MacExternalDao.class.getSimpleName();
	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static MacExternalDao instance = null;
	
	/**
	 * Column names used both as selection keys and as ContentValues keys; ergodicQuery reads ID,
	 * MAC, BRAND, VENDOR and TYPE back out.
	 */
	class MacTable{
		public static final String TABLE_NAME = "mac_to_vendor";
		
		public static final String ID = "id";
		public static final String MAC = "mac";
		public static final String BRAND = "brand";
		public static final String VENDOR = "vendor";
		public static final String TYPE = "type";
		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
	}
	
	/**
	 * The context is only used on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static MacExternalDao getInstance(Context context){
		if(instance == null){
			instance = new MacExternalDao(context);
		}
		return instance;
	}
	
	private MacExternalDao(Context context) {
		super(context);
	}
	
	public void itemInsert(DeviceInfo info){
		LogUtils.LOGI(TAG, "==itemInsert==");
		String mac = info.getMacAddr();
		ContentValues values = new ContentValues();
		values.put(MacTable.MAC, mac);
		values.put(MacTable.BRAND, info.getBrand());
		values.put(MacTable.VENDOR, info.getVendor());
		values.put(MacTable.TYPE, info.getDevicety());
		/*采集的值存在与否*/
		if(isExist(mac)){
			// Only MAC, brand, vendor and type are written, so the row's id column is left as it
			// was.
			update(MacTable.TABLE_NAME, values, MacTable.MAC + " = ? ", new String[]{mac});
		}else{
			insert(MacTable.TABLE_NAME, null, values);
		}
	}
	
	/*Exactly one row counts as existing; duplicate rows are deleted*/
	private boolean isExist(String mac){
		boolean isFlag = false;
		LogUtils.LOGI(TAG, "==isExistMac==");
		// Example: 0 matching rows returns false, 1 returns true, 3 deletes all three and returns
		// false.
		Cursor cursor = query(MacTable.TABLE_NAME, null, MacTable.MAC + " = ? ", new String[]{mac}, null, null, null, null);
		if(cursor != null && cursor.getCount() != 0){
			int count = cursor.getCount();
			cursor.close();
			LogUtils.LOGI(TAG, "==isExistMac==count=="+count);
			if(count == 1){
				isFlag = true;
			}else{
				deteleItem(mac);
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return isFlag;
	}
	
	public void deteleItem(String macAddr){
		LogUtils.LOGI(TAG, "==deteleItem==");
		delete(MacTable.TABLE_NAME, MacTable.MAC +" = ?", new String[]{macAddr});
	}
	
	public DeviceInfo queryItem(String macAddr){
		DeviceInfo item = null;
		// Keeps the first eight characters and swaps colons for dashes, e.g. "AA:BB:CC:DD:EE:FF"
		// becomes "AA-BB-CC"; a null argument or one shorter than eight characters throws before
		// any query runs.
		macAddr = macAddr.substring(0, 8).replaceAll(":", "-");
		LogUtils.LOGI(TAG, "==queryItem==mac=="+macAddr);
		Cursor cursor = query(MacTable.TABLE_NAME, null,  MacTable.MAC + " = ? ", new String[]{macAddr}, null, null, null, null);
		if(cursor != null){
			// If several rows match, each overwrites item, so the last row wins; with no match the
			// method returns null.
			while(cursor.moveToNext()){
				item = ergodicQuery(cursor);
			}
			if(cursor != null)
				cursor.close();
		}
		return item;
	}
	
	public List<DeviceInfo> queryAll(){
		LogUtils.LOGI(TAG, "==queryAll==");
		Cursor cursor = query(MacTable.TABLE_NAME, null, null, null, null, null, null, null);
		List<DeviceInfo> macList = new ArrayList<DeviceInfo>();
		// A null cursor yields an empty list rather than null.
		while(cursor != null && cursor.moveToNext()){
			DeviceInfo item = ergodicQuery(cursor);
			macList.add(item);
		}
		if(cursor != null){
			LogUtils.LOGE(TAG, "==queryAll==count==="+cursor.getCount());
			cursor.close();
		}
		return macList;
	}
	
	private DeviceInfo ergodicQuery(Cursor cursor){
		DeviceInfo item = new DeviceInfo();
		item.setId(cursor.getInt(cursor.getColumnIndex(MacTable.ID)));
		item.setMacAddr(cursor.getString(cursor.getColumnIndex(MacTable.MAC)));
		item.setBrand(cursor.getString(cursor.getColumnIndex(MacTable.BRAND)));
		item.setVendor(cursor.getString(cursor.getColumnIndex(MacTable.VENDOR)));
		item.setDevicety(cursor.getString(cursor.getColumnIndex(MacTable.TYPE)));
		return item;
	}
	
}
