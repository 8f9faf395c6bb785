/*
 * Maps EcWord objects to the fifteen-column EC_WORD table for greenDAO's AbstractDao. The
 * Properties ordinals, the CREATE TABLE column list, the bind indexes (ordinal plus one) and the
 * cursor offsets all follow one order from wordId at 0 to localizedDefinition at 14, so a column
 * added or moved must change in all four places together. bindValues carries an entity into an
 * insert or update statement, readKey and the readEntity overloads carry a cursor row back, and
 * updateKeyAfterInsert stores the new row id in the entity.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EC_WORD.
*/
public class EcWordDao extends AbstractDao<EcWord, Long> {

    public static final String TABLENAME = "EC_WORD";

    /**
     * Properties of entity EcWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property flagged as primary key; its ordinal 0 is also the offset readKey
         * reads.
         */
        public final static Property WordId = new Property(0, Long.class, "wordId", true, "WORD_ID");
        /**
         * Id columns like this one are plain INTEGER columns with no REFERENCES clause in
         * createTable, so the database does not check them against any other table.
         */
        public final static Property WordInstanceId = new Property(1, Long.class, "wordInstanceId", false, "WORD_INSTANCE_ID");
        public final static Property WordRootId = new Property(2, Long.class, "wordRootId", false, "WORD_ROOT_ID");
        public final static Property WordHeadId = new Property(3, Long.class, "wordHeadId", false, "WORD_HEAD_ID");
        public final static Property Orthography = new Property(4, String.class, "orthography", false, "ORTHOGRAPHY");
        public final static Property WordRootOrthography = new Property(5, String.class, "wordRootOrthography", false, "WORD_ROOT_ORTHOGRAPHY");
        public final static Property Pronunciation = new Property(6, String.class, "pronunciation", false, "PRONUNCIATION");
        /**
         * An Integer property stored in an INTEGER column: it is widened to long when bound and
         * read back with getInt.
         */
        public final static Property CambridgeBand = new Property(7, Integer.class, "cambridgeBand", false, "CAMBRIDGE_BAND");
        public final static Property Definition = new Property(8, String.class, "definition", false, "DEFINITION");
        public final static Property WordRootDefinitionId = new Property(9, Long.class, "wordRootDefinitionId", false, "WORD_ROOT_DEFINITION_ID");
        public final static Property Example = new Property(10, String.class, "example", false, "EXAMPLE");
        public final static Property PartOfSpeech = new Property(11, String.class, "partOfSpeech", false, "PART_OF_SPEECH");
        /**
         * SQLite has no boolean type, so this Boolean is kept as INTEGER 1 or 0, or NULL when
         * unset.
         */
        public final static Property IsStudiable = new Property(12, Boolean.class, "isStudiable", false, "IS_STUDIABLE");
        public final static Property AudioUrl = new Property(13, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property LocalizedDefinition = new Property(14, String.class, "localizedDefinition", false, "LOCALIZED_DEFINITION");
    };

    public EcWordDao(DaoConfig config) {
        super(config);
    }
    
    public EcWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT, unlike the plain INTEGER PRIMARY KEY of EC_PREFERENCE, makes SQLite
        // choose ids above every id the table has ever held, so the id of a deleted word is not
        // given out again.
        db.execSQL("CREATE TABLE " + constraint + "'EC_WORD' (" + //
                "'WORD_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: wordId
                "'WORD_INSTANCE_ID' INTEGER," + // 1: wordInstanceId
                "'WORD_ROOT_ID' INTEGER," + // 2: wordRootId
                "'WORD_HEAD_ID' INTEGER," + // 3: wordHeadId
                "'ORTHOGRAPHY' TEXT," + // 4: orthography
                "'WORD_ROOT_ORTHOGRAPHY' TEXT," + // 5: wordRootOrthography
                "'PRONUNCIATION' TEXT," + // 6: pronunciation
                "'CAMBRIDGE_BAND' INTEGER," + // 7: cambridgeBand
                "'DEFINITION' TEXT," + // 8: definition
                "'WORD_ROOT_DEFINITION_ID' INTEGER," + // 9: wordRootDefinitionId
                "'EXAMPLE' TEXT," + // 10: example
                "'PART_OF_SPEECH' TEXT," + // 11: partOfSpeech
                "'IS_STUDIABLE' INTEGER," + // 12: isStudiable
                "'AUDIO_URL' TEXT," + // 13: audioUrl
                "'LOCALIZED_DEFINITION' TEXT);"); // 14: localizedDefinition
        // The index is ordered by WORD_INSTANCE_ID first, so it serves lookups that fix the
        // instance id, optionally narrowed by root and then head id.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_WORD_WORD_INSTANCE_ID_WORD_ROOT_ID_WORD_HEAD_ID ON EC_WORD (WORD_INSTANCE_ID,WORD_ROOT_ID,WORD_HEAD_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also removes its index in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_WORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcWord entity) {
        // The statement is reused across entities and null fields below are skipped, not bound, so
        // clearing first is what turns them into NULL; without it a value left from the previous
        // entity would be written into this row.
        stmt.clearBindings();
 
