/*
 * Maps EcDialog objects to rows of the SQLite table EC_DIALOG, which has 28 columns keyed by
 * DIALOG_ID, on top of greenDAO's AbstractDao. createTable and dropTable manage the schema;
 * bindValues copies an entity's fields into a prepared statement for insert or update, while
 * readKey and both readEntity methods turn a cursor row back into a key or an object. One column
 * order is shared by Properties, the CREATE TABLE text, the 1-based bind positions and the 0-based
 * cursor offsets, so adding or moving a column means changing all four together. Dates travel as
 * epoch milliseconds and the Boolean flag as 1 or 0.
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
 * DAO for table EC_DIALOG.
*/
public class EcDialogDao extends AbstractDao<EcDialog, Long> {

    /**
     * The SQL strings in createTable, dropTable and the index statement spell the table name out
     * instead of using this constant, so a rename must touch them as well.
     */
    public static final String TABLENAME = "EC_DIALOG";

    /**
     * Properties of entity EcDialog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its ordinal, equal to the column's 0-based
         * position in createTable and in the readEntity offsets; the fourth flags the primary key,
         * which is true here and false for every other property.
         */
        public final static Property DialogId = new Property(0, Long.class, "dialogId", true, "DIALOG_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Difficulty = new Property(3, Integer.class, "difficulty", false, "DIFFICULTY");
        public final static Property SeriesId = new Property(4, Integer.class, "seriesId", false, "SERIES_ID");
        public final static Property SeriesSequence = new Property(5, Integer.class, "seriesSequence", false, "SERIES_SEQUENCE");
        public final static Property GoalId = new Property(6, Integer.class, "goalId", false, "GOAL_ID");
        public final static Property Duration = new Property(7, String.class, "duration", false, "DURATION");
        /**
         * Date properties live in INTEGER columns as Date.getTime() milliseconds and come back
         * through new Date(long), so sub-millisecond precision is not kept.
         */
        public final static Property DateModified = new Property(8, Date.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property DateFirstPublished = new Property(9, Date.class, "dateFirstPublished", false, "DATE_FIRST_PUBLISHED");
        /**
         * View counts are Integer on the Java side and are read back with getInt, although the
         * column type is INTEGER.
         */
        public final static Property ViewCountsMonthly = new Property(10, Integer.class, "viewCountsMonthly", false, "VIEW_COUNTS_MONTHLY");
        public final static Property ViewCountsTotal = new Property(11, Integer.class, "viewCountsTotal", false, "VIEW_COUNTS_TOTAL");
        /**
         * Popularity weight is kept as TEXT, not as a number, so sorting on this column in SQL
         * compares strings.
         */
        public final static Property PopularityWeight = new Property(12, String.class, "popularityWeight", false, "POPULARITY_WEIGHT");
        public final static Property SlowSpeakAudioUrl = new Property(13, String.class, "slowSpeakAudioUrl", false, "SLOW_SPEAK_AUDIO_URL");
        public final static Property DialogUrl = new Property(14, String.class, "dialogUrl", false, "DIALOG_URL");
        public final static Property ThumbnailUrl = new Property(15, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property FeaturePictureUrl = new Property(16, String.class, "featurePictureUrl", false, "FEATURE_PICTURE_URL");
        public final static Property DemoPictureUrl = new Property(17, String.class, "demoPictureUrl", false, "DEMO_PICTURE_URL");
        public final static Property VideoDetailsUrl = new Property(18, String.class, "videoDetailsUrl", false, "VIDEO_DETAILS_URL");
        public final static Property SeriesThumbnailUrl = new Property(19, String.class, "seriesThumbnailUrl", false, "SERIES_THUMBNAIL_URL");
        public final static Property DialogM4aAudioUrl = new Property(20, String.class, "dialogM4aAudioUrl", false, "DIALOG_M4A_AUDIO_URL");
        public final static Property VideoUrl = new Property(21, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property AdaptiveVideoUrl = new Property(22, String.class, "adaptiveVideoUrl", false, "ADAPTIVE_VIDEO_URL");
        /**
         * The Boolean flag is stored as INTEGER 1 or 0; NULL stays distinct from false.
         */
        public final static Property IsPromotionalDialog = new Property(23, Boolean.class, "isPromotionalDialog", false, "IS_PROMOTIONAL_DIALOG");
        public final static Property DifficultyLevelDescription = new Property(24, String.class, "difficultyLevelDescription", false, "DIFFICULTY_LEVEL_DESCRIPTION");
        /**
         * Both timestamps are stored as raw long values with no conversion; their unit is not set
         * in this class.
         */
        public final static Property TimeToLiveTimestamp = new Property(25, Long.class, "timeToLiveTimestamp", false, "TIME_TO_LIVE_TIMESTAMP");
        public final static Property TimeFetchTimestamp = new Property(26, Long.class, "timeFetchTimestamp", false, "TIME_FETCH_TIMESTAMP");
        public final static Property Language = new Property(27, String.class, "language", false, "LANGUAGE");
    };

    /**
     * Handed to each entity in attachEntity; it stays null when the single-argument constructor is
     * used, and entities then receive a null session.
     */
    private DaoSession daoSession;

    /**
     * Builds a DAO without a session, leaving daoSession null.
     */
    public EcDialogDao(DaoConfig config) {
        super(config);
    }
    
    public EcDialogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DIALOG_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the table's rowid,
        // so an insert with the key left NULL takes a fresh rowid as its DIALOG_ID.
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG' (" + //
                "'DIALOG_ID' INTEGER PRIMARY KEY ," + // 0: dialogId
                "'TITLE' TEXT," + // 1: title
                "'DESCRIPTION' TEXT," + // 2: description
                "'DIFFICULTY' INTEGER," + // 3: difficulty
                "'SERIES_ID' INTEGER," + // 4: seriesId
                "'SERIES_SEQUENCE' INTEGER," + // 5: seriesSequence
                "'GOAL_ID' INTEGER," + // 6: goalId
                "'DURATION' TEXT," + // 7: duration
                "'DATE_MODIFIED' INTEGER," + // 8: dateModified
                "'DATE_FIRST_PUBLISHED' INTEGER," + // 9: dateFirstPublished
                "'VIEW_COUNTS_MONTHLY' INTEGER," + // 10: viewCountsMonthly
                "'VIEW_COUNTS_TOTAL' INTEGER," + // 11: viewCountsTotal
                "'POPULARITY_WEIGHT' TEXT," + // 12: popularityWeight
                "'SLOW_SPEAK_AUDIO_URL' TEXT," + // 13: slowSpeakAudioUrl
                "'DIALOG_URL' TEXT," + // 14: dialogUrl
                "'THUMBNAIL_URL' TEXT," + // 15: thumbnailUrl
                "'FEATURE_PICTURE_URL' TEXT," + // 16: featurePictureUrl
                "'DEMO_PICTURE_URL' TEXT," + // 17: demoPictureUrl
                "'VIDEO_DETAILS_URL' TEXT," + // 18: videoDetailsUrl
                "'SERIES_THUMBNAIL_URL' TEXT," + // 19: seriesThumbnailUrl
                "'DIALOG_M4A_AUDIO_URL' TEXT," + // 20: dialogM4aAudioUrl
                "'VIDEO_URL' TEXT," + // 21: videoUrl
                "'ADAPTIVE_VIDEO_URL' TEXT," + // 22: adaptiveVideoUrl
                "'IS_PROMOTIONAL_DIALOG' INTEGER," + // 23: isPromotionalDialog
                "'DIFFICULTY_LEVEL_DESCRIPTION' TEXT," + // 24: difficultyLevelDescription
                "'TIME_TO_LIVE_TIMESTAMP' INTEGER," + // 25: timeToLiveTimestamp
                "'TIME_FETCH_TIMESTAMP' INTEGER," + // 26: timeFetchTimestamp
                "'LANGUAGE' TEXT);"); // 27: language
        // Only the DIFFICULTY column gets an index; lookups on any other non-key column scan the
        // table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_DIFFICULTY ON EC_DIALOG (DIFFICULTY);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialog entity) {
        // Every null field below is skipped rather than bound, so clearing first is what makes it
        // NULL; without this a reused statement would keep the previous entity's value in that
        // slot.
        stmt.clearBindings();
 
        // Bind positions are 1-based, one more than the Property ordinal: ordinal 0 binds at 1,
        // and language, ordinal 27, binds at 28.
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, dialogId);
        }
 
