/*
 * Stores plain Java objects as SQLite rows by reflection. create hands out one cached instance per
 * database name. Every public call first runs checkTable, which creates or widens the class's
 * table once per instance before save, findAll or deleteAll use it. columns decides which fields
 * become columns and sqlType gives their declared type; save writes them through ContentValues and
 * read converts each cursor value back to the field's type. The public methods synchronize on the
 * instance, and that lock also guards the checkedTables cache.
 */
package com.net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 简单的 SQLite 对象存储: 每个类一张表(表名为类全名中的点换成下划线), 列为类中可存储的字段
 * (String, 基本类型及其包装类), 另有自增列 _fdb_id 保持插入顺序. 其它类型的字段不存储.
 */
public class FinalDb {

	private static final String DEFAULT_NAME = "afinal.db";
	private static final String ROW_ID = "_fdb_id";
	/**
	 * Cache shared by all callers and keyed by database file name; it is only touched inside the
	 * synchronized create.
	 */
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Context appContext;
	/**
	 * Tables this instance has already created or widened. A new instance checks every table
	 * again.
	 */
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(Context context, String dbName) {
		appContext = context.getApplicationContext();
		// Version 1 with empty hooks, because the schema is built lazily by checkTable rather than
		// by the helper.
		db = new SQLiteOpenHelper(appContext, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(Context context) {
		return create(context, DEFAULT_NAME);
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb finalDb = INSTANCES.get(dbName);
		// A cached instance is replaced when its database has been closed or it was opened for
		// another application context; the old one is simply dropped from the map.
		if (finalDb == null || !finalDb.db.isOpen() || finalDb.appContext != context.getApplicationContext()) {
			finalDb = new FinalDb(context, dbName);
			INSTANCES.put(dbName, finalDb);
		}
		return finalDb;
	}

	/** 保存一个对象为新的一行. */
	public synchronized void save(Object entity) {
		checkTable(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					// Booleans are written as 1 or 0 because read treats any non-zero integer as
					// true.
					values.put(f.getName(), ((Boolean) v) ? 1 : 0);
				} else {
					// 数字按列的类型亲和性存为整数/实数
					values.put(f.getName(), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// Passing ROW_ID as the null-column hack lets a class with no storable fields still insert
		// a row: SQLite receives NULL for _fdb_id and assigns the next id.
		db.insert(tableName(entity.getClass()), ROW_ID, values);
	}

	/** 该类的全部记录, 按保存顺序. */
	public synchronized <T> List<T> findAll(Class<T> clazz) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		// Ordering by the autoincrement id returns rows in the order they were saved.
		Cursor c = db.query(tableName(clazz), null, null, null, null, null, ROW_ID);
		try {
			List<Field> fields = columns(clazz);
			// Needs a no-argument constructor of any visibility. A non-static inner class has
			// none, so findAll throws IllegalStateException for it.
			java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T item = ctor.newInstance();
				for (Field f : fields) {
					int idx = c.getColumnIndex(f.getName());
					// A column that is missing or holds NULL leaves the field at its constructor
					// value, e.g. 0 for an int field that was added after the row was saved.
					if (idx >= 0 && !c.isNull(idx)) {
						f.set(item, read(c, idx, f.getType()));
					}
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + clazz.getName(), e);
		} finally {
			c.close();
		}
		return list;
	}

	/** 删除该类的全部记录. */
	public synchronized void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(tableName(clazz), null, null);
	}

	/**
	 * Dispatches on the field's declared type; because columns only admits storable types, only
	 * char and Character reach the last branch.
	 */
	private static Object read(Cursor c, int idx, Class<?> type) {
		if (type == String.class) return c.getString(idx);
		if (type == int.class || type == Integer.class) return c.getInt(idx);
		if (type == long.class || type == Long.class) return c.getLong(idx);
		if (type == boolean.class || type == Boolean.class) return c.getInt(idx) != 0;
		if (type == float.class || type == Float.class) return c.getFloat(idx);
		if (type == double.class || type == Double.class) return c.getDouble(idx);
		if (type == short.class || type == Short.class) return c.getShort(idx);
		if (type == byte.class || type == Byte.class) return (byte) c.getInt(idx);
		String s = c.getString(idx);
		// Characters are stored as one-character text; an empty value becomes the zero char.
		return s.length() == 0 ? '\0' : s.charAt(0);
	}

	private static boolean storable(Class<?> t) {
		return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class
				|| t == Boolean.class || t == Float.class || t == Double.class || t == Short.class
				|| t == Byte.class || t == Character.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
		if (t == String.class || t == char.class || t == Character.class) return "TEXT";
		return "INTEGER";
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		// Walks from the class up to, but not including, Object, so inherited fields are stored
		// too, subclass fields first. Field names must be unique across the hierarchy, since each
		// one becomes a column.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Skips statics, transients, compiler-made fields such as an inner class's outer
				// reference, unstorable types, and any field that shares the row id column's name.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| !storable(f.getType()) || f.getName().equals(ROW_ID)) {
					continue;
				}
				// Lets save and findAll read and write private fields.
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String tableName(Class<?> clazz) {
		// For example, nested class com.a.Outer$Inner maps to table com_a_Outer_Inner.
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	/** 建表, 若表已存在则补上类中新增的字段列. */
	private void checkTable(Class<?> clazz) {
		String table = tableName(clazz);
		if (checkedTables.contains(table)) {
			return;
		}
		List<Field> fields = columns(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
				.append("\" (").append(ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields) {
			sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
		}
		db.execSQL(sql.append(")").toString());
		Set<String> existing = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		try {
			while (c.moveToNext()) {
				existing.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		// Columns are only ever added. A field removed from the class keeps its column; save
		// leaves that column NULL and findAll ignores it.
		for (Field f : fields) {
			if (!existing.contains(f.getName())) {
				db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + f.getName() + "\" " + sqlType(f.getType()));
			}
		}
		// Recorded only after every ALTER succeeds, so a failure above makes the next call check
		// the table again.
		checkedTables.add(table);
	}
}
