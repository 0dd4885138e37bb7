/*
 * Defines the third_login table, which holds login fields for each integer uid. There are two
 * parallel sets of fields: a QQ-prefixed set, and an unprefixed set made of key, token, expire,
 * nickname and open_id. Both sit alongside the _id and timestamp columns. ThirdLoginDao writes and
 * reads every one of these columns by the constants declared here.
 */
package com.bravanor.kazhu.db.columns;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginColumn extends DatabaseColumns {
	
	public static final String TABLE_NAME = "third_login";
	
	public static final String UID = "uid";
	
	//QQ
	public static final String QQKEY = "qqkey";
	
	public static final String QQTOKEN = "qqtoken";
	
	public static final String QQEXPIRE = "qqexpire";
	
	public static final String QQNICKNAME = "qqnickname";
	
	public static final String QQOPEN_ID = "qqopen_id";
	
	public static final String KEY = "key";
	
	public static final String TOKEN = "token";
	
	public static final String EXPIRE = "expire";
	
	public static final String NICKNAME = "nickname";
	
	public static final String OPEN_ID = "open_id";
	
	private static final Map<String, String> mColumnsMap = new HashMap<String, String>();
	static {
		// UID is the only integer column besides _id, and ThirdLoginDao matches rows on it as an
		// int. Both expire fields are text and store the strings passed in unchanged.
		mColumnsMap.put("_id", "integer primary key autoincrement not null");
		mColumnsMap.put(UID, "integer");
		mColumnsMap.put(QQKEY, "text");
		mColumnsMap.put(QQNICKNAME, "text");
		mColumnsMap.put(QQTOKEN, "text");
		mColumnsMap.put(QQOPEN_ID, "text");
		mColumnsMap.put(QQEXPIRE, "text");
		mColumnsMap.put(KEY, "text");
		mColumnsMap.put(NICKNAME, "text");
		mColumnsMap.put(TOKEN, "text");
		mColumnsMap.put(OPEN_ID, "text");
		mColumnsMap.put(EXPIRE, "text");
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