        // Strings are bound as-is; an empty string is stored as an empty TEXT value, not as NULL.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        // Integer values are widened to long for bindLong and read back with getInt.
        Integer difficulty = entity.getDifficulty();
        if (difficulty != null) {
            stmt.bindLong(4, difficulty);
        }
 
        Integer seriesId = entity.getSeriesId();
        if (seriesId != null) {
            stmt.bindLong(5, seriesId);
        }
 
        Integer seriesSequence = entity.getSeriesSequence();
        if (seriesSequence != null) {
            stmt.bindLong(6, seriesSequence);
        }
 
        Integer goalId = entity.getGoalId();
        if (goalId != null) {
            stmt.bindLong(7, goalId);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(8, duration);
        }
 
        // The date is stored as milliseconds since the epoch; a Date built from 1500 is written as
        // 1500 and readEntity rebuilds it as new Date(1500).
        Date dateModified = entity.getDateModified();
        if (dateModified != null) {
            stmt.bindLong(9, dateModified.getTime());
        }
 
        Date dateFirstPublished = entity.getDateFirstPublished();
        if (dateFirstPublished != null) {
            stmt.bindLong(10, dateFirstPublished.getTime());
        }
 
        Integer viewCountsMonthly = entity.getViewCountsMonthly();
        if (viewCountsMonthly != null) {
            stmt.bindLong(11, viewCountsMonthly);
        }
 
        Integer viewCountsTotal = entity.getViewCountsTotal();
        if (viewCountsTotal != null) {
            stmt.bindLong(12, viewCountsTotal);
        }
 
