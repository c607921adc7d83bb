/*
 * Owns the SQLite file that the flow and device DAOs share. Subclasses such as MacDeviceDao call
 * the protected insert, update and query helpers, which open the database when needed, and the
 * first such call creates both tables through onCreate. Table and column names come from the DAOs'
 * nested table classes, so renaming a constant there also changes the schema.
 */
package com.lantalix.fd.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: the flow records and the devices seen on the hotspot.
 */
public class BaseDBDao extends SQLiteOpenHelper {
	private static final String DB_NAME = "wifishare.db";
	private static final int DB_VERSION = 1;

	protected BaseDBDao(Context context) {
		// Keeps the application context rather than the caller's, so a DAO held in a static field
		// does not keep a screen alive.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + FlowDao.FlowTable.TABLE_NAME + " (" + FlowDao.FlowTable.ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FlowDao.FlowTable.STARTFLOW + " REAL, "
				+ FlowDao.FlowTable.FLOW + " REAL, " + FlowDao.FlowTable.MAXFLOW + " REAL, "
				+ FlowDao.FlowTable.RXFLOW + " REAL, " + FlowDao.FlowTable.TXFLOW + " REAL, "
				+ FlowDao.FlowTable.STARTTIME + " INTEGER, " + FlowDao.FlowTable.ENDTIME + " INTEGER, "
				+ FlowDao.FlowTable.IDENTIFIER + " TEXT, " + FlowDao.FlowTable.EXP1 + " TEXT, "
				+ FlowDao.FlowTable.EXP2 + " TEXT, " + FlowDao.FlowTable.EXP3 + " TEXT)");
		// The mac column is UNIQUE, so each device has at most one row, and a second insert with
		// the same MAC fails. MacDeviceDao.save updates before it inserts for that reason.
		// is_match starts at 0 when a row does not set it.
		db.execSQL("CREATE TABLE " + MacDeviceDao.DeviceTable.TABLE_NAME + " (" + MacDeviceDao.DeviceTable.ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MacDeviceDao.DeviceTable.MAC + " TEXT UNIQUE, "
				+ MacDeviceDao.DeviceTable.VENDOR + " TEXT, " + MacDeviceDao.DeviceTable.BRAND + " TEXT, "
				+ MacDeviceDao.DeviceTable.TYPE + " TEXT, " + MacDeviceDao.DeviceTable.REMARK + " TEXT, "
				+ MacDeviceDao.DeviceTable.ISMATCH + " INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when SQLite rejects the row, for example on a duplicate
		// MAC.
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}

	protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns how many rows matched the where clause. MacDeviceDao.save treats 0 as "no row
		// yet".
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	/**
	 * The caller closes the returned cursor.
	 */
	protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		// Passes no grouping or having. A null columns array selects every column.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}
}
