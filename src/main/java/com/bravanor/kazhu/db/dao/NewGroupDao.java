/*
 * Records which groups belong to a uid, writing each uid and groupid pair at most once through
 * this class. updateNewGroup calls isExist on the pair and inserts only when it is absent.
 * getNewGroups lists every row for a uid, and deleteNewGroup removes them all.
 */
package com.bravanor.kazhu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravanor.kazhu.db.columns.NewGroupColumn;
import com.bravanor.kazhu.db.entity.NewGroup;

import java.util.ArrayList;
import java.util.List;

public class NewGroupDao extends BaseDao {
	
	/**
	 * 没有数据插入
	 * 
	 * @param uid
	 * @param groupid
	 * @param grouptype
	 * @return
	 */
	public static boolean updateNewGroup(String uid, String groupid,
			String grouptype) {
		boolean result = true;
		long time = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put(NewGroupColumn.UID, uid);
		cv.put(NewGroupColumn.GROUPID, groupid);
		cv.put(NewGroupColumn.GROUPTYPE, grouptype);
		cv.put("date_add", time);
		cv.put("date_modify", time);

		// Example: calling updateNewGroup("7", "3", "a") twice inserts on the first call and
		// returns true. The second call finds the pair and returns false without writing anything,
		// even if grouptype differs.
		boolean isExist = isExist(uid, groupid);
		if (!isExist) {
			long ret = getWritableDatabase().insert(NewGroupColumn.TABLE_NAME,
					null, cv);
			// insert returns -1 on failure, so a positive row id means the row was added.
			result = ret > 0;
		} else {
			return false;
		}
		return result;
	}

	/**
	 * 根据uid和groupid判断记录是否已经存在
	 * @param uid
	 * @param groupid
	 * @return
	 */
	public static boolean isExist(String uid, String groupid) {
		boolean result = false;
		String sql = "select * from " + NewGroupColumn.TABLE_NAME + " where "
				+ NewGroupColumn.UID + "=?" + " and "
				+ NewGroupColumn.GROUPID + "=?;";
		// Both values are bound as arguments, so a row must match uid and groupid together.
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(uid), String.valueOf(groupid) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
			return result;
		}
		return false;
	}

	public static int deleteNewGroup(String uid) {
		int delCount = getReadableDatabase().delete(NewGroupColumn.TABLE_NAME,
				NewGroupColumn.UID + "=?", new String[] { String.valueOf(uid) });
		return delCount;
	}

	public static List<NewGroup> getNewGroups(String uid) {
		// Always returns a list, never null; it is empty when the uid has no rows.
		List<NewGroup> newgroups = new ArrayList<NewGroup>();
		String sql = "select * from " + NewGroupColumn.TABLE_NAME + " where "
				+ NewGroupColumn.UID + "=?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(uid) });
		newgroups.clear();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each NewGroup receives its id, groupid, grouptype and both timestamps; the uid
				// column is not read back.
				NewGroup newGroup = new NewGroup();
				newGroup.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				newGroup.setGroupid(cursor.getString(cursor
						.getColumnIndex(NewGroupColumn.GROUPID)));
				newGroup.setGrouptype(cursor.getString(cursor
						.getColumnIndex(NewGroupColumn.GROUPTYPE)));
				newGroup.setCreateTime(cursor.getLong(cursor
						.getColumnIndex("date_add")));
				newGroup.setModifyTime(cursor.getLong(cursor
						.getColumnIndex("date_modify")));
				newgroups.add(newGroup);
			}
			cursor.close();
			return newgroups;
		}
		return newgroups;
	}

}
