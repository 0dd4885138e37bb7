/*
 * Defines the newgroups table, which pairs a uid with a groupid and grouptype. The column names
 * and their SQL type clauses are handed to DatabaseColumns through getTableName and getTableMap.
 */
package com.bravanor.kazhu.db.columns;

import java.util.HashMap;
import java.util.Map;

public class NewGroupColumn extends DatabaseColumns {
	
	public static final String TABLE_NAME = "newgroups";
	
	public static final String UID = "uid";
	
	public static final String GROUPID = "groupid";
	
	public static final String GROUPTYPE = "grouptype";
	
	private static final Map<String, String> mColumnsMap = new HashMap<String, String>();
	static {
		// Nothing here makes the uid and groupid pair unique; NewGroupDao checks for an existing
		// pair itself before inserting.
		mColumnsMap.put("_id", "integer primary key autoincrement not null");
		mColumnsMap.put(UID, "text");
		mColumnsMap.put(GROUPID, "text");
		mColumnsMap.put(GROUPTYPE, "text");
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