        Long wordId = entity.getWordId();
        if (wordId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, wordId);
        }
 
        Long wordInstanceId = entity.getWordInstanceId();
        if (wordInstanceId != null) {
            stmt.bindLong(2, wordInstanceId);
        }
 
        Long wordRootId = entity.getWordRootId();
        if (wordRootId != null) {
            stmt.bindLong(3, wordRootId);
        }
 
        Long wordHeadId = entity.getWordHeadId();
        if (wordHeadId != null) {
            stmt.bindLong(4, wordHeadId);
        }
 
        String orthography = entity.getOrthography();
        if (orthography != null) {
            stmt.bindString(5, orthography);
        }
 
        String wordRootOrthography = entity.getWordRootOrthography();
        if (wordRootOrthography != null) {
            stmt.bindString(6, wordRootOrthography);
        }
 
        String pronunciation = entity.getPronunciation();
        if (pronunciation != null) {
            stmt.bindString(7, pronunciation);
        }
 
        Integer cambridgeBand = entity.getCambridgeBand();
        if (cambridgeBand != null) {
            // The int is widened to long for bindLong with its value unchanged, so 3 binds as 3L.
            stmt.bindLong(8, cambridgeBand);
        }
 
        String definition = entity.getDefinition();
        if (definition != null) {
            stmt.bindString(9, definition);
        }
 
        Long wordRootDefinitionId = entity.getWordRootDefinitionId();
        if (wordRootDefinitionId != null) {
            stmt.bindLong(10, wordRootDefinitionId);
        }
 
        String example = entity.getExample();
        if (example != null) {
            stmt.bindString(11, example);
        }
 
        String partOfSpeech = entity.getPartOfSpeech();
        if (partOfSpeech != null) {
            stmt.bindString(12, partOfSpeech);
        }
 
        Boolean isStudiable = entity.getIsStudiable();
        if (isStudiable != null) {
            // Maps true to 1 and false to 0, the form readEntity decodes with getShort != 0.
            stmt.bindLong(13, isStudiable ? 1L : 0L);
        }
 
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(14, audioUrl);
        }
 
        String localizedDefinition = entity.getLocalizedDefinition();
        if (localizedDefinition != null) {
            // The last parameter, 15, matches ordinal 14; a new column would bind at 16.
            stmt.bindString(15, localizedDefinition);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, returning null for a NULL key rather than
        // the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcWord readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the fifteen values are read
        // from offset through offset + 14 and passed in that order; each isNull check keeps SQL
        // NULL as Java null instead of the 0 that getLong or getInt would give.
        EcWord entity = new EcWord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // wordId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // wordInstanceId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // wordRootId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // wordHeadId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // orthography
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // wordRootOrthography
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pronunciation
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // cambridgeBand
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // definition
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // wordRootDefinitionId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // example
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // partOfSpeech
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isStudiable
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // audioUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // localizedDefinition
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcWord entity, int offset) {
        // Overwrites every field of an existing instance from the row, including the key, instead
        // of creating a new object.
        entity.setWordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWordInstanceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWordRootId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setWordHeadId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setOrthography(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWordRootOrthography(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPronunciation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCambridgeBand(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDefinition(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWordRootDefinitionId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setExample(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPartOfSpeech(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Any non-zero stored value reads as true, so 1 gives true, 0 gives false and NULL stays
        // null, the same decoding the constructor call above uses.
        entity.setIsStudiable(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setAudioUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLocalizedDefinition(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcWord entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setWordId(rowId);
        // Besides writing the id into the entity, the returned value is the key greenDAO uses for
        // it; a row id of 42 sets wordId to 42 and returns 42.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcWord entity) {
        // Null for a null entity and for one whose wordId has not been set.
        return entity != null ? entity.getWordId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
