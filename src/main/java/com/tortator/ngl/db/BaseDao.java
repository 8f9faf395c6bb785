/*
 * Base for table access objects: holds the database handle, table name and key column, and offers
 * key-based get and delete plus raw execute and query helpers. Subclasses supply assemble to turn
 * the current cursor row into an object. Dates cross to the database as millisecond longs through
 * toDbTime and toDate.
 */
package com.tortator.ngl.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseDao {
	
    protected String tableName;
    protected SQLiteDatabase db = null;
    /**
     * Key column used by get and delete(Serializable); the three-argument constructor replaces
     * this default.
     */
    protected String pk = "_id";
    Object t = null;

    public BaseDao(SQLiteDatabase db, String tableName) {
        this.tableName = tableName;
        this.db = db;
    }

    public BaseDao(SQLiteDatabase db, String tableName, String pkColName) {
        this(db, tableName);
        this.pk = pkColName;
    }

    protected void checkAccessable() {
        if (this.db == null)
            new RuntimeException(new NullPointerException(
                    "db is null"));
        if (!this.db.isOpen())
            new RuntimeException(new SQLiteException(
                    "db is already closed"));
    }

    protected void checkProcessable() {
        checkAccessable();
        if (this.db.isReadOnly())
            new RuntimeException(new SQLiteException(
                    "db is read only"));
    }
    
    protected abstract Object assemble(Cursor paramCursor);
    
    /**
     * null maps to 0, and toDate maps 0 or less back to null, so a Date at epoch 0 also reads back
     * as null; 1500 ms stays 1500 both ways.
     */
    public static long toDbTime(Date date) {
        return date == null ? 0 : date.getTime();
    }
    
    public static Date toDate(long dbtime) {
        return dbtime > 0 ? new Date(dbtime) : null;
    }
    
    public void executeSQL(String sql) {
        if (this.db == null) {
            return;
        }
        try {
            checkProcessable();
            this.db.execSQL(sql);
        } catch (SQLException e) {
        }
    }

    /**
     * Nothing runs when db or bindArgs is null, and any SQLException is dropped, so callers cannot
     * tell that a write failed.
     */
    public void executeSQL(String sql, Object[] bindArgs) {
        if (this.db == null) {
            return;
        }
        try {
        	checkProcessable();
            if (bindArgs != null)
                this.db.execSQL(sql, bindArgs);
        }
        catch (SQLException e) {
        }
    }
    
    public void delete(String colName, Object colValue) {
        if(this.db == null){
        	return;
        }
    	// colName is placed into the SQL text rather than bound, while colValue is bound as its
    	// toString() and must be non-null.
    	String sql = "delete from " + this.tableName + " where " + colName + "=?";
        Object[] bindArgs = { colValue.toString() };

        executeSQL(sql, bindArgs);
    }
    
    public void delete(Serializable pkValue) {
    	if(this.db == null){
        		return;
        }
        String sql = "delete from " + this.tableName + " where " + this.pk + "=?";
        Object[] bindArgs = { pkValue };

        executeSQL(sql, bindArgs);
    }
    
    public Object get(Serializable pkValue) {
    	Object obj = null;
    	if(this.db == null){
        	return null;
        }
        String sql = "select * from " + this.tableName + " where " + this.pk + "=?";
        String[] selectionArgs = { String.valueOf(pkValue) };

        Cursor c = query(sql, selectionArgs);
        // Only the first row is assembled, and the cursor is closed right after, so assemble must
        // copy everything it needs.
        if (c.moveToNext()) {
            obj = assemble(c);
        }
        c.close();
        return obj;
    }
    
    /**
     * Returns null when db is null; otherwise the caller owns the cursor and must close it.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        Cursor c = null;
        if (this.db == null) {
            return null;
        }
        c = this.db.rawQuery(sql, selectionArgs);

        return c;
    }
}
