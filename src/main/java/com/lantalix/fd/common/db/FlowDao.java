/*
 * Singleton data access that maps FlowInfo objects to rows of the flow_statistics table through
 * the inherited insert. itemInsert writes one row from a FlowInfo. ergodicQuery rebuilds a
 * FlowInfo from the cursor's current row, using the same column names from FlowTable.
 */
package com.lantalix.fd.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lantalix.fd.infos.FlowInfo;

public class FlowDao extends BaseDBDao {
	private static FlowDao instance = null;

	/**
	 * Lazily creates one shared object on the first call; later calls return that object and
	 * ignore their Context.
	 */
	public static FlowDao getInstance(Context context) {
		if (instance == null)
			instance = new FlowDao(context);
		return instance;
	}

	private FlowDao(Context context) {
		super(context);
	}

	/**
	 * The id column is left out of the values, so this method does not choose it. The exp columns
	 * are not written either.
	 */
	public void itemInsert(FlowInfo info) {
		ContentValues values = new ContentValues();
		values.put(FlowTable.STARTFLOW, info.getStartFlow());
		values.put(FlowTable.FLOW, info.getFlow());
		values.put(FlowTable.MAXFLOW, info.getMaxFlow());
		values.put(FlowTable.RXFLOW, info.getRx_bytes());
		values.put(FlowTable.TXFLOW, info.getTx_bytes());
		values.put(FlowTable.STARTTIME, info.getStartime());
		values.put(FlowTable.ENDTIME, info.getEndtime());
		values.put(FlowTable.IDENTIFIER, info.getIdentifier());
		insert(FlowTable.TABLE_NAME, null, values);
	}

	/**
	 * The caller must already have moved the cursor onto a row. If a column is missing,
	 * getColumnIndex gives -1 and the getter that follows fails. Byte counts are read as floats
	 * and times as longs, mirroring the types written in itemInsert.
	 */
	private FlowInfo ergodicQuery(Cursor c) {
		FlowInfo info = new FlowInfo();
		info.setId(c.getInt(c.getColumnIndex(FlowTable.ID)));
		info.setStartFlow(c.getFloat(c.getColumnIndex(FlowTable.STARTFLOW)));
		info.setFlow(c.getFloat(c.getColumnIndex(FlowTable.FLOW)));
		info.setMaxFlow(c.getFloat(c.getColumnIndex(FlowTable.MAXFLOW)));
		info.setRx_bytes(c.getFloat(c.getColumnIndex(FlowTable.RXFLOW)));
		info.setTx_bytes(c.getFloat(c.getColumnIndex(FlowTable.TXFLOW)));
		info.setStartime(c.getLong(c.getColumnIndex(FlowTable.STARTTIME)));
		info.setEndtime(c.getLong(c.getColumnIndex(FlowTable.ENDTIME)));
		info.setIdentifier(c.getString(c.getColumnIndex(FlowTable.IDENTIFIER)));
		return info;
	}

	/**
	 * The exp1 to exp3 names are declared here, but this class neither writes nor reads them.
	 */
	class FlowTable {
		public static final String TABLE_NAME = "flow_statistics";
		public static final String ID = "id";
		public static final String STARTFLOW = "start_flow";
		public static final String FLOW = "flow";
		public static final String MAXFLOW = "max_flow";
		public static final String RXFLOW = "rx_flow";
		public static final String TXFLOW = "tx_flow";
		public static final String STARTTIME = "starttime";
		public static final String ENDTIME = "endtime";
		public static final String IDENTIFIER = "identifier";
		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
	}
}
