/*
 * Keeps a list of at most ten search keys, with the most recently added shown first. insertHistory
 * removes any existing copy of the key. If ten keys remain, it drops the one at the end of the
 * list, then appends the new key. getSearchHistory reverses the query order so that later rows
 * come first.
 */
package com.bravanor.kazhu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravanor.kazhu.db.columns.SearchHistoryColumn;

import java.util.ArrayList;

public class SearchHistoryDao extends BaseDao{
	
	public static boolean insertHistory(String key){
		ContentValues cv = new ContentValues();
		cv.put(SearchHistoryColumn.KEY, key);
		// Removing the old copy first means a repeated search is re-added as a new row, which
		// moves it to the front of the list.
		if (isExist(key)) {
			delete(key);
		}
		
		// Example: with k1 to k10 stored in query order, the list is [k10 … k1]. get(9) is k1,
		// which is deleted before the new key is inserted, so the count stays at ten.
		if (getSearchHistory().size()<10) {
			getWritableDatabase().insert(SearchHistoryColumn.TABLE_NAME, null, cv);
		}else{
			delete(getSearchHistory().get(9));
			getWritableDatabase().insert(SearchHistoryColumn.TABLE_NAME, null, cv);
		}
		return true;
	}
	
	/**
	 * 判断key的记录是否已经存在
	 * @param key
	 * @return
	 */
	private static boolean isExist(String key) {
		boolean result = false;
		String sql = "select * from " + SearchHistoryColumn.TABLE_NAME + " where " + SearchHistoryColumn.KEY + "=?;";
		Cursor cursor = getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(key) });
		if (cursor != null) {
			// getCount on the cursor is enough here, because only whether any row matched is
			// needed.
			if (cursor.getCount()>0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	
	public static ArrayList<String> getSearchHistory(){
		ArrayList<String> history = new ArrayList<String>();
		String sql = "select * from " + SearchHistoryColumn.TABLE_NAME + ";";
		Cursor cursor = getWritableDatabase().rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is KEY, the only declared column. Inserting each key at index 0
				// reverses the order in which the query returns the rows.
				history.add(0,cursor.getString(0));
			}
			cursor.close();
		}
		return history;
	}
	
	/**
	 * 删除一条记录
	 * @param key
	 * @return
	 * 
	 */
	public static int delete(String key){
		// Removes every row holding this key and returns how many were deleted.
		int result = getReadableDatabase().delete(SearchHistoryColumn.TABLE_NAME,//所删除的表名
										 SearchHistoryColumn.KEY + "=?",//WHERE子句
										 new String[] { String.valueOf(key) });//参数的值
		return result ;
	}
	
	/**
	 * 全部删除，内容清空
	 * 
	 * 
	 */
	public static int deleteAll(){
		
		// A null WHERE clause removes every row, and the deleted count is returned.
		int delNum = getReadableDatabase().delete(SearchHistoryColumn.TABLE_NAME,//所删除的表名
				null,//WHERE子句
				null);//参数的值
		return delNum ;
	}
	
	
}
