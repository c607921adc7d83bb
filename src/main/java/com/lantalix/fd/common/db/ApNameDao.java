/*
 * Singleton data access for rows of ap_name_table, read from the prebuilt database that
 * BaseExternalDB copies and opens. Lookups go through the base class query and delete, and this
 * class closes each cursor it gets back. Column names come from the nested ApNameTable.
 */
package com.lantalix.fd.common.db;

import android.content.Context;
import android.database.Cursor;

import com.tencent.mm.sdk.platformtools.PhoneUtil;
import com.lantalix.fd.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ApNameDao extends BaseExternalDB {
	private static final String TAG = ApNameDao.class.getSimpleName();
	private static ApNameDao instance = null;

	/**
	 * Creates the object on the first call and returns that same object on later calls, so only
	 * the Context from the first call is kept by the base class.
	 */
	public static ApNameDao getInstance(Context context) {
		if (instance == null)
			instance = new ApNameDao(context);
		return instance;
	}

	private ApNameDao(Context context) {
		super(context);
	}

	public void itemInsert(PhoneUtil.MacInfo mac) {
	}

	/**
	 * 判断是否存在
	 */
	private boolean isExist(PhoneUtil.MacInfo mac) {
		LogUtils.LOGI(TAG, "==isExistMac==");
		return false;
	}

	/**
	 * 删除一项
	 */
	public void deteleItem(String id) {
		LogUtils.LOGI(TAG, "==deteleItem==");
		// The base delete returns -2 when the database could not be opened; that result is
		// discarded here.
		delete(ApNameTable.TABLE_NAME, ApNameTable.ID + " = ?", new String[] { id });
	}

	public List<PhoneUtil.MacInfo> queryAll() {
		LogUtils.LOGI(TAG, "==queryAll==");
		Cursor c = query(ApNameTable.TABLE_NAME, null, null, null, null, null, null, null);
		List<PhoneUtil.MacInfo> mlist = new ArrayList<PhoneUtil.MacInfo>();
		while (c != null && c.moveToNext()) {
		}
		if (c != null) {
			LogUtils.LOGE(TAG, "==queryAll==count===" + c.getCount());
			c.close();
		}
		return mlist;
	}

	public String queryByID(String id) {
		String apname = null;
		LogUtils.LOGI(TAG, "==queryAll==");
		// The id is passed as a bound argument for the placeholder rather than spliced into the
		// SQL text.
		Cursor c = query(ApNameTable.TABLE_NAME, null, ApNameTable.ID + " = ? ", new String[] { (id) }, null, null, null, null);
		if (c != null) {
			// If several rows share the id, the last one read wins. With no match, or a null
			// cursor because the database is unavailable, the method returns null.
			while (c.moveToNext()) {
				apname = c.getString(c.getColumnIndex(ApNameTable.AP_NAME));
			}
			if (c != null) {
				// The base query leaves the database open for the cursor, so closing the cursor
				// here is the only cleanup after a read.
				c.close();
			}
		}
		return apname;
	}

	private PhoneUtil.MacInfo ergodicQuery(Cursor c) {
		return null;
	}

	/**
	 * These names must match the columns of ap_name_table inside the asset database, because
	 * nothing here creates the table.
	 */
	class ApNameTable {
		public static final String TABLE_NAME = "ap_name_table";
		public static final String ID = "id";
		public static final String AP_NAME = "ap_name";
		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
	}
}
