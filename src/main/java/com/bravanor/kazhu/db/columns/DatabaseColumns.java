package com.bravanor.kazhu.db.columns;

import java.util.Map;

/**
 * Base of the table definitions: each subclass names its table and maps its columns to their SQL
 * types, and DatabaseHelper creates or drops every class getSubClasses lists.
 */
public abstract class DatabaseColumns {

	@SuppressWarnings("unchecked")
	public static Class<DatabaseColumns>[] getSubClasses() {
		return (Class<DatabaseColumns>[]) new Class<?>[] { FavoriteColumn.class,
				HistoryColumn.class, NewGroupColumn.class, SearchHistoryColumn.class,
				ThirdLoginColumn.class };
	}

	public abstract String getTableName();

	protected abstract Map<String, String> getTableMap();

	/**
	 * CREATE TABLE statement with one "name type" pair per entry of getTableMap().
	 */
	public String getTableCreateor() {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + getTableName() + " (");
		boolean first = true;
		for (Map.Entry<String, String> column : getTableMap().entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(column.getKey()).append(' ').append(column.getValue());
			first = false;
		}
		return sql.append(')').toString();
	}
}