        String popularityWeight = entity.getPopularityWeight();
        if (popularityWeight != null) {
            stmt.bindString(13, popularityWeight);
        }
 
        String slowSpeakAudioUrl = entity.getSlowSpeakAudioUrl();
        if (slowSpeakAudioUrl != null) {
            stmt.bindString(14, slowSpeakAudioUrl);
        }
 
        String dialogUrl = entity.getDialogUrl();
        if (dialogUrl != null) {
            stmt.bindString(15, dialogUrl);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(16, thumbnailUrl);
        }
 
        String featurePictureUrl = entity.getFeaturePictureUrl();
        if (featurePictureUrl != null) {
            stmt.bindString(17, featurePictureUrl);
        }
 
        String demoPictureUrl = entity.getDemoPictureUrl();
        if (demoPictureUrl != null) {
            stmt.bindString(18, demoPictureUrl);
        }
 
        String videoDetailsUrl = entity.getVideoDetailsUrl();
        if (videoDetailsUrl != null) {
            stmt.bindString(19, videoDetailsUrl);
        }
 
        String seriesThumbnailUrl = entity.getSeriesThumbnailUrl();
        if (seriesThumbnailUrl != null) {
            stmt.bindString(20, seriesThumbnailUrl);
        }
 
        String dialogM4aAudioUrl = entity.getDialogM4aAudioUrl();
        if (dialogM4aAudioUrl != null) {
            stmt.bindString(21, dialogM4aAudioUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(22, videoUrl);
        }
 
        String adaptiveVideoUrl = entity.getAdaptiveVideoUrl();
        if (adaptiveVideoUrl != null) {
            stmt.bindString(23, adaptiveVideoUrl);
        }
 
        // true is written as 1 and false as 0; readEntity treats any non-zero value as true.
        Boolean isPromotionalDialog = entity.getIsPromotionalDialog();
        if (isPromotionalDialog != null) {
            stmt.bindLong(24, isPromotionalDialog ? 1L : 0L);
        }
 
        String difficultyLevelDescription = entity.getDifficultyLevelDescription();
        if (difficultyLevelDescription != null) {
            stmt.bindString(25, difficultyLevelDescription);
        }
 
        // The Long timestamps are bound unchanged, so whatever unit the entity holds is what the
        // column holds.
        Long timeToLiveTimestamp = entity.getTimeToLiveTimestamp();
        if (timeToLiveTimestamp != null) {
            stmt.bindLong(26, timeToLiveTimestamp);
        }
 
        Long timeFetchTimestamp = entity.getTimeFetchTimestamp();
        if (timeFetchTimestamp != null) {
            stmt.bindLong(27, timeFetchTimestamp);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(28, language);
        }
    }

    @Override
    protected void attachEntity(EcDialog entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this table's segment of the row; a NULL there yields a
        // null key, not zero.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialog readEntity(Cursor cursor, int offset) {
        // The offset lets this read this table's columns from a cursor where they do not start at
        // column 0, as in a join: with offset 5, dialogId is read from column 5 and title from
        // column 6. Each NULL column gives a null field.
        EcDialog entity = new EcDialog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // difficulty
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // seriesId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // seriesSequence
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // goalId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // dateModified
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // dateFirstPublished
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // viewCountsMonthly
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // viewCountsTotal
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // popularityWeight
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // slowSpeakAudioUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // dialogUrl
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbnailUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // featurePictureUrl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // demoPictureUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // videoDetailsUrl
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // seriesThumbnailUrl
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // dialogM4aAudioUrl
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // videoUrl
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // adaptiveVideoUrl
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // isPromotionalDialog
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // difficultyLevelDescription
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // timeToLiveTimestamp
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // timeFetchTimestamp
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // language
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialog entity, int offset) {
        // Refills an existing object instead of creating one; each field is assigned, so a NULL
        // column clears the field rather than leaving its old value.
        entity.setDialogId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDifficulty(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSeriesId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSeriesSequence(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setGoalId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Same millisecond conversion as in bindValues, giving a new Date object each time.
        entity.setDateModified(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setDateFirstPublished(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setViewCountsMonthly(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setViewCountsTotal(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPopularityWeight(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSlowSpeakAudioUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDialogUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThumbnailUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFeaturePictureUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDemoPictureUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVideoDetailsUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSeriesThumbnailUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDialogM4aAudioUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setVideoUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAdaptiveVideoUrl(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // getShort reads the stored 1 or 0; 1 gives true, 0 gives false and NULL gives null.
        entity.setIsPromotionalDialog(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setDifficultyLevelDescription(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // The timestamps are read with getLong, matching the bindLong used when writing them.
        entity.setTimeToLiveTimestamp(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setTimeFetchTimestamp(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setLanguage(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialog entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setDialogId(rowId);
        // The returned row id is the key of the new row; for example an insert that SQLite gives
        // row id 7 leaves the entity with dialogId 7.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialog entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getDialogId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Reports that this DAO can refill an existing object through readEntity(cursor, entity,
        // offset).
        return true;
    }
    
}
