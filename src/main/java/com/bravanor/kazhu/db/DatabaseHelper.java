/*
 * Opens the app's SQLite database and builds its schema from the DatabaseColumns subclasses.
 * getInstance lazily creates one shared helper on the application context. SQLiteOpenHelper calls
 * onCreate when the database is first opened and onUpgrade when the stored version differs from
 * DATABASE_VERSION. onUpgrade drops each listed table and recreates it, which discards all stored
 * rows.
 */
package com.bravanor.kazhu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.db.columns.DatabaseColumns;
import com.bravanor.kazhu.util.L;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, so every table is
	 * dropped and rebuilt empty.
	 */
	public static final int DATABASE_VERSION = 12;
	
	private static DatabaseHelper mDatabaseHelper = null;
	
	/**
	 * Synchronized so that two threads calling at the same moment cannot each construct a helper.
	 */
	public static synchronized DatabaseHelper getInstance() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(KaZhuApplication.getContext());
		}
		return mDatabaseHelper;
	}

	public DatabaseHelper(Context context) {
		super(context, "kazhu.db", null, DATABASE_VERSION);
	}

	// 建立本地数据库
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			L.e("Database onCreate");
			// An empty action string selects the create branch of operateTable. Exceptions thrown
			// here are not passed on to SQLiteOpenHelper.
			operateTable(db, "");

		} catch (Exception e) {
		}
	}

	/**
	 * 数据库升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		L.e("Database onUpgrade");
		if (oldVersion != newVersion) {
			operateTable(db, "DROP TABLE IF EXISTS ");
			onCreate(db);
		}

	}
	
	// 空的actionString建表，否则把actionString加在表名前执行
	private void operateTable(SQLiteDatabase db, String actionString) {
		Class<DatabaseColumns>[] columnsClasses = DatabaseColumns
				.getSubClasses();
		// Each table has its own try block, so a statement that fails is logged and the remaining
		// tables are still processed.
		for (int i = 0; i < columnsClasses.length; i++) {
			try {
				DatabaseColumns columns = columnsClasses[i].newInstance();
				// Both null and an empty string fall through to the create statement. Any other
				// text is prefixed to the table name; for example, the drop action on
				// FavoriteColumn runs "DROP TABLE IF EXISTS favorite".
				if (!"".equals(actionString) && actionString != null) {
					db.execSQL(actionString + columns.getTableName());
				} else {
					db.execSQL(columns.getTableCreateor());
				}
			} catch (Exception e) {
				L.e("operate table exception.", e);
			}
		}
	}

}
