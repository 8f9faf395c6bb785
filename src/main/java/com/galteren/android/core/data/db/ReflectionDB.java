package com.galteren.android.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galteren.android.core.data.models.AbstractModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The old content store: an SQLite database that keeps model objects by reflection.
 * <ul>
 * <li>Each class has a table named after it, lower case plus "s" (Models.Dialog: "dialogs",
 * InternalModels.ProgressEntry: "progressentrys"); its columns are the object's fields of simple
 * type (numbers, booleans as 0/1, strings), those of its superclasses included. Models have "id" as
 * primary key; an insert of a row whose id is taken is ignored, and a model inserted with id 0 gets
 * the next free id.</li>
 * <li>A parent and its children (AbstractModel.getChildClass) are joined in a link table named
 * "parent_child", whose two columns are named after the classes (e.g. dialog_line(Dialog, Line)).</li>
 * </ul>
 * Tables are created on first use. openDB hands out the shared connection with one more
 * reference, so each caller closes what it opened without closing it for the others; SQLite's own
 * locking orders the threads (no Java lock is held around a query, so none can wait on a
 * transaction another thread holds).
 * Column names come from the classes; every value goes in as a parameter.
 */
public class ReflectionDB {

	private static final String TAG = "ReflectionDB";
	private static final String DB_NAME = "galteren-content.db";
	/**
	 * Helper creates no tables and its onUpgrade is empty, so raising DB_VERSION changes nothing
	 * in the file; tables are built from the classes by ensureTable.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Replaced whenever getInstance sees a context of another application object; read and written
	 * only inside the synchronized getInstance.
	 */
	private static ReflectionDB instance;

	private final Helper helper;
	private final Context appContext;
	/**
	 * Names of the tables this instance has already made, so CREATE TABLE runs once per table. It
	 * is a synchronized set because the store is used from several threads. dropAll empties it so
	 * that dropped tables are made again.
	 */
	private final Set<String> knownTables = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Field maps per class, shared by all instances. It is a plain HashMap, so it is read and
	 * filled only inside the synchronized fields().
	 */
	private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<Class<?>, Map<String, Field>>();

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// tables are created on first use
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	protected ReflectionDB(Context context, String dbName) {
		// The application context keeps the singleton from holding an Activity; the given context
		// is used when it has no application context.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		helper = new Helper(appContext, dbName);
	}

	/**
	 * Whether this store was opened for the application the context belongs to (a new
	 * application instance, as in a fresh process, opens its own).
	 */
	protected boolean isFor(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Identity comparison: an equal but distinct application object counts as another
		// application.
		return app == appContext;
	}

	public static synchronized ReflectionDB getInstance(Context context) {
		if (instance == null || !instance.isFor(context)) {
			instance = new ReflectionDB(context, DB_NAME);
		}
		return instance;
	}

	/**
	 * Empties the content store.
	 */
	public static void reset(Context context) {
		// Tables are dropped, not emptied; they come back on next use because dropAll also forgets
		// them in knownTables.
		getInstance(context).dropAll();
	}

