/*
 * Defines the search history table, which has a single text column, KEY, and no _id column.
 */
package com.bravanor.kazhu.db.columns;

import java.util.HashMap;
import java.util.Map;

public class SearchHistoryColumn extends DatabaseColumns {
	
	public static final String TABLE_NAME = "searchhistory111";
	
	public static final String KEY = "key";
	
	private static final Map<String, String> mColumnsMap = new HashMap<String, String>();
	static {
		// Because KEY is the only declared column, SearchHistoryDao reads it by position 0 rather
		// than by name.
		mColumnsMap.put(KEY, "text");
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
