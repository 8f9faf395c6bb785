/*
 * Maps EcAccountCourseAccess objects to and from the EC_ACCOUNT_COURSE_ACCESS table. Each row
 * records, for an account and course, whether access is granted, whether a paywall applies, and
 * when the record was created and expires. Properties, createTable, bindValues and both readEntity
 * methods share column positions 0 to 6, so a change to one must be mirrored in the others.
 * Booleans are kept as 0 or 1 integers and dates as millisecond counts, and both are converted
 * back on read. The session is only passed to the base class, and this DAO defines no entity
 * attachment or join queries.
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
 * DAO for table "EC_ACCOUNT_COURSE_ACCESS".
*/
public class EcAccountCourseAccessDao extends AbstractDao<EcAccountCourseAccess, Long> {

    public static final String TABLENAME = "EC_ACCOUNT_COURSE_ACCESS";

    /**
     * Properties of entity EcAccountCourseAccess.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column positions here are the cursor offsets the read methods use, and each plus one is
         * the bind index in bindValues.
         */
        public final static Property AccountCourseAccessId = new Property(0, Long.class, "accountCourseAccessId", true, "ACCOUNT_COURSE_ACCESS_ID");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property CourseId = new Property(2, Long.class, "courseId", false, "COURSE_ID");
        /**
         * Boolean columns stay nullable, so a value can be true, false or unset.
         */
        public final static Property HasAccess = new Property(3, Boolean.class, "hasAccess", false, "HAS_ACCESS");
        public final static Property SubjectToPaywall = new Property(4, Boolean.class, "subjectToPaywall", false, "SUBJECT_TO_PAYWALL");
        /**
         * Date properties are stored as INTEGER milliseconds since the epoch, converted in
         * bindValues and readEntity.
         */
        public final static Property DateCreated = new Property(5, Date.class, "dateCreated", false, "DATE_CREATED");
        public final static Property DateExpires = new Property(6, Date.class, "dateExpires", false, "DATE_EXPIRES");
    };


    public EcAccountCourseAccessDao(final DaoConfig config) {
        super(config);
    }
    
    public EcAccountCourseAccessDao(final DaoConfig config, final DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(final SQLiteDatabase db, final boolean ifNotExists) {
        final String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before in this table, so
        // ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACCOUNT_COURSE_ACCESS' (" + //
                "'ACCOUNT_COURSE_ACCESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: accountCourseAccessId
                "'ACCOUNT_ID' INTEGER," + // 1: accountId
                "'COURSE_ID' INTEGER," + // 2: courseId
                "'HAS_ACCESS' INTEGER," + // 3: hasAccess
                "'SUBJECT_TO_PAYWALL' INTEGER," + // 4: subjectToPaywall
                "'DATE_CREATED' INTEGER," + // 5: dateCreated
                "'DATE_EXPIRES' INTEGER);"); // 6: dateExpires
        // Separate indexes cover lookups by account and by course. They share the IF NOT EXISTS
        // prefix with the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_COURSE_ACCESS_ACCOUNT_ID ON EC_ACCOUNT_COURSE_ACCESS (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_COURSE_ACCESS_COURSE_ID ON EC_ACCOUNT_COURSE_ACCESS (COURSE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(final SQLiteDatabase db, final boolean ifExists) {
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACCOUNT_COURSE_ACCESS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(final SQLiteStatement stmt, final EcAccountCourseAccess entity) {
        // Clearing first keeps a null field as SQL NULL instead of a value left from the previous
        // bind.
        stmt.clearBindings();
 
        final Long accountCourseAccessId = entity.getAccountCourseAccessId();
        if (accountCourseAccessId != null) {
            stmt.bindLong(1, accountCourseAccessId);
        }
 
        final Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        final Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(3, courseId);
        }
 
        final Boolean hasAccess = entity.getHasAccess();
        if (hasAccess != null) {
            // true binds 1 and false binds 0. null is left unbound and stored as NULL.
            stmt.bindLong(4, hasAccess ? 1L: 0L);
        }
 
        final Boolean subjectToPaywall = entity.getSubjectToPaywall();
        if (subjectToPaywall != null) {
            stmt.bindLong(5, subjectToPaywall ? 1L: 0L);
        }
 
        final Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            // Stored as epoch milliseconds; for example, a Date one second after the epoch binds
            // 1000.
            stmt.bindLong(6, dateCreated.getTime());
        }
 
        final Date dateExpires = entity.getDateExpires();
        if (dateExpires != null) {
            stmt.bindLong(7, dateExpires.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(final Cursor cursor, final int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcAccountCourseAccess readEntity(final Cursor cursor, final int offset) {
        final EcAccountCourseAccess entity = new EcAccountCourseAccess( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // accountCourseAccessId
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
    public void readEntity(final Cursor cursor, final EcAccountCourseAccess entity, final int offset) {
        // Overwrites every field of an existing entity from the row, including null for NULL
        // columns.
        entity.setAccountCourseAccessId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setHasAccess(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setSubjectToPaywall(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDateCreated(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setDateExpires(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(final EcAccountCourseAccess entity, final long rowId) {
        // The row id from the insert is the new key, since the key column is declared INTEGER
        // PRIMARY KEY, and it is copied into the entity.
        entity.setAccountCourseAccessId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(final EcAccountCourseAccess entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getAccountCourseAccessId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
