/*
 * Gives every DAO static access to the database through the shared DatabaseHelper.
 * SQLiteOpenHelper opens the database once and returns that same instance on later calls.
 */
package com.bravanor.kazhu.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.bravanor.kazhu.db.DatabaseHelper;

public class BaseDao {
	
	public static SQLiteDatabase getWritableDatabase(){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		return databaseHelper.getWritableDatabase();
	}
	
	public static SQLiteDatabase getReadableDatabase(){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		return databaseHelper.getReadableDatabase();
	}
}
