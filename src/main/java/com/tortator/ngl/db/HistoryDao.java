/*
 * Stores play history in historyinfo, with the BookShelf of each entry serialized to a string in
 * the msginfo column. insert first deletes the row for the same user and dialog, then writes a new
 * one. Reads rebuild HistoryInfo objects through assemble. Rows with userid 0 are shared: the
 * per-user list and delete also cover them, while the NoLogin methods touch only them. query_Level
 * reads the description of an angli_edu_type row seeded by DBOpenHandler.
 */
package com.tortator.ngl.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.HistoryInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao extends BaseDao {
    public final static String TABLE_NAME = DBOpenHandler.TABLE_NAME_HISTORYINFO;

    public HistoryDao(SQLiteDatabase db) {
        super(db, TABLE_NAME, "id");
    }

    @Override
    protected Object assemble(Cursor cursor) {
        HistoryInfo curItem = new HistoryInfo();
        assemble(curItem, cursor);
        return curItem;
    }

    protected void assemble(HistoryInfo curItem, Cursor cursor) {
        curItem.dialogId = cursor.getInt(cursor.getColumnIndex("dialogid"));
        // time is read as a long and converted by toDate, pairing with toDbTime in save, so "order
        // by time" follows that stored value.
        curItem.timePlay = toDate(cursor.getLong(cursor.getColumnIndex("time")));
        curItem.msginfo = cursor.getString(cursor.getColumnIndex("msginfo"));
        curItem.userId = cursor.getInt(cursor.getColumnIndex("userid"));
        curItem.curItem = new BookShelf();
        curItem.level = cursor.getString(cursor.getColumnIndex("level"));
        try {
            // On IOException or ClassNotFoundException the error is swallowed and the empty
            // BookShelf set above stays, so a bad msginfo yields an empty shelf rather than an
            // exception.
            curItem.curItem = ((BookShelf) StringUtils.obfromString(curItem.msginfo));
        } catch (IOException | ClassNotFoundException e) {
        }
    }

    private void save(String strSQL, HistoryInfo curItem) {
        // The order must match the column list built in insert: dialogid, time, userid, msginfo,
        // level.
        Object[] params = new Object[]{Integer.valueOf(curItem.dialogId), toDbTime(curItem.timePlay), Integer.valueOf(curItem.userId), curItem.msginfo, curItem.level};
        executeSQL(strSQL, params);
    }

    public void insert(HistoryInfo curItem) {
        if (curItem.userId == 0) {
            // For userid 0 only the dialog id is passed to BaseDao.delete, so no user filter is
            // applied to this removal.
            delete("dialogid", Integer.valueOf(curItem.dialogId));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append(tableName).append(" where userid =").append(curItem.userId)
                    .append(" and dialogid =").append(curItem.dialogId);
            executeSQL(sb.toString());
        }
        String strSQL;
        try {
            // If serialization fails, msginfo keeps whatever value it already held, and that value
            // is written instead.
            curItem.msginfo = StringUtils.obtoString(curItem.curItem);
        } catch (IOException e) {
        }
        strSQL = "insert into " + tableName
                + " (dialogid, time,userid, msginfo,level)" + " values(?,?,?,?,?)";
        save(strSQL, curItem);
    }

    /**
     * Returns the user's rows together with every userid 0 row, newest first. A dialog can appear
     * twice, once per user id. An empty list comes back when db is null.
     */
    public List<Object> GetHistoryList(int userId) {
        List<Object> list = new ArrayList<>();
        if (db != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ")
                    .append(tableName)
                    .append(" where userid = 0 or userid = ")
                    .append(userId)
                    .append(" order by time desc ");
            Cursor cursor = query(sb.toString(), new String[0]);
            while (cursor.moveToNext()) {
                list.add(assemble(cursor));
            }
            cursor.close();
            return list;
        } else {
            return list;
        }
    }
    public List<Object> getNoLoginHistoryList() {
        List<Object> list = new ArrayList<>();
        if (db != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ")
                    .append(tableName)
                    .append(" where userid = 0 order by time desc ");
            Cursor cursor = query(sb.toString(), new String[0]);
            while (cursor.moveToNext()) {
                list.add(assemble(cursor));
            }
            cursor.close();
            return list;
        } else {
            return list;
        }
    }

    public int countNologin() {
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table;
        // isWatched relies on the same fact.
        String sql = "select count(*) c from " + tableName + " where userid = 0 " ;
        Cursor cursor = query(sql, new String[0]);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    /**
     * This also removes every userid 0 row, matching what GetHistoryList returns for this user.
     */
    public void deleteAll(int userId) {
        if (db != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(tableName)
                    .append(" where userid = 0 or userid = ").append(userId);
            executeSQL(sb.toString());
        }
    }
    public void deleteNoLogin() {
        if (db != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(tableName)
                    .append(" where userid = 0 ");
            executeSQL(sb.toString());
        }
    }

    public boolean isWatched(int userId, int dialogid) {
        StringBuilder sb = new StringBuilder();
        sb.append("select count(*) c from ")
                .append(" ")
                .append(tableName)
                .append(" where userid =").append(userId).append(" and dialogid =").append(dialogid);
        Cursor c = query(sb.toString(), new String[0]);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count != 0;
    }


    /**
     * Takes the description of the last matching row, or "" when the id is absent; for id 6 this
     * is the description seeded with parent_id 2.
     */
    public String query_Level(long id){
        String sql = "select description " +
                " from angli_edu_type where id = ? ";
        Cursor c = query(sql, new String[]{String.valueOf(id)});
        String description="";
        while (c.moveToNext()) {
            description =c.getString(c.getColumnIndex("description"));
        }
        c.close();
        return description;
    }
}
