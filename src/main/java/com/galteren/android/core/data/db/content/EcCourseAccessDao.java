/*
 * Maps EcCourseAccess entities to the SQLite table EC_COURSE_ACCESS for greenDAO. createTable and
 * dropTable manage the schema. bindValues writes an entity into statement slots 1 to 7. Both
 * readEntity overloads read cursor columns offset+0 to offset+6 back, and updateKeyAfterInsert
 * copies the autoincrement row id into the entity. The same column order is shared by the
 * Properties ordinals, the DDL, the binding and the reading, so any change must be applied to all
 * four together.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table EC_COURSE_ACCESS.
 */
public class EcCourseAccessDao extends AbstractDao<EcCourseAccess, Long> {

    public static final String TABLENAME = "EC_COURSE_ACCESS";

    /**
     * Properties of entity EcCourseAccess.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which must equal the cursor offset used in
         * readEntity. It is one less than the bind index. Only the first property is flagged as
         * the primary key.
         */
        public final static Property CourseAccessId = new Property(0, Long.class, "courseAccessId", true, "COURSE_ACCESS_ID");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property CourseId = new Property(2, Long.class, "courseId", false, "COURSE_ID");
        public final static Property HasAccess = new Property(3, Boolean.class, "hasAccess", false, "HAS_ACCESS");
        public final static Property SubjectToPaywall = new Property(4, Boolean.class, "subjectToPaywall", false, "SUBJECT_TO_PAYWALL");
        public final static Property DateCreated = new Property(5, Date.class, "dateCreated", false, "DATE_CREATED");
        public final static Property DateExpires = new Property(6, Date.class, "dateExpires", false, "DATE_EXPIRES");
    };


    public EcCourseAccessDao(DaoConfig config) {
        super(config);
    }

    public EcCourseAccessDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The flag is applied to the table and to all three indexes, so repeated calls with true
        // succeed instead of failing on existing objects.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_ACCESS' (" + //
                   "'COURSE_ACCESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: courseAccessId
                   "'ACCOUNT_ID' INTEGER," + // 1: accountId
                   "'COURSE_ID' INTEGER," + // 2: courseId
                   "'HAS_ACCESS' INTEGER," + // 3: hasAccess
                   "'SUBJECT_TO_PAYWALL' INTEGER," + // 4: subjectToPaywall
                   "'DATE_CREATED' INTEGER," + // 5: dateCreated
                   "'DATE_EXPIRES' INTEGER);"); // 6: dateExpires
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_ACCESS_ACCOUNT_ID ON EC_COURSE_ACCESS (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_ACCESS_COURSE_ID ON EC_COURSE_ACCESS (COURSE_ID);");
        // Allows at most one row per account and course pair, and an insert that repeats a pair
        // fails with a constraint error. SQLite treats NULLs as distinct here, so rows with a null
        // account or course id are not restricted.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_COURSE_ACCESS_ACCOUNT_ID_COURSE_ID ON EC_COURSE_ACCESS (ACCOUNT_ID,COURSE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes a table's indexes along with the table, so the three indexes need no
        // separate drop.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_ACCESS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseAccess entity) {
        // The statement may be reused, so bindings are cleared first; a null field then stays NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long courseAccessId = entity.getCourseAccessId();
        if (courseAccessId != null) {
            // Bind indexes are one-based, so each slot is the Properties ordinal plus one.
            stmt.bindLong(1, courseAccessId);
        }

        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }

        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(3, courseId);
        }

        Boolean hasAccess = entity.getHasAccess();
        if (hasAccess != null) {
            // Booleans are stored as 1 or 0; a null Boolean leaves the column NULL.
            stmt.bindLong(4, hasAccess ? 1L : 0L);
        }

        Boolean subjectToPaywall = entity.getSubjectToPaywall();
        if (subjectToPaywall != null) {
            stmt.bindLong(5, subjectToPaywall ? 1L : 0L);
        }

        Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            // Dates are stored as epoch milliseconds from getTime, and readEntity rebuilds them
            // with new Date.
            stmt.bindLong(6, dateCreated.getTime());
        }

        Date dateExpires = entity.getDateExpires();
        if (dateExpires != null) {
            stmt.bindLong(7, dateExpires.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider cursor, for example
        // in a joined query. The key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public EcCourseAccess readEntity(Cursor cursor, int offset) {
        EcCourseAccess entity = new EcCourseAccess( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseAccessId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // courseId
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // hasAccess
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // subjectToPaywall
                cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // dateCreated
                cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)) // dateExpires
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseAccess entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the constructing
        // overload above.
        entity.setCourseAccessId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setHasAccess(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setSubjectToPaywall(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDateCreated(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setDateExpires(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseAccess entity, long rowId) {
        // The SQLite row id from the insert becomes the entity's key, so after insert the entity
        // carries its assigned COURSE_ACCESS_ID.
        entity.setCourseAccessId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseAccess entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getCourseAccessId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update() and refresh-style writes run for this entity type.
        return true;
    }

}
