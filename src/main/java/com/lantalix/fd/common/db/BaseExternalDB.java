/*
 * Provides a SQLite database that ships prebuilt as the asset vendor_mac.db. On first use, or when
 * the stored copy reports a version below db_version, it copies the asset byte for byte into the
 * app's files directory and opens the copy. Subclasses call insert, update, delete and query. Each
 * of these reopens the database through reopenDb if an earlier write closed it. Writes close the
 * database when they finish. Queries leave it open and hand back a cursor that the caller must
 * close. When the database cannot be opened, writes return -2 and query returns null.
 */
package com.lantalix.fd.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalix.fd.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseExternalDB {
	private static final String TAG = BaseExternalDB.class.getSimpleName();
	private Context mContext;
	private String db_name = "vendor_mac.db";
	private String db_path = null;
	private String filePath = null;
	private static final int db_version = 1;
	/**
	 * Null when the asset copy failed. reopenDb never retries in that case, so every operation
	 * keeps returning -2 or null.
	 */
	private SQLiteDatabase db = null;
	

	protected BaseExternalDB(Context context) {
		mContext = context;
		db_path = context.getFilesDir().getPath();
		filePath = db_path + File.separator + db_name;
		db = initExternalDb();

	}

	/**
	 * An existing file is opened and its version checked. For example, stored version 0 against
	 * db_version 1 closes the handle, deletes the file and copies the asset again. A missing file
	 * goes straight to the copy step.
	 */
	private SQLiteDatabase initExternalDb() {
		LogUtils.LOGI(TAG, "==initExternalDb==");
		File file = new File(filePath);
		SQLiteDatabase dba = null;
		if (file.exists()) {
			dba = SQLiteDatabase.openOrCreateDatabase(file, null);
			int ver = dba.getVersion();
			// 旧版本的数据库重新从assets复制
			if (db_version > ver) {
				dba.close();
				file.delete();
				dba = writeDb(file);
			}
		} else {
			LogUtils.LOGI(TAG, "==initExternalDb==false");
			dba = writeDb(file);
		}
		return dba;

	}

	/**
	 * Creates the files directory if needed, streams the asset into the target file in 1024-byte
	 * chunks, and then calls initExternalDb again to open the new copy. Any I/O failure yields
	 * null.
	 */
	private SQLiteDatabase writeDb(File file) {
		LogUtils.LOGI(TAG, "==writeDb==");
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		SQLiteDatabase csqlite = null;
		try {
			File path = new File(db_path);
			if (!path.exists()) {
				path.mkdirs();
			}
			inputStream = mContext.getAssets().open(db_name);
			outputStream = new FileOutputStream(file);
			byte[] buff = new byte[1024];
			int len = 0;
			// InputStream.read returns -1 at end of stream, which ends the loop because of the
			// greater-than-zero test.
			while ((len = inputStream.read(buff)) > 0) {
				outputStream.write(buff, 0, len);
			}
			csqlite = initExternalDb();
		} catch (FileNotFoundException e) {
			csqlite = null;
			e.printStackTrace();
		} catch (IOException e) {
			csqlite = null;
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return csqlite;
	}

	protected long insert(String table, String nullColumnHack, ContentValues values) {
		// -2 is kept apart from the -1 that SQLiteDatabase.insert returns on its own failure, so
		// callers can tell a missing database from a rejected row.
		long id = -2;// 数据库 不存在
		reopenDb();
		if (db == null) {
			return id;
		}
		id = db.insert(table, nullColumnHack, values);
		// Closing after each write means the next call of any operation goes through reopenDb and
		// initExternalDb, including the version check.
		db.close();
		return id;
	}

	protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// -2 means no database; otherwise this is the count of rows affected, which is zero or
		// more.
		int ret = -2;
		reopenDb();
		if (db == null) {
			return ret;
		}
		ret = db.update(table, values, whereClause, whereArgs);
		db.close();
		return ret;
	}

	protected int delete(String table, String whereClause, String[] whereArgs) {
		int ret = -2;
		reopenDb();
		if (db == null) {
			return ret;
		}
		ret = db.delete(table, whereClause, whereArgs);
		db.close();
		return ret;
	}

	/**
	 * Unlike the write methods, this does not close the database, because the returned cursor
	 * still reads from it.
	 */
	protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		Cursor c = null;
		reopenDb();
		if (db == null)
			return null;
		c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return c;

	}

	/**
	 * insert, update and delete close the database after writing, so the next call opens it again.
	 */
	private void reopenDb() {
		if (db != null && !db.isOpen()) {
			db = initExternalDb();
		}
	}

	/**
	 * Needed only to release a database left open by query.
	 */
	protected void closeDb() {
		if (db != null)
			db.close();
	}
}
