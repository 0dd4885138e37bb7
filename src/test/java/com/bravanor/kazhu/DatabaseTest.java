/*
 * Checks the local database through its DAOs and its schema, each test starting from a new helper
 * because AppTest clears the singleton before it. One test compares each table's stored create
 * statement with the one its columns class gives, then sets the stored version back by one and
 * reopens the file to see every table rebuilt empty. The other tests write, overwrite, read and
 * delete through one DAO each, checking that a second write under the same key replaces the row
 * instead of adding one. Search history is also held to its ten newest keys.
 */
package com.bravanor.kazhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravanor.kazhu.db.DatabaseHelper;
import com.bravanor.kazhu.db.columns.DatabaseColumns;
import com.bravanor.kazhu.db.dao.FavoriteDao;
import com.bravanor.kazhu.db.dao.HistoryDao;
import com.bravanor.kazhu.db.dao.NewGroupDao;
import com.bravanor.kazhu.db.dao.SearchHistoryDao;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.db.entity.History;
import com.bravanor.kazhu.db.entity.NewGroup;
import com.bravanor.kazhu.db.entity.ThirdLogin;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The local database kazhu.db: its tables and the DAOs over them. */
public class DatabaseTest extends AppTest {

	/**
	 * Reads back the SQL text that SQLite keeps in sqlite_master for the table, the statement that
	 * built it; stringForQuery returns the first column of the first row.
	 */
	private static String createStatement(SQLiteDatabase db, String table) {
		return DatabaseUtils.stringForQuery(db, "select sql from sqlite_master where type='table' and name=?",
				new String[] { table });
	}

	@Test
	public void everyTableIsBuiltFromItsColumnClassAndRebuiltOnAVersionChange() throws Exception {
		// getInstance builds the helper on first use, so this opens or creates kazhu.db at the
		// current version.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		assertEquals(DatabaseHelper.DATABASE_VERSION, db.getVersion());
		// Each columns class is built with newInstance, so each needs a no-argument constructor
		// that this test can reach.
		for (Class<DatabaseColumns> c : DatabaseColumns.getSubClasses()) {
			DatabaseColumns columns = c.newInstance();
			assertEquals(columns.getTableCreateor(), createStatement(db, columns.getTableName()));
		}
		// The count pins the set of tables at five; a new columns class means changing this
		// number.
		assertEquals(5, DatabaseColumns.getSubClasses().length);

		// A row in history and a stored version one below the current make the next open see an
		// older file; closing the singleton lets a new helper open the file again.
		HistoryDao.updateHistory("k", "old content", 0);
		db.setVersion(DatabaseHelper.DATABASE_VERSION - 1);
		DatabaseHelper.getInstance().close();

		// Opening a file of another version drops every table and builds them again, empty.
		db = new DatabaseHelper(KaZhuApplication.getContext()).getWritableDatabase();
		assertEquals(DatabaseHelper.DATABASE_VERSION, db.getVersion());
		// The row written before the version change is gone, so a version change discards data and
		// does not migrate it.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "history"));
		for (Class<DatabaseColumns> c : DatabaseColumns.getSubClasses()) {
			DatabaseColumns columns = c.newInstance();
			assertEquals(columns.getTableCreateor(), createStatement(db, columns.getTableName()));
		}
	}

	@Test
	public void favourites() {
		assertFalse(FavoriteDao.isExist("12"));
		assertNull(FavoriteDao.getFavorite("12"));
		assertTrue(FavoriteDao.updateCarHistory("12", "<p>优惠</p>", "http://a/12"));
		// The second write for post 12 still returns true, and the query below finds one row
		// holding the newer html, so updateCarHistory replaces by post_id.
		assertTrue(FavoriteDao.updateCarHistory("12", "<p>新</p>", "http://a/12"));
		assertTrue(FavoriteDao.isExist("12"));
		assertTrue(FavoriteDao.getFavorite("12") != null);
		Cursor c = DatabaseHelper.getInstance().getReadableDatabase()
				.rawQuery("select html from favorite where post_id=?", new String[] { "12" });
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("<p>新</p>", c.getString(0));
		c.close();
		// deleteFavorite returns the number of rows removed, here the single one.
		assertEquals(1, FavoriteDao.deleteFavorite("12"));
		assertFalse(FavoriteDao.isExist("12"));
	}

