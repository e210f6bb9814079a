// Stand-in for Afinal's TableInfo: the table name, key and columns read from an entity class, cached per class.
package net.tsz.afinal.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

public class TableInfo {
	private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	public final String tableName;
	public final List<Field> columns = new ArrayList<Field>();
	public Field id;
	public final String createSql;

	private TableInfo(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		tableName = table != null ? table.name() : clazz.getName().replace('.', '_');
		// 简单类型的字段成为列，静态与@Transient字段跳过
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (sqlType(f.getType()) == null || Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
						|| f.isAnnotationPresent(Transient.class))
					continue;
				f.setAccessible(true);
				columns.add(f);
				if (f.isAnnotationPresent(Id.class))
					id = f;
			}
		}
		// Only a field named id becomes the fallback key, while Afinal also accepts a field named
		// _id.
		for (Field f : columns) {
			if (id == null && f.getName().equals("id"))
				id = f;
		}
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (");
		for (Field f : columns) {
			String type = sqlType(f.getType());
			if (f == id)
				type += String.class == f.getType() ? " PRIMARY KEY" : " PRIMARY KEY AUTOINCREMENT";
			sb.append(f == columns.get(0) ? "" : ", ").append('"').append(f.getName()).append("\" ").append(type);
		}
		createSql = sb.append(')').toString();
	}

	/** 列类型，非简单类型返回null */
	public static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == Double.class || t == double.class || t == Float.class || t == float.class)
			return "REAL";
		if (t == Long.class || t == long.class || t == Integer.class || t == int.class || t == Boolean.class
				|| t == boolean.class || t == Date.class)
			return "INTEGER";
		return null;
	}

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo info = tables.get(clazz);
		if (info == null) {
			info = new TableInfo(clazz);
			tables.put(clazz, info);
		}
		return info;
	}

	public static synchronized void clearTableInfoMap() {
		tables.clear();
	}
}
