/*
 * Defines the favorite table: the column-name constants used by FavoriteDao, plus a map from each
 * column to its SQL type clause, which getTableName and getTableMap hand to the DatabaseColumns
 * base.
 */
package com.bravanor.kazhu.db.columns;

import java.util.HashMap;
import java.util.Map;

public class FavoriteColumn extends DatabaseColumns {

	// the name of the favorite table
	public static final String TABLE_NAME = "favorite";
	
	public static final String POST_ID = "post_id";

	public static final String LINK = "link";

	public static final String HTML = "html";
	
	private static final Map<String, String> mColumnsMap = new HashMap<String, String>();
	static {
		// _id, date_add and date_modify have no constants, so FavoriteDao refers to them by these
		// literal names.
		mColumnsMap.put("_id", "integer primary key autoincrement not null");
		mColumnsMap.put(POST_ID, "text");
		mColumnsMap.put(LINK, "text");
		mColumnsMap.put(HTML, "text");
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
