/*
 * Maps EcAccount objects to and from rows of the EC_ACCOUNT table in Android's SQLite, through
 * greenDAO's AbstractDao. Properties fixes a column order that createTable, bindValues and both
 * readEntity methods share: property ordinal n is cursor column offset+n and statement parameter
 * n+1. On write, null fields become unbound parameters, dates become epoch milliseconds and
 * booleans become 1 or 0; reads undo each mapping. The deep methods build one cached SELECT that
 * left-joins EC_LOGIN and read the account columns before the login columns, so they need the DAO
 * built with a DaoSession.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table EC_ACCOUNT.
*/
public class EcAccountDao extends AbstractDao<EcAccount, Long> {

    /**
     * Table name without quotes; the SQL built below writes it out again rather than reading this
     * constant.
     */
    public static final String TABLENAME = "EC_ACCOUNT";

    /**
     * Properties of entity EcAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only this property is marked as the primary key (fourth argument true), so getPkColumns
         * and the generated WHERE clauses use ACCOUNT_ID alone.
         */
        public final static Property AccountId = new Property(0, Long.class, "accountId", true, "ACCOUNT_ID");
        /**
         * Ordinal 1 is also the LOGIN_ID column that the deep query joins on and that
         * IDX_EC_ACCOUNT_LOGIN_ID indexes.
         */
        public final static Property LoginId = new Property(1, Long.class, "loginId", false, "LOGIN_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property TransliteratedName = new Property(3, String.class, "transliteratedName", false, "TRANSLITERATED_NAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property PasswordHash = new Property(5, String.class, "passwordHash", false, "PASSWORD_HASH");
        public final static Property SiteLanguage = new Property(6, String.class, "siteLanguage", false, "SITE_LANGUAGE");
        public final static Property NativeLanguage = new Property(7, String.class, "nativeLanguage", false, "NATIVE_LANGUAGE");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property SkypeId = new Property(9, String.class, "skypeId", false, "SKYPE_ID");
        /**
         * Date properties are stored as INTEGER milliseconds, not as text, so SQL comparisons on
         * them compare numbers.
         */
        public final static Property DatePremiumStart = new Property(10, Date.class, "datePremiumStart", false, "DATE_PREMIUM_START");
        public final static Property DatePremiumEnd = new Property(11, Date.class, "datePremiumEnd", false, "DATE_PREMIUM_END");
        public final static Property DateLastAcceptTermsOfUse = new Property(12, Date.class, "dateLastAcceptTermsOfUse", false, "DATE_LAST_ACCEPT_TERMS_OF_USE");
        public final static Property GeolocatorCountry = new Property(13, String.class, "geolocatorCountry", false, "GEOLOCATOR_COUNTRY");
        public final static Property FacebookId = new Property(14, Long.class, "facebookId", false, "FACEBOOK_ID");
        public final static Property Timezone = new Property(15, String.class, "timezone", false, "TIMEZONE");
        /**
         * Boolean properties are stored as INTEGER 0 or 1 and can also be NULL, so each reads back
         * as true, false or null.
         */
        public final static Property IsTeacher = new Property(16, Boolean.class, "isTeacher", false, "IS_TEACHER");
        public final static Property IsStudent = new Property(17, Boolean.class, "isStudent", false, "IS_STUDENT");
        public final static Property AvatarUrl = new Property(18, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property Country = new Property(19, String.class, "country", false, "COUNTRY");
        public final static Property DateAdded = new Property(20, Date.class, "dateAdded", false, "DATE_ADDED");
        public final static Property DateDeactivated = new Property(21, Date.class, "dateDeactivated", false, "DATE_DEACTIVATED");
        public final static Property DateSubscriptionExpiration = new Property(22, Date.class, "dateSubscriptionExpiration", false, "DATE_SUBSCRIPTION_EXPIRATION");
        /**
         * Integer properties go through bindLong and getInt, so a stored value outside the int
         * range would be truncated on read.
         */
        public final static Property SignupChannelId = new Property(23, Integer.class, "signupChannelId", false, "SIGNUP_CHANNEL_ID");
        public final static Property AccountRegistrationTagId = new Property(24, Integer.class, "accountRegistrationTagId", false, "ACCOUNT_REGISTRATION_TAG_ID");
        public final static Property RegisterOrigin = new Property(25, String.class, "registerOrigin", false, "REGISTER_ORIGIN");
        public final static Property HasStudents = new Property(26, Boolean.class, "hasStudents", false, "HAS_STUDENTS");
        public final static Property LastVisitDate = new Property(27, Date.class, "lastVisitDate", false, "LAST_VISIT_DATE");
    };

    /**
     * Stays null when the single-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all read it.
     */
    private DaoSession daoSession;

    /**
     * Builds a DAO with no session, so entities get a null session and the deep methods cannot
     * resolve the login DAO.
     */
    public EcAccountDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The usual constructor when a DaoSession creates its DAOs; it enables relation resolving and
     * the deep queries.
     */
    public EcAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACCOUNT_ID as INTEGER PRIMARY KEY is SQLite's alias for the row id, which is why
        // inserting with a null key yields a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACCOUNT' (" + //
                "'ACCOUNT_ID' INTEGER PRIMARY KEY ," + // 0: accountId
                "'LOGIN_ID' INTEGER," + // 1: loginId
                "'NAME' TEXT," + // 2: name
                "'TRANSLITERATED_NAME' TEXT," + // 3: transliteratedName
                "'EMAIL' TEXT," + // 4: email
                "'PASSWORD_HASH' TEXT," + // 5: passwordHash
                "'SITE_LANGUAGE' TEXT," + // 6: siteLanguage
                "'NATIVE_LANGUAGE' TEXT," + // 7: nativeLanguage
                "'PHONE' TEXT," + // 8: phone
                "'SKYPE_ID' TEXT," + // 9: skypeId
                "'DATE_PREMIUM_START' INTEGER," + // 10: datePremiumStart
                "'DATE_PREMIUM_END' INTEGER," + // 11: datePremiumEnd
                "'DATE_LAST_ACCEPT_TERMS_OF_USE' INTEGER," + // 12: dateLastAcceptTermsOfUse
                "'GEOLOCATOR_COUNTRY' TEXT," + // 13: geolocatorCountry
                "'FACEBOOK_ID' INTEGER," + // 14: facebookId
                "'TIMEZONE' TEXT," + // 15: timezone
                "'IS_TEACHER' INTEGER," + // 16: isTeacher
                "'IS_STUDENT' INTEGER," + // 17: isStudent
                "'AVATAR_URL' TEXT," + // 18: avatarUrl
                "'COUNTRY' TEXT," + // 19: country
                "'DATE_ADDED' INTEGER," + // 20: dateAdded
                "'DATE_DEACTIVATED' INTEGER," + // 21: dateDeactivated
                "'DATE_SUBSCRIPTION_EXPIRATION' INTEGER," + // 22: dateSubscriptionExpiration
                "'SIGNUP_CHANNEL_ID' INTEGER," + // 23: signupChannelId
                "'ACCOUNT_REGISTRATION_TAG_ID' INTEGER," + // 24: accountRegistrationTagId
                "'REGISTER_ORIGIN' TEXT," + // 25: registerOrigin
                "'HAS_STUDENTS' INTEGER," + // 26: hasStudents
                "'LAST_VISIT_DATE' INTEGER);"); // 27: lastVisitDate
        // These indexes are not UNIQUE, so several accounts may share a login id, email or
        // Facebook id; they only speed up lookups.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_LOGIN_ID ON EC_ACCOUNT (LOGIN_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_EMAIL ON EC_ACCOUNT (EMAIL);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_FACEBOOK_ID ON EC_ACCOUNT (FACEBOOK_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's indexes with it, so there is no separate index cleanup; without
        // ifExists, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcAccount entity) {
        // The statement is compiled once and reused, so old bindings must be cleared; otherwise a
        // null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, accountId);
        }
 
        // Each parameter index is the property ordinal plus one, because SQLite parameters are
        // 1-based; loginId, ordinal 1, binds at 2.
        Long loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindLong(2, loginId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String transliteratedName = entity.getTransliteratedName();
        if (transliteratedName != null) {
            stmt.bindString(4, transliteratedName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String passwordHash = entity.getPasswordHash();
        if (passwordHash != null) {
            stmt.bindString(6, passwordHash);
        }
 
        String siteLanguage = entity.getSiteLanguage();
        if (siteLanguage != null) {
            stmt.bindString(7, siteLanguage);
        }
 
        String nativeLanguage = entity.getNativeLanguage();
        if (nativeLanguage != null) {
            stmt.bindString(8, nativeLanguage);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String skypeId = entity.getSkypeId();
        if (skypeId != null) {
            stmt.bindString(10, skypeId);
        }
 
        // getTime gives milliseconds since the epoch; readEntity rebuilds the Date from the same
        // number, so the round trip keeps millisecond precision.
        Date datePremiumStart = entity.getDatePremiumStart();
        if (datePremiumStart != null) {
            stmt.bindLong(11, datePremiumStart.getTime());
        }
 
        Date datePremiumEnd = entity.getDatePremiumEnd();
        if (datePremiumEnd != null) {
            stmt.bindLong(12, datePremiumEnd.getTime());
        }
 
        Date dateLastAcceptTermsOfUse = entity.getDateLastAcceptTermsOfUse();
        if (dateLastAcceptTermsOfUse != null) {
            stmt.bindLong(13, dateLastAcceptTermsOfUse.getTime());
        }
 
        String geolocatorCountry = entity.getGeolocatorCountry();
        if (geolocatorCountry != null) {
            stmt.bindString(14, geolocatorCountry);
        }
 
        Long facebookId = entity.getFacebookId();
        if (facebookId != null) {
            stmt.bindLong(15, facebookId);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(16, timezone);
        }
 
        // true binds 1 and false binds 0; readEntity treats any non-zero value as true.
        Boolean isTeacher = entity.getIsTeacher();
        if (isTeacher != null) {
            stmt.bindLong(17, isTeacher ? 1L : 0L);
        }
 
        Boolean isStudent = entity.getIsStudent();
        if (isStudent != null) {
            stmt.bindLong(18, isStudent ? 1L : 0L);
        }
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(19, avatarUrl);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(20, country);
        }
 
        Date dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            stmt.bindLong(21, dateAdded.getTime());
        }
 
        Date dateDeactivated = entity.getDateDeactivated();
        if (dateDeactivated != null) {
            stmt.bindLong(22, dateDeactivated.getTime());
        }
 
        Date dateSubscriptionExpiration = entity.getDateSubscriptionExpiration();
        if (dateSubscriptionExpiration != null) {
            stmt.bindLong(23, dateSubscriptionExpiration.getTime());
        }
 
        // The Integer is unboxed and widened to long for binding; a null skips the bind and the
        // column stays NULL.
        Integer signupChannelId = entity.getSignupChannelId();
        if (signupChannelId != null) {
            stmt.bindLong(24, signupChannelId);
        }
 
        Integer accountRegistrationTagId = entity.getAccountRegistrationTagId();
        if (accountRegistrationTagId != null) {
            stmt.bindLong(25, accountRegistrationTagId);
        }
 
        String registerOrigin = entity.getRegisterOrigin();
        if (registerOrigin != null) {
            stmt.bindString(26, registerOrigin);
        }
 
        Boolean hasStudents = entity.getHasStudents();
        if (hasStudents != null) {
            stmt.bindLong(27, hasStudents ? 1L : 0L);
        }
 
        Date lastVisitDate = entity.getLastVisitDate();
        if (lastVisitDate != null) {
            // Last parameter, 28, matching the 28 columns in the CREATE TABLE above; adding a
            // column means extending this list, both readEntity methods and Properties in the same
            // order.
            stmt.bindLong(28, lastVisitDate.getTime());
        }
    }

    /**
     * Runs when AbstractDao loads or inserts an entity, after the base class has put it in the
     * identity scope.
     */
    @Override
    protected void attachEntity(EcAccount entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so the identity scope can be checked before the
        // whole row is read; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcAccount readEntity(Cursor cursor, int offset) {
        // The offset lets one cursor hold several tables; in the deep query the account columns
        // start at 0 and the EC_LOGIN columns at 28.
        EcAccount entity = new EcAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // accountId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // loginId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // transliteratedName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // passwordHash
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // siteLanguage
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nativeLanguage
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // skypeId
            cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)), // datePremiumStart
            cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)), // datePremiumEnd
            cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // dateLastAcceptTermsOfUse
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // geolocatorCountry
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // facebookId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // timezone
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // isTeacher
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // isStudent
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // avatarUrl
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // country
            cursor.isNull(offset + 20) ? null : new Date(cursor.getLong(offset + 20)), // dateAdded
            cursor.isNull(offset + 21) ? null : new Date(cursor.getLong(offset + 21)), // dateDeactivated
            cursor.isNull(offset + 22) ? null : new Date(cursor.getLong(offset + 22)), // dateSubscriptionExpiration
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // signupChannelId
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // accountRegistrationTagId
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // registerOrigin
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // hasStudents
            cursor.isNull(offset + 27) ? null : new Date(cursor.getLong(offset + 27)) // lastVisitDate
        );
        // A new object on each call; whether an existing cached instance is returned instead is
        // decided by AbstractDao's identity scope, not here.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcAccount entity, int offset) {
        // Overwrites every field of an existing entity in place, including with nulls, which is
        // how refresh reloads a row into the same object.
        entity.setAccountId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTransliteratedName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPasswordHash(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSiteLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNativeLanguage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSkypeId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDatePremiumStart(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
        entity.setDatePremiumEnd(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        entity.setDateLastAcceptTermsOfUse(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        entity.setGeolocatorCountry(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFacebookId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setTimezone(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIsTeacher(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setIsStudent(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setAvatarUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCountry(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDateAdded(cursor.isNull(offset + 20) ? null : new Date(cursor.getLong(offset + 20)));
        entity.setDateDeactivated(cursor.isNull(offset + 21) ? null : new Date(cursor.getLong(offset + 21)));
        entity.setDateSubscriptionExpiration(cursor.isNull(offset + 22) ? null : new Date(cursor.getLong(offset + 22)));
        entity.setSignupChannelId(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setAccountRegistrationTagId(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setRegisterOrigin(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setHasStudents(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        // Same column order and null handling as the constructor-based readEntity; both must
        // change together.
        entity.setLastVisitDate(cursor.isNull(offset + 27) ? null : new Date(cursor.getLong(offset + 27)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcAccount entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setAccountId(rowId);
        // Returning the key lets AbstractDao file the new entity under it in the identity scope.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcAccount entity) {
        // A null entity or an entity not yet inserted both give null.
        return entity != null ? entity.getAccountId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao call readEntity into existing objects, which refresh and
        // update need.
        return true;
    }
    
    /**
     * Lazily built SQL prefix for the deep queries; null until getSelectDeep first runs.
     */
    private String selectDeep;

    /**
     * Builds the prefix once and reuses it; it ends with a space so callers can append a WHERE
     * clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T is the alias for EC_ACCOUNT and T0 for EC_LOGIN; every deep WHERE clause has to
            // use these aliases.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Needs a non-null daoSession, so this only works on a DAO built with the two-argument
            // constructor.
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcLoginDao().getAllColumns());
            builder.append(" FROM EC_ACCOUNT T");
            // LEFT JOIN keeps accounts with no matching login; for them the T0 columns come back
            // NULL.
            builder.append(" LEFT JOIN EC_LOGIN T0 ON T.'LOGIN_ID'=T0.'LOGIN_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcAccount loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is passed through to AbstractDao, which locks the identity scope only for this row
        // when it is true.
        EcAccount entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        // Reads the EC_LOGIN part of the same row through that DAO, starting at offset 28 with
        // this table's 28 columns.
        EcLogin ecLogin = loadCurrentOther(daoSession.getEcLoginDao(), cursor, offset);
        // Setting the relation here means the caller gets the login without a second query.
        entity.setEcLogin(ecLogin);

        return entity;    
    }

    /**
     * Loads one account together with its login in a single query; returns null for a null key or
     * when no row matches.
     */
    public EcAccount loadDeep(Long key) {
        // Throws unless the entity has exactly one primary key column; here that is ACCOUNT_ID.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T.'ACCOUNT_ID'=? so the key goes in as a bound argument, not as text in the SQL.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only string arguments; SQLite converts "42" back to the number 42 when
        // comparing with the INTEGER key.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result returns null, a single row is loaded, and more than one row throws.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // With a primary key lookup this only fires if the query or schema yields
                // duplicates; the message includes the row count.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // true because this is a one-off load with no outer lock already held.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcAccount objects. */
    public List<EcAccount> loadAllDeepFromCursor(Cursor cursor) {
        // getCount sizes both the list and the identity scope reservation up front.
        int count = cursor.getCount();
        List<EcAccount> list = new ArrayList<EcAccount>(count);
        
        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, with room reserved for the count.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // false because the scope is already locked above for the whole loop.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    // Unlocked in finally so a failing row does not leave the scope locked for
                    // other threads.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Wraps loadAllDeepFromCursor and closes the cursor even when reading throws; the caller must
     * not use the cursor afterwards.
     */
    protected List<EcAccount> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcAccount> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // For example, queryDeep("WHERE T.EMAIL=?", email) returns each matching account with its
        // login already set; no match gives an empty list.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
