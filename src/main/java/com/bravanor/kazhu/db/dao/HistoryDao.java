/*
 * Caches content under a string key in the history table. updateHistory first calls isExist, then
 * updates every row with that key or inserts a new one. It sets date_modify on each write and
 * date_add only on insert. getHistory reads a row back into a History object. Rows can be deleted
 * either by key or by _id.
 */
package com.bravanor.kazhu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravanor.kazhu.db.columns.HistoryColumn;
import com.bravanor.kazhu.db.entity.History;
import com.bravanor.kazhu.util.L;

public class HistoryDao extends BaseDao{
	
	/**
	 * 没有数据插入，有的数据更新
	 * 
	 * @param key
	 * @param content
	 * @param expire
	 * @return
	 */
	public static boolean updateHistory(String key, String content, long expire) {
		boolean result = true;
		// The same millisecond time is used for date_modify and, for a new row, date_add.
		long time = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put(HistoryColumn.KEY, key);
		cv.put(HistoryColumn.CONTENT, content);
		// expire is stored exactly as passed in; nothing in this class reads it back or compares
		// it with the current time.
		cv.put(HistoryColumn.EXPIRE, expire);
		cv.put("date_modify", time);

		if (isExist(key)) {
			int ret = getWritableDatabase().update(HistoryColumn.TABLE_NAME, cv, HistoryColumn.KEY + "=?",
					new String[] { String.valueOf(key) });
			// True when at least one row with this key was changed. On insert, a positive new row
			// id counts as success, since insert returns -1 on failure.
			result = ret > 0;
		} else {
			cv.put("date_add", time);
			long ret = getWritableDatabase().insert(HistoryColumn.TABLE_NAME, null, cv);
			result = ret > 0;
		}
		return result;
	}

	public static int deleteHistory(String key) {
		int delCount = getReadableDatabase().delete(HistoryColumn.TABLE_NAME,
				HistoryColumn.KEY + "=?", new String[] { String.valueOf(key) });
		return delCount;
	}
	
	/**
	 * Deletes by primary key rather than by the key column, so it removes at most one row and
	 * returns 0 or 1.
	 */
	public static int deleteHistory(long id) {
		int delCount = getReadableDatabase().delete(HistoryColumn.TABLE_NAME,
				"_id=?", new String[] { String.valueOf(id) });
		return delCount;
	}
	
	/**
	 * 判断key的记录是否已经存在
	 * @param key
	 * @return
	 */
	private static boolean isExist(String key) {
		boolean result = false;
		String sql = "select * from " + HistoryColumn.TABLE_NAME + " where " + HistoryColumn.KEY + "=?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(key) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Logs the content of every row that shares this key before reporting that the key
				// exists.
				L.e("content:" + cursor.getString(cursor.getColumnIndex(HistoryColumn.CONTENT)));
				result = true;
			}
			cursor.close();
			return result;
		}
		return false;
	}
	
	public static History getHistory(String key) {
		History history = null;
		String sql = "select * from " + HistoryColumn.TABLE_NAME + " where " + HistoryColumn.KEY + "=?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(key) });
		if (cursor != null) {
			// Each row found replaces history, so the last matching row wins. The result is null
			// when the key is absent. The expire column is not copied into the History object.
			while (cursor.moveToNext()) {
				history = new History();
				history.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				history.setContent(cursor.getString(cursor.getColumnIndex(HistoryColumn.CONTENT)));
				history.setCreateTime(cursor.getLong(cursor.getColumnIndex("date_add")));
				history.setModifyTime(cursor.getLong(cursor.getColumnIndex("date_modify")));
				history.setKey(cursor.getString(cursor.getColumnIndex(HistoryColumn.KEY)));
			}
			cursor.close();
		}
		return history;
	}
}
