/*
 * Maps rows of the angli_edu_type table to Angli_edu_type objects and writes them back, building
 * on BaseDao with "id" as the key column. BaseDao.get calls assemble for the row it reads, and
 * insert binds each field through executeSQL.
 */
package com.tortator.ngl.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortator.ngl.bean.Angli_edu_type;

public class Angli_edu_type_Dao extends BaseDao{

    public Angli_edu_type_Dao(SQLiteDatabase db) {
        super(db, "angli_edu_type", "id");
    }

    @Override
    protected Object assemble(Cursor cursor) {
        Angli_edu_type type = new Angli_edu_type();
        assemble(type, cursor);
        return type;
    }
    /**
     * Reads columns by name; the two dates are stored as millisecond longs, so a stored 0 comes
     * back as null through toDate.
     */
    protected void assemble(Angli_edu_type type, Cursor c) {
        type.setId(c.getInt(c.getColumnIndex("id")));
        type.setClient_id(c.getString(c.getColumnIndex("client_id")));
        type.setCreated_by(c.getString(c.getColumnIndex("created_by")));
        type.setCreated_date(toDate(c.getLong(
                c.getColumnIndex("created_date"))));
        type.setLock_version(c.getInt(c.getColumnIndex("lock_version")));
        type.setUpdated_by(c.getString(c.getColumnIndex("updated_by")));
        type.setUpdated_date(toDate(c.getLong(
                c.getColumnIndex("updated_date")))
        );
        type.setDescription(c.getString(c.getColumnIndex("description")));
        type.setParent_id(c.getInt(c.getColumnIndex("parent_id")));
        type.setType_name(c.getString(c.getColumnIndex("type_name")));
    }
    public void insert(Angli_edu_type type) {
        String sql = "insert into " + this.tableName
                + " (id, client_id,created_by, created_date,lock_version,updated_by," +
                "updated_date,description,parent_id,type_name) values(?,?,?,?,?,?,?,?,?,?)";
        save(sql + "", type);
    }
    private void save(String sql, Angli_edu_type type){

        // Values must follow the column order in insert's SQL; dates go through toDbTime, so a
        // null date is written as 0.
        Object[] objs = new Object[] { type.getId(),
                type.getClient_id(),type.getCreated_by(),
                toDbTime(type.getCreated_date()),type.getLock_version(),
                type.getUpdated_by(),
                toDbTime(type.getUpdated_date()),
                type.getDescription(),type.getParent_id(),type.getType_name()};
        // An SQLException from the insert is caught inside executeSQL, so a failed write gives the
        // caller no sign.
        executeSQL(sql, objs);
    }
}
