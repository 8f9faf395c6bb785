/*
 * Schema step that adds two tables with their indexes. EC_PREFERENCE is a per-account key/value
 * store. EC_COURSE_LINE_FEATURED_WORD_MATCH links course, unit, dialog and line ids to word root,
 * head and word ids with a sequence. Every statement uses IF NOT EXISTS, so running it on a
 * database that already has these objects changes nothing.
 */
package com.galteren.android.core.data.processor;

import android.database.sqlite.SQLiteDatabase;

public class EcContentDbMigrationVersion10 extends EcDbMigration {

    public EcContentDbMigrationVersion10(SQLiteDatabase db, int oldVersion, int newVersion) {
        super(db, oldVersion, newVersion);
    }

    /**
     * Returning null ends the migration chain after this step.
     */
    @Override
    public EcMigrationChain getNextChain() {
        return null;
    }

    @Override
    public void migrate() {
        db.execSQL("CREATE TABLE IF NOT EXISTS 'EC_PREFERENCE' ('PREFERENCE_ID' INTEGER PRIMARY KEY ," +
            "'ACCOUNT_ID' INTEGER,'KEY' TEXT,'VALUE' TEXT);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_PREFERENCE_ACCOUNT_ID ON EC_PREFERENCE (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_PREFERENCE_KEY ON EC_PREFERENCE (KEY);");
        // The unique index on (ACCOUNT_ID, KEY) allows at most one row per key per account. A
        // plain INSERT of a second row for the same pair fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDX_EC_PREFERENCE_ACCOUNT_ID_KEY ON EC_PREFERENCE " +
            "(ACCOUNT_ID,KEY);");

        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, unlike PREFERENCE_ID,
        // which is a plain INTEGER PRIMARY KEY.
        db.execSQL("CREATE TABLE IF NOT EXISTS 'EC_COURSE_LINE_FEATURED_WORD_MATCH' ('ID' INTEGER PRIMARY KEY " +
            "AUTOINCREMENT ,'COURSE_ID' INTEGER,'COURSE_UNIT_ID' INTEGER,'DIALOG_ID' INTEGER,'LINE_ID' INTEGER," +
            "'WORD_ROOT_ID' INTEGER,'WORD_HEAD_ID' INTEGER,'WORD_ID' INTEGER,'SEQUENCE' INTEGER);");
        // Each of the seven id columns gets its own single-column index; SEQUENCE has none.
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_COURSE_ID ON " +
            "EC_COURSE_LINE_FEATURED_WORD_MATCH (COURSE_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_COURSE_UNIT_ID ON " +
            "EC_COURSE_LINE_FEATURED_WORD_MATCH (COURSE_UNIT_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_DIALOG_ID ON " +
            "EC_COURSE_LINE_FEATURED_WORD_MATCH (DIALOG_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_LINE_ID ON " +
            "EC_COURSE_LINE_FEATURED_WORD_MATCH (LINE_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_WORD_ROOT_ID ON " +
            "EC_COURSE_LINE_FEATURED_WORD_MATCH (WORD_ROOT_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_WORD_HEAD_ID ON " +
            "EC_COURSE_LINE_FEATURED_WORD_MATCH (WORD_HEAD_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_WORD_ID ON " +
            "EC_COURSE_LINE_FEATURED_WORD_MATCH (WORD_ID);");
    }
}
