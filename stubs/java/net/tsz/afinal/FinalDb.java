// Stand-in for Afinal's FinalDb: an object store over Android's SQLite, one table per entity class, one database file.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.table.TableInfo;

public class FinalDb {
	private static final Map<String, FinalDb> daoMap = new HashMap<String, FinalDb>();
	private final SQLiteDatabase db;
	private final boolean debug;

	private FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	/** 所有调用者共用同一个数据库文件 */
	public static synchronized FinalDb create(Context context, boolean isDebug) {
		File file = context.getDatabasePath("afinal.db");
		FinalDb dao = daoMap.get(file.getPath());
		if (dao == null || !dao.db.isOpen()) {
			file.getParentFile().mkdirs();
			dao = new FinalDb(SQLiteDatabase.openOrCreateDatabase(file, null), isDebug);
			daoMap.put(file.getPath(), dao);
		}
		return dao;
	}

	public void save(Object entity) {
		TableInfo table = checkTable(entity.getClass());
		List<String> names = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		boolean autoId = false;
		for (Field f : table.columns) {
			Object value = value(entity, f);
			// 数字主键为空时由数据库自增
			if (f == table.id && f.getType() != String.class && (value == null || ((Number) value).longValue() == 0)) {
				autoId = true;
				continue;
			}
			names.add("\"" + f.getName() + "\"");
			args.add(value);
		}
		// Afinal's save issues a plain INSERT, which fails on a duplicate key; OR IGNORE here
		// skips such a row without any error.
		String sql = "INSERT OR IGNORE INTO \"" + table.tableName + "\" (" + TextUtils.join(",", names) + ") VALUES ("
				+ TextUtils.join(",", Collections.nCopies(names.size(), "?")) + ")";
		debugSql(sql);
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			for (int i = 0; i < args.size(); i++)
				DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
			long rowId = statement.executeInsert();
			// Afinal's save leaves the entity's key untouched and only saveBindId writes the new
			// row id back, but here save itself fills a zero or null numeric key.
			if (autoId && rowId != -1) {
				Class<?> t = table.id.getType();
				table.id.set(entity, t == Long.class || t == long.class ? (Object) rowId : (Object) (int) rowId);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			statement.close();
		}
	}

	public void update(Object entity) {
		TableInfo table = checkTable(entity.getClass());
		List<String> sets = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Field f : table.columns) {
			if (f != table.id) {
				sets.add("\"" + f.getName() + "\"=?");
				args.add(value(entity, f));
			}
		}
		args.add(value(entity, table.id));
		exec("UPDATE \"" + table.tableName + "\" SET " + TextUtils.join(",", sets) + " WHERE \"" + table.id.getName() + "\"=?",
				args.toArray());
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo table = checkTable(clazz);
		exec("DELETE FROM \"" + table.tableName + "\" WHERE \"" + table.id.getName() + "\"=?", new Object[] { id });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		exec("DELETE FROM \"" + checkTable(clazz).tableName + "\"" + where(strWhere), new Object[0]);
	}

	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	public void dropTable(Class<?> clazz) {
		exec("DROP TABLE IF EXISTS \"" + TableInfo.get(clazz).tableName + "\"", new Object[0]);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "\"" + TableInfo.get(clazz).id.getName() + "\"=?", null, String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return query(clazz, strWhere, orderBy);
	}

	private <T> List<T> query(Class<T> clazz, String strWhere, String orderBy, String... args) {
		TableInfo table = checkTable(clazz);
		String sql = "SELECT * FROM \"" + table.tableName + "\"" + where(strWhere)
				+ (TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy);
		debugSql(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : table.columns) {
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i))
						continue;
					Class<?> t = f.getType();
					if (t == String.class)
						f.set(entity, cursor.getString(i));
					else if (t == Long.class || t == long.class)
						f.set(entity, cursor.getLong(i));
					else if (t == Integer.class || t == int.class)
						f.set(entity, cursor.getInt(i));
					else if (t == Boolean.class || t == boolean.class)
						f.set(entity, cursor.getInt(i) != 0);
					else if (t == Double.class || t == double.class)
						f.set(entity, cursor.getDouble(i));
					else if (t == Float.class || t == float.class)
						f.set(entity, cursor.getFloat(i));
					else
						f.set(entity, new Date(cursor.getLong(i)));
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private TableInfo checkTable(Class<?> clazz) {
		TableInfo table = TableInfo.get(clazz);
		db.execSQL(table.createSql);
		return table;
	}

	private static String where(String strWhere) {
		return TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere;
	}

	/** 字段值，日期存毫秒 */
	private static Object value(Object entity, Field f) {
		try {
			Object value = f.get(entity);
			// Dates go in as epoch milliseconds and come back through getLong in query, whereas
			// Afinal stores them as formatted date-time text.
			return value instanceof Date ? (Object) ((Date) value).getTime() : value;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void exec(String sql, Object[] args) {
		debugSql(sql);
		db.execSQL(sql, args);
	}

	private void debugSql(String sql) {
		if (debug)
			Log.d("Debug SQL", ">>>>>>  " + sql);
	}
}
