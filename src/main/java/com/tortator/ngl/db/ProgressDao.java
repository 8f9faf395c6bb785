/*
 * Keeps one progress row per dialog in progressinfo, holding watch, learn and speak strings.
 * insert deletes the existing rows for the dialog id, then writes the new values. GetProgressList
 * loads the whole table into a map keyed by dialog id. The table is created by DBOpenHandler, so
 * TABLE_NAME must match the name used there.
 */
package com.tortator.ngl.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortator.ngl.bean.ProgressInfo;

import java.util.HashMap;

public class ProgressDao extends BaseDao {
    public final static String TABLE_NAME = "progressinfo";

    public ProgressDao(SQLiteDatabase db) {
        super(db, TABLE_NAME, "id");
    }

    @Override
    protected Object assemble(Cursor cursor) {
        ProgressInfo curItem = new ProgressInfo();
        assemble(curItem, cursor);
        return curItem;
    }

    protected void assemble(ProgressInfo curItem, Cursor cursor) {
        curItem.dialogId = cursor.getInt(cursor.getColumnIndex("dialogid"));
        curItem.strProgressWatch = cursor.getString(cursor.getColumnIndex("watch"));
        curItem.strProgressLearn = cursor.getString(cursor.getColumnIndex("learn"));
        curItem.strProgressSpeak = cursor.getString(cursor.getColumnIndex("speak"));
    }

    private void save(String strSQL, ProgressInfo curItem) {
        // The parameter order follows the column list in insert: dialogid, watch, learn, speak.
        Object[] params = new Object[]{
                Integer.valueOf(curItem.dialogId),
                curItem.strProgressWatch,
                curItem.strProgressLearn,
                curItem.strProgressSpeak};
        executeSQL(strSQL, params);
    }

    public void insert(ProgressInfo curItem) {
        // Deleting before inserting keeps a dialog from gaining a second row, which
        // GetProgressList would otherwise collapse to whichever row the cursor returns last.
        delete("dialogid", Integer.valueOf(curItem.dialogId));
        String strSQL = "insert into " + tableName
                + " (dialogid, watch, learn, speak)" + " values(?,?,?,?)";
        save(strSQL, curItem);
    }

    public HashMap<Integer, ProgressInfo> GetProgressList() {
        HashMap<Integer, ProgressInfo> mapProgress = new HashMap<>();
        if (db != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(tableName).append(" ");
            ProgressInfo curItem;
            Cursor cursor = query(sb.toString(), new String[0]);
            while (cursor.moveToNext()) {
                curItem = (ProgressInfo) assemble(cursor);
                // A repeated dialogId replaces the earlier entry; an empty table or a null db
                // gives an empty map.
                mapProgress.put(curItem.dialogId, curItem);
            }
            cursor.close();
            return mapProgress;
        } else {
            return mapProgress;
        }
    }
}
