/*
 * Stores and reads favorites keyed by post id. updateCarHistory writes a favorite: it calls
 * isExist, then updates the matching rows or inserts a new one. It stamps date_modify on every
 * write and date_add only on insert. getFavorite rebuilds a Favorite from a stored row, and
 * deleteFavorite removes every row with that post id.
 */
package com.bravanor.kazhu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravanor.kazhu.db.columns.FavoriteColumn;
import com.bravanor.kazhu.db.entity.Favorite;

public class FavoriteDao extends BaseDao{

	/**
	 * 没有数据插入，有的数据更新
	 * @param postId
	 * @param html
	 * @param link
	 * @return
	 */
	public static boolean updateCarHistory(String postId, String html, String link) {
		boolean result = true;
		// A single millisecond timestamp feeds both date_modify and, on insert, date_add, so the
		// two are equal on a new row.
		long time = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put(FavoriteColumn.POST_ID, postId);
		cv.put(FavoriteColumn.LINK, link);
		cv.put(FavoriteColumn.HTML, html);
		cv.put("date_modify", time);

		if (isExist(postId)) {
			int ret = getWritableDatabase().update(FavoriteColumn.TABLE_NAME, cv, FavoriteColumn.POST_ID + "=?",
					new String[] { String.valueOf(postId) });
			// update returns the number of rows changed, so true means at least one row with this
			// post id was rewritten.
			result = ret > 0;
		} else {
			cv.put("date_add", time);
			long ret = getWritableDatabase().insert(FavoriteColumn.TABLE_NAME, null, cv);
			// insert returns the new row id, or -1 on failure, so only a positive id counts as
			// success.
			result = ret > 0;
		}
		return result;
	}
	
	/**
	 * 判断postId的记录是否已经存在
	 * 
	 * @param postId
	 * @return
	 */
	public static boolean isExist(String postId) {
		boolean result = false;
		String sql = "select * from " + FavoriteColumn.TABLE_NAME + " where " + FavoriteColumn.POST_ID + "=?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(postId) });
		if (cursor != null) {
			// Only whether any row matched matters; the loop just walks to the end of the cursor.
			while (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
			return result;
		}
		return false;
	}
	
	public static int deleteFavorite(String postId) {
		int delCount = getReadableDatabase().delete(FavoriteColumn.TABLE_NAME,
				FavoriteColumn.POST_ID + "=?", new String[] { String.valueOf(postId) });
		return delCount;
	}
	
	public static Favorite getFavorite(String postId) {
		Favorite favorite = null;
		String sql = "select * from " + FavoriteColumn.TABLE_NAME + " where " + FavoriteColumn.POST_ID + "=?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(postId) });
		if (cursor != null) {
			// Each matching row overwrites favorite, so when several rows share the post id the
			// last one returned wins. If no row matches, null is returned.
			while (cursor.moveToNext()) {
				favorite = new Favorite();
				favorite.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				favorite.setPostId(cursor.getString(cursor.getColumnIndex(FavoriteColumn.POST_ID)));
				favorite.setLink(cursor.getString(cursor.getColumnIndex(FavoriteColumn.LINK)));
				favorite.setHtml(cursor.getString(cursor.getColumnIndex(FavoriteColumn.HTML)));
				favorite.setCreateTime(cursor.getLong(cursor.getColumnIndex("date_add")));
				favorite.setModifyTime(cursor.getLong(cursor.getColumnIndex("date_modify")));
			}
			cursor.close();
		}
		return favorite;
	}
}
