/*
 * Process-wide access point to the local "echistory" SQLite database: getInstance returns one
 * shared instance, Init opens the database and builds the history, progress and type DAOs, and
 * most methods then forward to those DAOs. The unbound and json_cache tables are handled directly
 * with SQL on mUserdb. Init must run before any other method, because the DAOs and mUserdb stay
 * null until then.
 */
package com.tortator.ngl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortator.ngl.bean.Angli_edu_type;
import com.tortator.ngl.bean.HistoryInfo;
import com.tortator.ngl.bean.Json_Cache;
import com.tortator.ngl.bean.ProgressInfo;
import com.tortator.ngl.bean.Unbound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBHelper {

    /**
     * Created lazily by getInstance and held in this static field from then on; a later Init call
     * swaps its context and rebuilds its DAOs.
     */
    private static DBHelper helper;

    public void Init(Context mainContext) {
        this.mMainContext = mainContext;
        // The database is opened first so that the DAOs below all receive the same open handle.
        GetUserDB();
        mHistoryDao = new HistoryDao(mUserdb);
        mProgressDao = new ProgressDao(mUserdb);
        typeDao = new Angli_edu_type_Dao(mUserdb);
    }

    public void GetUserDB() {
        // Reopens only if there is no handle or it was closed; DAOs built earlier keep their old
        // handle, because only mUserdb is replaced here.
        if (mUserdb == null || !mUserdb.isOpen()) {
            mUserdb = new DBOpenHandler(mMainContext, "echistory")
                    .getWritableDatabase();
        }
    }

    /**
     * Closing leaves mUserdb set, so the next GetUserDB sees that it is not open and opens a fresh
     * handle.
     */
    public void CloseDB() {
            if (mUserdb != null  && mUserdb.isOpen()) {
                mUserdb.close();
            }
    }

    public void InsertHistory(final HistoryInfo info) {
        mHistoryDao.insert(info);
    }

    public void InsertType(final Angli_edu_type type) {
        typeDao.insert(type);
    }
    public List getNoLoginHistoryList() {
        return mHistoryDao.getNoLoginHistoryList();
    }

    public int countNologin() {
        return mHistoryDao.countNologin();
    }

    public List getHistoryList(int userId) {
        return mHistoryDao.GetHistoryList(userId);
    }

    public void deleteAllHistory(int userId) {
        mHistoryDao.deleteAll(userId);
    }

    public void deleteNologinHistory() {
        mHistoryDao.deleteNoLogin();
    }

    public void InsertProgress(final ProgressInfo info) {
        mProgressDao.insert(info);
    }
    
    public HashMap<Integer, ProgressInfo> getProgressList() {
        return mProgressDao.GetProgressList();
    }
    
    public boolean isWatched(int userId, int dialogid) {
        return mHistoryDao.isWatched(userId, dialogid);
    }
    public String query_Level(long ID) {
        return mHistoryDao.query_Level(ID);
    }

    public void addUnbound(int id, String lookUrl, String unlookUrl,
          String title, int status) {

        // Values bind by position with no column list, so the argument order must match the
        // table's column order.
        String add_sql = "INSERT INTO unbound VALUES(?,?,?,?,?)";
        mUserdb.execSQL(add_sql, new String[] { String.valueOf(id), lookUrl,
                unlookUrl, title,String.valueOf(status)});
    }

    public void updataUnbound(int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Writes the given status to every row of the table.
        mUserdb.update("unbound", cv, null, null);
    }

    public List<Unbound> getUnboundInfo() {
        Cursor c = null;
        List<Unbound> list = new ArrayList<Unbound>();
        try {
            // Any exception while reading is printed and the rows read so far are returned, so the
            // result is never null but may be partial.
            c = query_bound();
            while (c.moveToNext()) {
                Unbound u = new Unbound(
                        c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("lookUrl")),
                        c.getString(c.getColumnIndex("unlookUrl")),
                        c.getString(c.getColumnIndex("title")),
                        c.getInt(c.getColumnIndex("status")));
                list.add(u);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;

    }


    /**
     * Returns an open cursor over every unbound row; the caller must close it, as getUnboundInfo
     * does in its finally block.
     */
    public Cursor query_bound() {
        Cursor c  = mUserdb.rawQuery("select * from unbound",
                null);
        return c;
    }

    public void delete_info(long lookID) {
        String delect_userinfo = "delete from unbound where id=?";
        mUserdb.execSQL(delect_userinfo,
                new String[] { String.valueOf(lookID) });
    }

    public void delete_all_info( ) {
        String delect_userinfo = "delete from unbound";
        // The empty argument array binds nothing, so every unbound row is deleted.
        mUserdb.execSQL(delect_userinfo,
                new String[] {});
    }

    public Unbound query_bookinfo(long id) {
        Unbound unbound = null;

        Cursor c = null;
        try {
            c = mUserdb.rawQuery(
                    "select * from unbound where id=?",
                    new String[] { "" + id });
            // If several rows share the id, the last one read wins; with no match, or if reading
            // fails, the method returns null.
            while (c.moveToNext()) {
                unbound = new Unbound(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("lookUrl")),
                        c.getString(c.getColumnIndex("unlookUrl")), c.getString(c.getColumnIndex("title")),
                        c.getInt(c.getColumnIndex("status")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return unbound;
    }
     public  void delete_cache(int id){
         // Removes every cached entry with this id whatever its type; the two-argument form
         // narrows this to one type.
         String delect_cache = "delete from json_cache where id=?";
         mUserdb.execSQL(delect_cache,
                 new String[] { String.valueOf(id) });
    }

     public Json_Cache  query_json_cache(int id){
         Json_Cache json_cache = null;

         Cursor c = null;
         try {
             c = mUserdb.rawQuery(
                     "select * from json_cache where id=?",
                     new String[] {String.valueOf(id) });
             // As in query_bookinfo, the last row read wins, and the result is null when nothing
             // matches or reading failed.
             while (c.moveToNext()) {
                 json_cache = new Json_Cache(c.getInt(c.getColumnIndex("id")),
                         c.getInt(c.getColumnIndex("type")), c.getString(c.getColumnIndex("json")),
                         c.getString(c.getColumnIndex("time")));
             }
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             try {
                 if (c != null) {
                     c.close();
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
         return json_cache;
    }

     public void update_json_cache(int id,int type,String json ,String time) {
         // Issues a plain INSERT, so it adds a row and does not alter an existing one; nothing
         // here catches an SQLException from execSQL.
         String insert_json= "insert into json_cache (id, type,json, time) values(?,?,?,?)";
         mUserdb.execSQL(insert_json,new String[] {
                 String.valueOf(id),
                 String.valueOf(type), json,
                 time});
    }

     public Json_Cache query__bookinfo_json_cache(int id,int type){
         Json_Cache json_cache = null;

         Cursor c = null;
         try {
             c = mUserdb.rawQuery(
                     "select * from json_cache where id=? and type=?",
                     new String[] {String.valueOf(id),
                             String.valueOf(type) });
             while (c.moveToNext()) {
                 json_cache = new Json_Cache(c.getInt(c.getColumnIndex("id")),
                         c.getInt(c.getColumnIndex("type")), c.getString(c.getColumnIndex("json")),
                         c.getString(c.getColumnIndex("time")));
             }
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             try {
                 if (c != null) {
                     c.close();
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
         return json_cache;
    }

     public void delete_cache(int id,int type) {
         String delect_cache = "delete from json_cache where id=? and type=?";
         mUserdb.execSQL(delect_cache, new String[] {String.valueOf(id),String.valueOf(type)});
    }

    public static DBHelper getInstance() {
        // The instance is built on the first call and reused after that; its fields stay null
        // until Init runs.
        if (helper == null) {
            helper = new DBHelper();
        }
        return helper;
    }

    /**
     * Context used to open the database in GetUserDB.
     */
    public Context mMainContext;
    /**
     * Public handle shared with the unbound and json_cache queries; null until Init or GetUserDB
     * runs.
     */
    public SQLiteDatabase mUserdb = null;
    private HistoryDao mHistoryDao = null;
    private ProgressDao mProgressDao = null;
    private Angli_edu_type_Dao typeDao = null;
}
