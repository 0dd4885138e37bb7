/*
 * Stores third-party login data for each integer uid. updateThirdLogin writes all eleven login
 * fields: it calls isExist, then updates every row for the uid or inserts a new one. It sets
 * date_modify on each write and date_add only on insert. getThirdLogin rebuilds a ThirdLogin from
 * a stored row. deleteThirdLogin first reads the row's QQ token, logs only whether it was found,
 * and then removes every row for the uid.
 */
package com.bravanor.kazhu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bravanor.kazhu.db.columns.ThirdLoginColumn;
import com.bravanor.kazhu.db.entity.ThirdLogin;

public class ThirdLoginDao extends BaseDao {
	
	/**
	 * 没有数据插入，有的数据更新
	 * @param uid
	 * @param qqkey
	 * @param qqtoken
	 * @param qqexpire
	 * @param qqnickname
	 * @param qqopen_id
	 * @param key
	 * @param token
	 * @param expire
	 * @param nickname
	 * @param open_id
	 * @return
	 */
	public static boolean updateThirdLogin(int uid,String qqkey, String qqtoken,String qqexpire,String qqnickname,
			                               String qqopen_id,String key,String token,String expire,String nickname,String open_id) {
		boolean result = true;
		// One millisecond timestamp serves both date_modify and, on insert, date_add.
		long time = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		// Every column is written on each call, so on update any field passed as null replaces the
		// stored value with null.
		cv.put(ThirdLoginColumn.UID, uid);
		cv.put(ThirdLoginColumn.QQKEY, qqkey);
		cv.put(ThirdLoginColumn.QQTOKEN, qqtoken);
		cv.put(ThirdLoginColumn.QQEXPIRE, qqexpire);
		cv.put(ThirdLoginColumn.QQNICKNAME, qqnickname);
		cv.put(ThirdLoginColumn.QQOPEN_ID, qqopen_id);
		
		cv.put(ThirdLoginColumn.KEY, key);
		cv.put(ThirdLoginColumn.TOKEN, token);
		cv.put(ThirdLoginColumn.EXPIRE, expire);
		cv.put(ThirdLoginColumn.NICKNAME, nickname);
		cv.put(ThirdLoginColumn.OPEN_ID, open_id);
		
		cv.put("date_modify", time);
		
		
		// The uid is bound as a string, via String.valueOf, both in this update's WHERE clause and
		// in isExist.
		if (isExist(uid)) {
			int ret = getWritableDatabase().update(ThirdLoginColumn.TABLE_NAME, cv, ThirdLoginColumn.UID + "=?",
					new String[] { String.valueOf(uid) });
			// True when at least one row for the uid was changed. On the insert path, a positive
			// row id means success, since insert returns -1 on failure.
			result = ret > 0;
			
		} else {
			cv.put("date_add", time);
			long ret = getWritableDatabase().insert(ThirdLoginColumn.TABLE_NAME, null, cv);
			result = ret > 0;
		}
		return result;
	}

	public static boolean isExist(int uid) {
		boolean result = false;
		String sql = "select * from " + ThirdLoginColumn.TABLE_NAME + " where "
				+ ThirdLoginColumn.UID + "=?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(uid) });
		if (cursor != null) {
			// Any matching row sets the result; the loop simply runs to the end of the cursor.
			while (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
			return result;
		}
		return false;
	}
	
	public static int deleteThirdLogin(int uid) {
		String sql = "select * from " + ThirdLoginColumn.TABLE_NAME + " where "
				+ ThirdLoginColumn.UID + "=?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(uid) });
		String ss="123";
		// When several rows share the uid, ss ends up holding the QQ token of the last one
		// returned.
		while (cursor.moveToNext()) {
			ss = cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.QQTOKEN));
		}
		cursor.close();
		
		// the token itself is not written to the log
		Log.i("fsdfsdfsfafsdf", ss != null ? "qqtoken present" : "qqtoken empty");
		// The delete runs whatever the log line reported, and returns the number of rows removed
		// for this uid.
		int delCount = getWritableDatabase().delete(ThirdLoginColumn.TABLE_NAME,
		ThirdLoginColumn.UID + "=?", new String[] { String.valueOf(uid) });
		return delCount;
	}
	
	public static ThirdLogin getThirdLogin(int uid) {
		// Null is returned when no row has this uid.
		ThirdLogin thirdLogin = null;
		String sql = "select * from " + ThirdLoginColumn.TABLE_NAME + " where " + ThirdLoginColumn.UID + "=?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(uid) });
		if (cursor != null) {
			// Each matching row replaces thirdLogin, so the last row returned wins. Every column,
			// including uid, is copied into the object.
			while (cursor.moveToNext()) {
				thirdLogin = new ThirdLogin();
				thirdLogin.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				thirdLogin.setUid(cursor.getInt(cursor.getColumnIndex(ThirdLoginColumn.UID)));
				
				thirdLogin.setQqkey(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.QQKEY)));
				thirdLogin.setQqtoken(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.QQTOKEN)));
				thirdLogin.setQqexpire(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.QQEXPIRE)));
				thirdLogin.setQqnickname(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.QQNICKNAME)));
				thirdLogin.setQqopen_id(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.QQOPEN_ID)));
				
				thirdLogin.setKey(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.KEY)));
				thirdLogin.setToken(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.TOKEN)));
				thirdLogin.setExpire(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.EXPIRE)));
				thirdLogin.setNickname(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.NICKNAME)));
				thirdLogin.setOpen_id(cursor.getString(cursor.getColumnIndex(ThirdLoginColumn.OPEN_ID)));
				
				thirdLogin.setCreateTime(cursor.getLong(cursor.getColumnIndex("date_add")));
				thirdLogin.setModifyTime(cursor.getLong(cursor.getColumnIndex("date_modify")));
			}
			cursor.close();
		}
		return thirdLogin;
	}
}
