/*
 * Defines the history table: the key, content and expire column names used by HistoryDao, plus a
 * map from each column to its SQL type clause, which is exposed to DatabaseColumns through
 * getTableMap.
 */
package com.bravanor.kazhu.db.columns;

import java.util.HashMap;
import java.util.Map;

public class HistoryColumn extends DatabaseColumns {
	
	public static final String TABLE_NAME = "history";
	
	public static final String KEY = "key";
	
	public static final String CONTENT = "content";
	
	public static final String EXPIRE = "expire";
	
	private static final Map<String, String> mColumnsMap = new HashMap<String, String>();
	static {
		mColumnsMap.put("_id", "integer primary key autoincrement not null");
		mColumnsMap.put(KEY, "text");
		mColumnsMap.put(CONTENT, "text");
		// HistoryDao.updateHistory writes the long it receives straight into this column.
		mColumnsMap.put(EXPIRE, "localtime");
		mColumnsMap.put("date_add", "localtime");
		mColumnsMap.put("date_modify", "localtime");
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Map<String, String> getTableMap() {
		return mColumnsMap;
	}
}