	/**
	 * The shared connection, with a reference taken for the caller, who closes it when done.
	 */
	public SQLiteDatabase openDB() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The extra reference lets the caller close its handle without closing the connection that
		// db() and other callers go on using.
		db.acquireReference();
		return db;
	}

	/**
	 * No reference is taken here, so code in this class must never close what this returns.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	protected void dropAll() {
		SQLiteDatabase db = db();
		// Only the app's tables are listed; SQLite's own tables and android_metadata, where
		// Android keeps the locale, are left. All names are read and the cursor closed before the
		// first DROP.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		List<String> tables = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String t : tables) {
			db.execSQL("DROP TABLE IF EXISTS \"" + t + "\"");
		}
		// Forgetting the tables makes ensureTable create them again on next use.
		knownTables.clear();
	}

	// ------------------------------------------------------------------ naming and mapping

	static String tableName(Class<?> clazz) {
		// Only the simple name counts, so two classes of the same name in different packages share
		// one table.
		return clazz.getSimpleName().toLowerCase() + "s";
	}

	static String linkTableName(Class<?> parent, Class<?> child) {
		// The table name is lower case, but its columns keep the classes' case, e.g. "Dialog" and
		// "Line".
		return parent.getSimpleName().toLowerCase() + "_" + child.getSimpleName().toLowerCase();
	}

	/**
	 * Enums, objects, lists and boxed types not listed here are never stored.
	 */
	private static boolean isSimple(Class<?> t) {
		return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class
				|| t == Double.class || t == Float.class || t == Boolean.class || t == Short.class;
	}

	/** The stored fields of a class by column name, most derived first. */
	static synchronized Map<String, Field> fields(Class<?> clazz) {
		Map<String, Field> map = FIELDS.get(clazz);
		if (map == null) {
			map = new LinkedHashMap<String, Field>();
			// The walk runs once per class and includes inherited fields. A superclass field with
			// the same name as a subclass field is skipped, so the subclass one wins.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !isSimple(f.getType())) {
						continue;
					}
					if (!map.containsKey(f.getName())) {
						f.setAccessible(true);
						map.put(f.getName(), f);
					}
				}
			}
			FIELDS.put(clazz, map);
		}
		return map;
	}

	/**
	 * Booleans, shorts and all integer types go to INTEGER; only String is TEXT, and only float
	 * and double are REAL.
	 */
	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private void ensureTable(SQLiteDatabase db, Class<?> clazz) {
		String table = tableName(clazz);
		// Checked first so the CREATE runs once. IF NOT EXISTS keeps a second CREATE from another
		// thread from failing.
		if (knownTables.contains(table)) {
			return;
		}
		// An existing table keeps its columns, so a field added to the class later gets no column
		// in a table made before.
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
		boolean first = true;
		boolean model = AbstractModel.class.isAssignableFrom(clazz);
		for (Map.Entry<String, Field> e : fields(clazz).entrySet()) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append('"').append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
			// An int or long id becomes INTEGER PRIMARY KEY, which SQLite makes the rowid; insert
			// takes its new ids from this. Only models get a key, so other tables allow duplicate
			// rows.
			if (model && "id".equals(e.getKey())) {
				sb.append(" PRIMARY KEY");
			}
		}
		sb.append(")");
		db.execSQL(sb.toString());
		remember(db, table);
	}

	/**
	 * A table made inside a transaction is not remembered, since a rollback takes it away again;
	 * the next use outside a transaction makes sure of it.
	 */
	private void remember(SQLiteDatabase db, String table) {
		if (!db.inTransaction()) {
			knownTables.add(table);
		}
	}

	private void ensureLinkTable(SQLiteDatabase db, Class<?> parent, Class<?> child) {
		String table = linkTableName(parent, child);
		if (knownTables.contains(table)) {
			return;
		}
		// The UNIQUE ... ON CONFLICT IGNORE clause makes a second insert of the same pair a no-op,
		// whatever conflict flag the insert passes.
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (\"" + parent.getSimpleName() + "\" INTEGER, \""
				+ child.getSimpleName() + "\" INTEGER, UNIQUE (\"" + parent.getSimpleName() + "\", \""
				+ child.getSimpleName() + "\") ON CONFLICT IGNORE)");
		remember(db, table);
	}

	private static Object get(Object model, Field f) {
		try {
			return f.get(model);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Booleans are stored as 1/0 to match the "1"/"0" that arg() sends. A short goes in as an int,
	 * and null becomes SQL NULL.
	 */
	private static void put(ContentValues cv, String col, Object v) {
		if (v == null) {
			cv.putNull(col);
		} else if (v instanceof Boolean) {
			cv.put(col, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Integer || v instanceof Short) {
			cv.put(col, ((Number) v).intValue());
		} else if (v instanceof Long) {
			cv.put(col, (Long) v);
		} else if (v instanceof Double || v instanceof Float) {
			cv.put(col, ((Number) v).doubleValue());
		} else {
			cv.put(col, v.toString());
		}
	}

	/**
	 * This includes id; insert removes it again for a new model.
	 */
	private static ContentValues values(Object model) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Field> e : fields(model.getClass()).entrySet()) {
			put(cv, e.getKey(), get(model, e.getValue()));
		}
		return cv;
	}

	/** The value of a field as a query argument. */
	private static String arg(Object model, String column) {
		Field f = fields(model.getClass()).get(column);
		// This throws for a name that is not a stored field. That keeps update and delete, which
		// write whereColumn into the SQL, to known column names.
		if (f == null) {
			throw new IllegalArgumentException("No column " + column + " in " + model.getClass().getSimpleName());
		}
		Object v = get(model, f);
		if (v instanceof Boolean) {
			return ((Boolean) v) ? "1" : "0";
		}
		return v == null ? null : v.toString();
	}

	/**
	 * Column names are written into the SQL text, so only the class's own field names get through.
	 */
	private static void checkColumn(Class<?> clazz, String column) {
		if (!fields(clazz).containsKey(column)) {
			throw new IllegalArgumentException("No column " + column + " in " + clazz.getSimpleName());
		}
	}

	/**
	 * The class needs a no-argument constructor of any visibility; without one this throws
	 * IllegalStateException.
	 */
	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + clazz.getName(), e);
		}
	}

	private static <T> T fromCursor(Class<T> clazz, Cursor cursor) {
		T obj = newInstance(clazz);
		Map<String, Field> fields = fields(clazz);
		// Columns are matched by name. A column with no field is skipped, and a field with no
		// column keeps the value its constructor gave.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Field f = fields.get(cursor.getColumnName(i));
			if (f == null) {
				continue;
			}
			Class<?> t = f.getType();
			try {
				// A NULL leaves a primitive field at its constructor value and sets a boxed one to
				// null.
				if (cursor.isNull(i)) {
					if (!t.isPrimitive()) {
						f.set(obj, null);
					}
				} else if (t == String.class) {
					f.set(obj, cursor.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(obj, cursor.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(obj, cursor.getLong(i));
				} else if (t == double.class || t == Double.class) {
					f.set(obj, cursor.getDouble(i));
				} else if (t == float.class || t == Float.class) {
					f.set(obj, cursor.getFloat(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(obj, cursor.getInt(i) != 0);
				} else if (t == short.class || t == Short.class) {
					f.set(obj, cursor.getShort(i));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return obj;
	}

	private static <T> List<T> readAll(Class<T> clazz, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(clazz, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String where(Class<?> clazz, String[] columns) {
		// Without columns there is no WHERE and every row is returned; values must follow the
		// order of columns.
		if (columns == null || columns.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String col : columns) {
			checkColumn(clazz, col);
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append('"').append(col).append("\"=?");
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ writes

	public long insert(Object model) {
		return insert(db(), model);
	}

	/**
	 * Inserts the object's row; a model with id 0 is given the next free id. A row whose id is
	 * already stored is left as it is (-1 is returned).
	 */
	public long insert(SQLiteDatabase db, Object model) {
		ensureTable(db, model.getClass());
		ContentValues cv = values(model);
		// Only models with id 0 get a new id; other objects are inserted with all their fields as
		// they are.
		boolean newId = model instanceof AbstractModel && ((AbstractModel) model).getId() == 0;
		if (newId) {
			// Without an id value, SQLite picks one more than the largest rowid: with ids 1 to 5
			// stored, the new row gets 6.
			cv.remove("id");
		}
		long row = db.insertWithOnConflict(tableName(model.getClass()), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		// The returned rowid is the new id and is written back only on success; on -1 the model
		// keeps id 0.
		if (newId && row != -1) {
			try {
				fields(model.getClass()).get("id").set(model, (int) row);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return row;
	}

	public int update(AbstractModel model, String whereColumn) {
		return update(db(), model, whereColumn);
	}

	/**
	 * Writes every field of the model to the rows whose whereColumn has the model's value.
	 */
	public int update(SQLiteDatabase db, AbstractModel model, String whereColumn) {
		ensureTable(db, model.getClass());
		// Every field, id included, is written to every matching row, not only the first.
		return db.update(tableName(model.getClass()), values(model), "\"" + whereColumn + "\"=?",
				new String[] { arg(model, whereColumn) });
	}

	public int updateById(AbstractModel model) {
		return update(db(), model, "id");
	}

	public int delete(AbstractModel model, String whereColumn) {
		return delete(db(), model, whereColumn);
	}

	/**
	 * Deletes the rows whose whereColumn has the model's value.
	 */
	public int delete(SQLiteDatabase db, AbstractModel model, String whereColumn) {
		ensureTable(db, model.getClass());
		return db.delete(tableName(model.getClass()), "\"" + whereColumn + "\"=?", new String[] { arg(model, whereColumn) });
	}

	public int deleteById(AbstractModel model) {
		return delete(db(), model, "id");
	}

	// ------------------------------------------------------------------ reads

	public <T> T retrieve(Class<T> clazz, String column, Object value) {
		return find(db(), clazz, column, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T retrieve(SQLiteDatabase db, T model, String column, Object value) {
		return find(db, (Class<T>) model.getClass(), column, value);
	}

	/**
	 * The first row whose column has the value, or null.
	 */
	private <T> T find(SQLiteDatabase db, Class<T> clazz, String column, Object value) {
		ensureTable(db, clazz);
		checkColumn(clazz, column);
		// With no ORDER BY, SQLite decides which row comes back when several match. String.valueOf
		// turns a null value into the text "null".
		Cursor c = db.query(tableName(clazz), null, "\"" + column + "\"=?",
				new String[] { String.valueOf(value) }, null, null, null, "1");
		List<T> list = readAll(clazz, c);
		return list.isEmpty() ? null : list.get(0);
	}

	public AbstractModel retrieveById(Class<?> clazz, int id) {
		return retrieveById(clazz, String.valueOf(id));
	}

	public AbstractModel retrieveById(Class<?> clazz, String id) {
		if (clazz == null) {
			return null;
		}
		// clazz must be an AbstractModel subclass, or the cast throws.
		return (AbstractModel) find(db(), clazz, "id", id);
	}

	public boolean exists(SQLiteDatabase db, AbstractModel model, String column, Object value) {
		return retrieve(db, model, column, value) != null;
	}

	public <T> List<T> retrieveAll(Class<T> clazz) {
		// rowid order, which for model tables is id order.
		return retrieveAll(db(), clazz, null, null, "rowid", false);
	}

	public <T> List<T> retrieveAll(Class<T> clazz, String[] columns, String[] values, String orderBy, boolean distinct) {
		return retrieveAll(db(), clazz, columns, values, orderBy, distinct);
	}

	/**
	 * Rows whose columns equal the given values (all of them), in orderBy order.
	 */
	public <T> List<T> retrieveAll(SQLiteDatabase db, Class<T> clazz, String[] columns, String[] values, String orderBy, boolean distinct) {
		ensureTable(db, clazz);
		Cursor c = db.query(distinct, tableName(clazz), null, where(clazz, columns), values, null, null, orderBy, null);
		return readAll(clazz, c);
	}

	/**
	 * All rows in orderBy order, at most limit of them.
	 */
	public <T> List<T> retrieveAll(SQLiteDatabase db, Class<T> clazz, String orderBy, String limit) {
		ensureTable(db, clazz);
		return readAll(clazz, db.query(tableName(clazz), null, null, null, null, null, orderBy, limit));
	}

	public <T> List<T> retrieveAllFiltered(Class<T> clazz, String column, String value, String orderBy) {
		return retrieveAll(db(), clazz, new String[] { column }, new String[] { value }, orderBy, false);
	}

	/**
	 * Dialogs whose difficulty column holds one of the given levels, for one goal (goalId &lt; 0:
	 * every goal) and, when marker names a column, with markerTitle in it; popular ones by total
	 * views, the others newest id first.
	 */
	public <T> List<T> retrieveAllDialogsByDifficulty(Class<T> clazz, String[] difficultyColumn, int[] difficulties,
			boolean isPopular, boolean distinct, int goalId, String marker, String markerTitle) {
		SQLiteDatabase db = db();
		ensureTable(db, clazz);
		String col = difficultyColumn[0];
		checkColumn(clazz, col);
		StringBuilder sel = new StringBuilder("\"").append(col).append("\" IN (");
		List<String> args = new ArrayList<String>();
		// One placeholder per level: {1, 3} gives IN (?,?) with "1" and "3". An empty array gives
		// IN (), which SQLite treats as matching no row.
		for (int i = 0; i < difficulties.length; i++) {
			sel.append(i == 0 ? "?" : ",?");
			args.add(String.valueOf(difficulties[i]));
		}
		sel.append(")");
		// A class without a goalId field is not filtered by goal.
		if (goalId >= 0 && fields(clazz).containsKey("goalId")) {
			sel.append(" AND \"goalId\"=?");
			args.add(String.valueOf(goalId));
		}
		// An unknown marker column is ignored rather than reported; only a field name is ever
		// written into the SQL.
		if (marker != null && markerTitle != null && fields(clazz).containsKey(marker)) {
			sel.append(" AND \"").append(marker).append("\"=?");
			args.add(markerTitle);
		}
		// Without a viewCountsTotal field, popular dialogs also come newest id first.
		String order = isPopular && fields(clazz).containsKey("viewCountsTotal") ? "viewCountsTotal DESC" : "id DESC";
		return readAll(clazz, db.query(distinct, tableName(clazz), null, sel.toString(), args.toArray(new String[args.size()]),
				null, null, order, null));
	}

	// ------------------------------------------------------------------ links

	public void addLink(AbstractModel parent, int parentId, int childId) {
		addLink(db(), parent, parentId, childId);
	}

	/**
	 * Links a child of the parent's child class to the parent; a link made twice is kept once.
	 */
	public void addLink(SQLiteDatabase db, AbstractModel parent, int parentId, int childId) {
		// The parent object only picks the link table; the ids stored are the two passed in.
		Class<?> child = parent.getChildClass();
		if (child == null) {
			throw new IllegalArgumentException(parent.getClass().getSimpleName() + " has no child class");
		}
		ensureLinkTable(db, parent.getClass(), child);
		ContentValues cv = new ContentValues();
		cv.put(parent.getClass().getSimpleName(), parentId);
		cv.put(child.getSimpleName(), childId);
		db.insertWithOnConflict(linkTableName(parent.getClass(), child), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * The ids of the children linked to the parent, in the order they were linked.
	 */
	public List<String> getLinks(AbstractModel parent, int parentId) {
		List<String> ids = new ArrayList<String>();
		Class<?> child = parent.getChildClass();
		if (child == null) {
			return ids;
		}
		SQLiteDatabase db = db();
		ensureLinkTable(db, parent.getClass(), child);
		// Ids come back as text in rowid order, which is the order of linking.
		Cursor c = db.query(linkTableName(parent.getClass(), child), new String[] { child.getSimpleName() },
				"\"" + parent.getClass().getSimpleName() + "\"=?", new String[] { String.valueOf(parentId) }, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/**
	 * Deletes the parent's links whose column (a class name of the link table) holds the value of
	 * the model's field.
	 */
	public int deleteLinksWithId(AbstractModel parent, String column, String field) {
		Class<?> child = parent.getChildClass();
		if (child == null) {
			return 0;
		}
		// The column must be one of the link table's two class names, since it is written into the
		// SQL.
		if (!column.equals(parent.getClass().getSimpleName()) && !column.equals(child.getSimpleName())) {
			throw new IllegalArgumentException("No column " + column + " in the links of " + parent.getClass().getSimpleName());
		}
		SQLiteDatabase db = db();
		ensureLinkTable(db, parent.getClass(), child);
		// The value comes from the parent's field named by field; arg throws if the parent has no
		// such stored field.
		return db.delete(linkTableName(parent.getClass(), child), "\"" + column + "\"=?", new String[] { arg(parent, field) });
	}

	// ------------------------------------------------------------------ class change

	/** Content tables that belong to the active class (courses and what hangs under them). */
	private static final String[] CLASS_CONTENT_PREFIXES = { "course", "unit", "ecactivity", "vocabquiz",
			"rootquizword", "quizexample", "featuredword" };

	/**
	 * Deletes the courses, units, activities and quizzes of the previous class, with their links.
	 */
	public void deleteContentDataWhenActiveClassChanged() {
		deleteTables(CLASS_CONTENT_PREFIXES);
	}

	/**
	 * Deletes the progress kept for the previous class.
	 */
	public void deleteProgressDataWhenActiveClassChanged() {
		// Null prefixes match every table, so every table of the store is emptied.
		deleteTables(null);
	}

	/**
	 * Rows are deleted and the tables kept, so knownTables stays right, unlike after dropAll.
	 */
	private void deleteTables(String[] prefixes) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		List<String> tables = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String t : tables) {
			boolean match = prefixes == null;
			// For null prefixes, match starts true, so the loop never reads prefixes.length.
			for (int i = 0; !match && i < prefixes.length; i++) {
				match = t.startsWith(prefixes[i]);
			}
			if (match) {
				db.delete("\"" + t + "\"", null, null);
			}
		}
		Log.d(TAG, "class changed, emptied " + (prefixes == null ? "all" : "class content") + " tables");
	}
}