	@Test
	public void cacheHistory() {
		assertNull(HistoryDao.getHistory("http://x/a.json?q=1"));
		// The key is the full request URL with its query; the second write under the same key
		// replaces the content, since getHistory then returns {"a":2}.
		assertTrue(HistoryDao.updateHistory("http://x/a.json?q=1", "{\"a\":1}", 0));
		assertTrue(HistoryDao.updateHistory("http://x/a.json?q=1", "{\"a\":2}", 0));
		History h = HistoryDao.getHistory("http://x/a.json?q=1");
		assertEquals("{\"a\":2}", h.getContent());
		// Deleting by the row id here and by the key at 395 each remove one row.
		assertEquals(1, HistoryDao.deleteHistory(h.getId()));
		assertNull(HistoryDao.getHistory("http://x/a.json?q=1"));
		HistoryDao.updateHistory("k2", "v", 0);
		assertEquals(1, HistoryDao.deleteHistory("k2"));
	}

	@Test
	public void newGroups() {
		assertTrue(NewGroupDao.updateNewGroup("7", "101", "hotel"));
		assertTrue(NewGroupDao.updateNewGroup("7", "102", "air"));
		// The same three values a second time give false, so a duplicate is refused; the same
		// group under key 8 is a separate row.
		assertFalse(NewGroupDao.updateNewGroup("7", "101", "hotel"));
		assertTrue(NewGroupDao.updateNewGroup("8", "101", "hotel"));
		List<NewGroup> groups = NewGroupDao.getNewGroups("7");
		assertEquals(2, groups.size());
		// Rows come back in the order they were written, 101 before 102.
		assertEquals("101", groups.get(0).getGroupid());
		assertEquals("102", groups.get(1).getGroupid());
		// deleteNewGroup("7") removes both rows of key 7 and leaves key 8's row, checked at 410.
		assertEquals(2, NewGroupDao.deleteNewGroup("7"));
		assertTrue(NewGroupDao.getNewGroups("7").isEmpty());
		assertTrue(NewGroupDao.isExist("8", "101"));
	}

	@Test
	public void searchHistoryKeepsTheTenNewestKeys() {
		// Eleven keys, then k5 again: k5 moves to the front instead of appearing twice, and k1,
		// the oldest, is dropped to keep ten, newest first.
		for (int i = 1; i <= 11; i++) {
			SearchHistoryDao.insertHistory("k" + i);
		}
		SearchHistoryDao.insertHistory("k5");
		assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"),
				SearchHistoryDao.getSearchHistory());
		assertEquals(1, SearchHistoryDao.delete("k3"));
		// deleteAll returns 9 because k3 was already removed from the ten.
		assertEquals(9, SearchHistoryDao.deleteAll());
		assertTrue(SearchHistoryDao.getSearchHistory().isEmpty());
	}

	@Test
	public void thirdPartyLogins() {
		assertNull(ThirdLoginDao.getThirdLogin(3));
		assertTrue(ThirdLoginDao.updateThirdLogin(3, "qk", "qt", "100", "QQ昵称", "qo", "", "", "", "", ""));
		// The second call for id 3 fills the last five fields and overwrites the row; the getters
		// below show the first five go to the QQ fields and the last five to the unprefixed ones.
		assertTrue(ThirdLoginDao.updateThirdLogin(3, "qk", "qt", "100", "QQ昵称", "qo", "wk", "wt", "200", "微博昵称", "wo"));
		ThirdLogin t = ThirdLoginDao.getThirdLogin(3);
		assertEquals("qk", t.getQqkey());
		assertEquals("qt", t.getQqtoken());
		assertEquals("100", t.getQqexpire());
		assertEquals("QQ昵称", t.getQqnickname());
		assertEquals("qo", t.getQqopen_id());
		assertEquals("wk", t.getKey());
		assertEquals("wt", t.getToken());
		assertEquals("200", t.getExpire());
		assertEquals("微博昵称", t.getNickname());
		assertEquals("wo", t.getOpen_id());
		assertTrue(ThirdLoginDao.isExist(3));
		assertEquals(1, ThirdLoginDao.deleteThirdLogin(3));
		assertFalse(ThirdLoginDao.isExist(3));
	}
}
