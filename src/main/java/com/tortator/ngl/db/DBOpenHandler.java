/*
 * Creates and versions the app's SQLite database. On first creation it builds the historyinfo,
 * progressinfo, angli_edu_type, unbound and json_cache tables, then queues a background task that
 * seeds angli_edu_type with 23 fixed rows. SQLiteOpenHelper calls onCreate for a new database file
 * and onUpgrade when the stored version is below DB_VERSION; an upgrade from version 1 adds
 * progressinfo and reruns onCreate. Every CREATE uses IF NOT EXISTS, so running the creation path
 * again keeps existing tables and their rows. Because the seed runs asynchronously, angli_edu_type
 * can be empty for a short time after onCreate returns.
 */
package com.tortator.ngl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortator.ngl.util.ThreadPoolManager;

public class DBOpenHandler extends SQLiteOpenHelper
{
	/**
	 * Passed to SQLiteOpenHelper; raising it makes existing installs go through onUpgrade with
	 * their old version number.
	 */
	private static final int DB_VERSION = 10;

	public static final String TABLE_NAME_HISTORYINFO = "historyinfo";

	private static final int DB_MIN_VERSION = 2;
	private String name = null;

	public DBOpenHandler(Context context, String name)
	{
		// A null factory selects the default cursor factory; the name is kept only so getName can
		// return it.
		super(context, name, null, DB_VERSION);
		this.name = name;
	}

	private String addTmpField(String strSql)
	{
		return addTmpField(strSql, DB_VERSION);
	}

	/**
	 * Appends iVer-1 placeholder columns and closes the column list, with no comma after the last
	 * one: for iVer 3 it adds "field1 NUMERIC,field2 NUMERIC)". For iVer 1 or less the loop does
	 * not run and only ")" is appended.
	 */
	private String addTmpField(String strSql, int iVer)
	{
		for (int i = 1; i < iVer; ++i)
		{
			String strAppend = "field" + i + " NUMERIC";
			if (i < iVer - 1)
				strAppend += ",";
			strSql += strAppend;
		}
		strSql += ")";
		return strSql;
	}

	public String getName() 
	{
		return name;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE IF NOT EXISTS historyinfo(id INTEGER primary key autoincrement, dialogid INTEGER, time VARCHAR(50), userid INTEGER, msginfo VARCHAR(500), level VARCHAR(500))";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS progressinfo(id INTEGER primary key autoincrement, dialogid INTEGER, watch VARCHAR(20), learn VARCHAR(20), speak  VARCHAR(20))";
		db.execSQL(sql);
        sql ="CREATE TABLE IF NOT EXISTS angli_edu_type (id INTEGER primary key autoincrement,client_id varchar(255) ,created_by varchar(20) DEFAULT 'ADMIN',created_date timestamp ,lock_version bigint(14) DEFAULT '0',updated_by varchar(255) ,updated_date timestamp ,description varchar(255) ,parent_id bigint(20) ,type_name varchar(255) ) ";
        db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS unbound(id INTEGER primary key autoincrement,lookUrl varchar(200),unlookUrl varchar(200),title varchar(200),status INTEGER)";
		db.execSQL(sql);
		// Queued after the angli_edu_type CREATE above, so the background inserts find the table;
		// json_cache below may be created before or after they run.
		insert_angli_edu_type_sql(db);
		String sql_cache = "CREATE TABLE IF NOT EXISTS json_cache(id INTEGER,type INTEGER,json TEXT,time TEXT)";
		db.execSQL(sql_cache);
	}

	// Fills the education type table on a background thread in one transaction
	private void insert_angli_edu_type_sql(final SQLiteDatabase db)
	{
		// Rows use explicit ids and the column order id, client_id, created_by, created_date,
		// lock_version, updated_by, updated_date, description, parent_id, type_name. parent_id
		// links the rows into a tree: ids 1, 15 and 18 have parent 0, and 2 to 5 sit under 1. Rows
		// 6-8, 9-11, 21-23 and 12-14 sit under 2, 3, 4 and 5, and rows 16, 17, 19 and 20 sit under
		// 15.
		Runnable new_angli_edu_type = new Runnable() {
			@Override
			public void run()
			{
				db.beginTransaction();
				try
				{
					String sql = null;
					sql = "INSERT INTO angli_edu_type VALUES(1, NULL, 'ADMIN', NULL, 0, NULL, NULL, '精品', 0, '精品')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(2, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿', 1, '幼儿')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(3, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前', 1, '学前')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(4, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学', 1, '小学')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(5, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中', 1, '初中')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(6, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/初级', 2, '初级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(7, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/中级', 2, '中级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(8, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/高级', 2, '高级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(9, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/初级', 3, '初级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(10, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/中级', 3, '中级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(11, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/高级', 3, '高级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(12, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/初级', 5, '初级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(13, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/中级', 5, '中级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(14, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/高级', 5, '高级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(15, NULL, 'ADMIN', NULL, 0, NULL, NULL, '频道', 0, '频道')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(16, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'NGL', 15, 'NGL')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(17, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'VOA', 15, 'VOA')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(18, NULL, 'ADMIN', NULL, 0, NULL, NULL, '热门', 0, '热门')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(19, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'TED', 15, 'TED')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(20, NULL, 'ADMIN', NULL, 0, NULL, NULL, '我眼看英语', 15, '我眼看英语')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(21, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/初级', 4, '初级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(22, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/中级', 4, '中级')";
					db.execSQL(sql);
					sql = "INSERT INTO angli_edu_type VALUES(23, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/高级', 4, '高级')";
					db.execSQL(sql);
					// Reached only when all 23 inserts succeed. If any insert throws, for example
					// on an id that already exists, the catch logs it and endTransaction rolls
					// back every row of this batch.
					db.setTransactionSuccessful();
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					db.endTransaction();
				}
			}
		};
		// The task runs later on a pool thread and keeps using the db reference after onCreate has
		// returned.
		ThreadPoolManager.getInstance().addTask(new_angli_edu_type);
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only upgrades from version 1 change the schema, by adding progressinfo and the tables
		// created in onCreate; every other version step leaves existing tables as they are.
		if (oldVersion == 1)
		{
			String sql = "CREATE TABLE IF NOT EXISTS progressinfo(id INTEGER primary key autoincrement, dialogid INTEGER, watch VARCHAR(20), learn VARCHAR(20), speak  VARCHAR(20))";
			db.execSQL(sql);
			// This also runs the progressinfo CREATE a second time, which IF NOT EXISTS makes
			// harmless, and it queues the seed rows.
			onCreate(db);
		}
	}
}
