/*
 * Keeps one app-wide store of a learner's progress in a local SQLite database through greenDAO:
 * dialog, activity and course progress, per-line and per-word records, paywall hits and queued
 * events. The caller gets the single instance through getInstance() and must call init(Context)
 * before anything else, because init opens the database and fills every DAO field that the other
 * methods read. Each method works on one generated DAO, or on the shared DaoSession. The method
 * either runs a simple insert, update or insertOrReplace, or builds a QueryBuilder filtered by
 * account and ordered by SessionTimeKey. Lookups that expect at most one row turn greenDAO's
 * DaoException into an EcException with code ASSERT, and runInTx/callInTx let callers group
 * several writes into one transaction.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.progress.DaoMaster;
import com.galteren.android.core.data.db.progress.DaoSession;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcActivityProgressDao;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcCourseProgressDao;
import com.galteren.android.core.data.db.progress.EcCourseUnitActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcCourseUnitActivityProgressMatchDao;
import com.galteren.android.core.data.db.progress.EcCourseUnitProgress;
import com.galteren.android.core.data.db.progress.EcCourseUnitProgressDao;
import com.galteren.android.core.data.db.progress.EcCourseUnitProgressMatch;
import com.galteren.android.core.data.db.progress.EcCourseUnitProgressMatchDao;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatchDao;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHitDao;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgressDao;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.data.db.progress.EcEventDao;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedLineDao;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcLearnedWordDao;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenLineDao;
import com.galteren.android.core.data.db.progress.EcSpokenPhoneme;
import com.galteren.android.core.data.db.progress.EcSpokenPhonemeDao;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcSpokenWordDao;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.data.db.progress.EcWatchedLineDao;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.CloseableListIterator;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Gives package-level access to the progress tables. Nearly every method is package-private, so
 * only code in this processor package can read or write these tables directly.
 */
public class EcProgressDb extends EcBaseDb {

    /**
     * The database file name handed to the open helper. Changing it makes the app open a new,
     * empty database instead of the existing one.
     */
    private static final String CONTENT_DB_NAME = "ec-progress-db";
    /**
     * Created lazily by getInstance() with no locking, so the first call is expected on a single
     * thread.
     */
    private static EcProgressDb instance;
    /**
     * Static, so once any init() call succeeds, later init() calls do nothing, whatever Context
     * they pass.
     */
    private static boolean isInited = false;
    /**
     * Both the master and the session stay null until init() runs. The session is the one every
     * DAO below is taken from and the one used for generic insertOrReplace and transactions.
     */
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    /**
     * Each of these per-entity DAOs is null until init() runs. Calling any load, insert or query
     * method before init() therefore fails with a NullPointerException.
     */
    private EcDialogProgressDao ecDialogProgressDao;
    private EcDialogActivityProgressMatchDao ecDialogActivityProgressMatchDao;
    private EcActivityProgressDao ecActivityProgressDao;
    private EcWatchedLineDao ecWatchedLineDao;
    private EcLearnedLineDao ecLearnedLineDao;
    private EcSpokenLineDao ecSpokenLineDao;
    private EcLearnedWordDao ecLearnedWordDao;
    private EcSpokenWordDao ecSpokenWordDao;
    private EcDialogPaywallHitDao ecDialogPaywallHitDao;
    private EcCourseProgressDao ecCourseProgressDao;
    private EcCourseUnitProgressDao ecCourseUnitProgressDao;
    private EcCourseUnitProgressMatchDao ecCourseUnitProgressMatchDao;
    private EcCourseUnitActivityProgressMatchDao ecCourseUnitActivityProgressMatchDao;
    private EcSpokenPhonemeDao ecSpokenPhonemeDao;
    private EcEventDao ecEventDao;

    /**
     * Private so the only way to get an instance is getInstance().
     */
    private EcProgressDb() {
    }

    /**
     * Returns the same object on every call. The object has no open database until init(Context)
     * has been called on it.
     */
    public static EcProgressDb getInstance() {
        if (instance == null) {
            instance = new EcProgressDb();
        }

        return instance;
    }

    @Override
    public void init(Context context) {
        // Guards the whole setup so that the helper, connection and session are created only once
        // per process.
        if (!isInited) {
            // The helper's onUpgrade delegates to the migrator, so any schema version change runs
            // through the migration chain rather than greenDAO's default drop-and-recreate.
            DaoMaster.OpenHelper dbHelper = getDatabaseHelper(context, CONTENT_DB_NAME, null);

            // Opening a writable database here is what triggers onCreate or onUpgrade on the
            // helper. Any migration therefore runs inside init(), before the DAOs are fetched.
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            daoMaster = new DaoMaster(db);
            // All DAOs are taken from this one session, so entities loaded through different DAOs
            // share its identity scope and its transactions.
            daoSession = daoMaster.newSession();
            ecDialogProgressDao = daoSession.getEcDialogProgressDao();
            ecDialogActivityProgressMatchDao = daoSession.getEcDialogActivityProgressMatchDao();
            ecActivityProgressDao = daoSession.getEcActivityProgressDao();
            ecWatchedLineDao = daoSession.getEcWatchedLineDao();
            ecLearnedLineDao = daoSession.getEcLearnedLineDao();
            ecSpokenLineDao = daoSession.getEcSpokenLineDao();
            ecLearnedWordDao = daoSession.getEcLearnedWordDao();
            ecSpokenWordDao = daoSession.getEcSpokenWordDao();
            ecDialogPaywallHitDao = daoSession.getEcDialogPaywallHitDao();
            ecCourseProgressDao = daoSession.getEcCourseProgressDao();
            ecCourseUnitProgressDao = daoSession.getEcCourseUnitProgressDao();
            ecCourseUnitProgressMatchDao = daoSession.getEcCourseUnitProgressMatchDao();
            ecCourseUnitActivityProgressMatchDao = daoSession.getEcCourseUnitActivityProgressMatchDao();
            ecSpokenPhonemeDao = daoSession.getEcSpokenPhonemeDao();
            ecEventDao = daoSession.getEcEventDao();

            // Set only after every DAO has been assigned. An exception while opening the database
            // leaves it false, so a later init() retries from the start.
            isInited = true;
        }
    }


    /**
     * Builds the greenDAO open helper for the named file, overriding only the upgrade path.
     */
    private DaoMaster.OpenHelper getDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory) {
        return new DaoMaster.OpenHelper(context, databaseName, null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A fresh migrator gets the old and new schema version numbers and upgrades the
                // database in place within this callback.
                new EcProgressDbMigrator().startMigrationChain(db, oldVersion, newVersion);
            }
        };
    }

    /**
     * Keyset paging toward older dialog progress for one account and one status. The previous
     * page's last row is passed in, and only rows with a strictly smaller SessionTimeKey come
     * back, newest first, at most pageSize of them. Passing null starts from the newest row.
     */
    List<EcDialogProgress> loadDialogProgressMacroRecentDown(EcDialogProgress ecDialogProgressLast,
                                                             long accountId, EcConstants.ProgressStatus progressStatus,
                                                             int pageSize) {
        QueryBuilder<EcDialogProgress> qb = ecDialogProgressDao.queryBuilder();

        // The cursor filter is strictly less than, so a row whose SessionTimeKey equals the
        // cursor's is skipped. For example, if the last row shown has key T and another row also
        // has key T, that other row never appears on the next page.
        if (ecDialogProgressLast != null) {
            qb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                    EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()),
                    EcDialogProgressDao.Properties.SessionTimeKey.lt(ecDialogProgressLast.getSessionTimeKey()));
        } else {
            qb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                    EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()));
        }

        // Descending order plus the limit makes each page the next pageSize rows going back in
        // time. With pageSize 20 and cursor key T, the result is the 20 newest rows older than T.
        qb.orderDesc(EcDialogProgressDao.Properties.SessionTimeKey);
        qb.limit(pageSize);

        qb.build();

        // The list is read straight from the builder, which builds and runs its own query.
        return qb.list();
    }

    /**
     * Same downward keyset paging as the overload above but without a status filter. The results
     * are read through loadDialogProgressMacroRecent, which closes the cursor when done.
     */
    List<EcDialogProgress> loadDialogProgressMacroRecentDown(EcDialogProgress ecDialogProgressLast,
                                                             long accountId, int pageSize) {
        QueryBuilder<EcDialogProgress> qb = ecDialogProgressDao.queryBuilder();

        if (ecDialogProgressLast != null) {
            qb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                    EcDialogProgressDao.Properties.SessionTimeKey.lt(ecDialogProgressLast.getSessionTimeKey()));
        } else {
            qb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId));
        }

        qb.orderDesc(EcDialogProgressDao.Properties.SessionTimeKey);
        qb.limit(pageSize);

        Query<EcDialogProgress> query = qb.build();

        return loadDialogProgressMacroRecent(query);
    }

    /**
     * Keyset paging toward newer dialog progress. Only rows with a strictly greater SessionTimeKey
     * than the given first row are returned, oldest first, up to pageSize. A null first row starts
     * from the oldest matching row.
     */
    List<EcDialogProgress> loadDialogProgressMacroRecentUp(EcDialogProgress ecDialogProgressFirst,
                                                           long accountId, EcConstants.ProgressStatus progressStatus,
                                                           int pageSize) {
        QueryBuilder<EcDialogProgress> qb = ecDialogProgressDao.queryBuilder();

        if (ecDialogProgressFirst != null) {
            qb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                    EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()),
                    EcDialogProgressDao.Properties.SessionTimeKey.gt(ecDialogProgressFirst.getSessionTimeKey()));
        } else {
            qb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                    EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()));
        }

        // Ascending order means the returned list runs oldest to newest, the reverse of the Down
        // variants. A caller building one timeline from both directions has to reverse or merge
        // this page.
        qb.orderAsc(EcDialogProgressDao.Properties.SessionTimeKey);
        qb.limit(pageSize);

        Query<EcDialogProgress> query = qb.build();

        return loadDialogProgressMacroRecent(query);
    }

    /**
     * Runs the given query through a closeable cursor and copies every row into a new ArrayList,
     * so the returned list stays usable after the cursor is closed.
     */
    List<EcDialogProgress> loadDialogProgressMacroRecent(Query<EcDialogProgress> query) {
        CloseableListIterator<EcDialogProgress> ecDialogProgressesClosaeable = query.listIterator();
        List<EcDialogProgress> ecDialogProgresses = new ArrayList<EcDialogProgress>();

        try {
            while (ecDialogProgressesClosaeable.hasNext()) {
                ecDialogProgresses.add(ecDialogProgressesClosaeable.next());
            }
        } finally {
            // The cursor is closed in finally so the SQLite cursor is released even if reading a
            // row throws.
            try {
                ecDialogProgressesClosaeable.close();
            } catch (IOException e) {
                // A failure to close is only logged. The rows already read are still returned.
                EcLogger.error(this, "Failed to close dialog progress macro recent list.");
            }
        }

        return ecDialogProgresses;
    }

    /**
     * Primary-key lookup. greenDAO returns null when no row has this id.
     */
    EcDialogProgress loadDialogProgress(long ecDialogProgressId) {
        return ecDialogProgressDao.load(ecDialogProgressId);
    }

    /**
     * After insert, greenDAO writes the new row key back into the entity, which is why returning
     * the same object gives callers the stored id. A row whose key already exists makes the insert
     * fail with a SQLite constraint error.
     */
    EcDialogProgress insertDialogProgress(EcDialogProgress ecDialogProgress) {
        ecDialogProgressDao.insert(ecDialogProgress);

        return ecDialogProgress;
    }

    /**
     * Update matches on the entity's primary key, so the entity must already have one.
     */
    EcDialogProgress updateDialogProgress(EcDialogProgress ecDialogProgress) {
        ecDialogProgressDao.update(ecDialogProgress);

        return ecDialogProgress;
    }

    /**
     * Uses the session's generic insertOrReplace, which picks the DAO from the entity's class. An
     * existing row with the same primary key is replaced whole, not merged.
     */
    EcDialogProgress upsertDialogProgress(EcDialogProgress ecDialogProgress) {
        daoSession.insertOrReplace(ecDialogProgress);

        return ecDialogProgress;
    }

    /**
     * Finds the single progress row for one dialog and account. It returns null when there is
     * none.
     */
    EcDialogProgress loadDialogProgress(long dialogId, long accountId) throws EcException {
        QueryBuilder<EcDialogProgress> qb = ecDialogProgressDao.queryBuilder();

        qb.where(EcDialogProgressDao.Properties.DialogId.eq(dialogId),
                EcDialogProgressDao.Properties.AccountId.eq(accountId));

        Query<EcDialogProgress> query = qb.build();
        EcDialogProgress ecDialogProgress;

        try {
            // unique() throws DaoException when more than one row matches, and that case is
            // reported as an ASSERT EcException. Zero rows is not an error here.
            ecDialogProgress = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting dialog progress to be unique.", e);
        }

        return ecDialogProgress;
    }

    /**
     * Counts rows in SQL with the COMPLETED status value for the account, without loading any
     * entities.
     */
    long countCompletedDialogs(long accountId) {
        QueryBuilder<EcDialogProgress> qb = ecDialogProgressDao.queryBuilder();

        qb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                EcDialogProgressDao.Properties.ProgressStatus.eq(EcConstants.ProgressStatus.COMPLETED.getValue()));

        return qb.count();
    }

    /**
     * Same insert contract as the other insert methods: the entity gets its generated key and is
     * returned.
     */
    EcDialogActivityProgressMatch insertDialogActivityProgressMatch(EcDialogActivityProgressMatch ecDialogActivityProgressMatch) {
        ecDialogActivityProgressMatchDao.insert(ecDialogActivityProgressMatch);

        return ecDialogActivityProgressMatch;
    }

    EcDialogActivityProgressMatch loadDialogActivityProgressMatch(long id) {
        return ecDialogActivityProgressMatchDao.load(id);
    }

    EcDialogActivityProgressMatch updateDialogActivityProgressMatch(EcDialogActivityProgressMatch ecDialogActivityProgressMatch) {
        ecDialogActivityProgressMatchDao.update(ecDialogActivityProgressMatch);

        return ecDialogActivityProgressMatch;
    }

    /**
     * Replaces any existing match row with the same primary key, through the session's generic
     * insertOrReplace.
     */
    EcDialogActivityProgressMatch upsertDialogActivityProgressMatch(EcDialogActivityProgressMatch ecDialogActivityProgressMatch) {
        daoSession.insertOrReplace(ecDialogActivityProgressMatch);

        return ecDialogActivityProgressMatch;
    }

    /**
     * Writes every match in one transaction. If any insertOrReplace throws, none of the list is
     * kept, and the exception reaches the caller.
     */
    List<EcDialogActivityProgressMatch> upsertDialogActivityProgressMatchesInTx(final List<EcDialogActivityProgressMatch> ecDialogActivityProgressMatches) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (EcDialogActivityProgressMatch ecDialogActivityProgressMatch : ecDialogActivityProgressMatches) {
                    ecDialogActivityProgressMatchDao.insertOrReplace(ecDialogActivityProgressMatch);
                }
            }
        });

        // Returns the caller's own list, whose entities now carry their keys.
        return ecDialogActivityProgressMatches;
    }

    /**
     * Plain insert of a new activity progress row. The entity is returned with its generated key.
     */
    EcActivityProgress insertActivityProgress(EcActivityProgress ecActivityProgress) {
        ecActivityProgressDao.insert(ecActivityProgress);

        return ecActivityProgress;
    }

    EcActivityProgress loadActivityProgress(long activityProgressId) {
        return ecActivityProgressDao.load(activityProgressId);
    }

    EcActivityProgress updateActivityProgress(EcActivityProgress ecActivityProgress) {
        ecActivityProgressDao.update(ecActivityProgress);

        return ecActivityProgress;
    }

    /**
     * Replace-or-insert keyed on the activity progress primary key.
     */
    EcActivityProgress upsertActivityProgress(EcActivityProgress ecActivityProgress) {
        daoSession.insertOrReplace(ecActivityProgress);

        return ecActivityProgress;
    }

    /**
     * The natural key of an activity progress here is activity id, type id and account. Two rows
     * sharing all three make unique() throw, which is reported as ASSERT. No row gives null.
     */
    EcActivityProgress loadActivityProgress(long activityId, int activityTypeId, long accountId) throws EcException {
        QueryBuilder<EcActivityProgress> qb = ecActivityProgressDao.queryBuilder();

        qb.where(EcActivityProgressDao.Properties.ActivityId.eq(activityId),
                EcActivityProgressDao.Properties.TypeId.eq(activityTypeId),
                EcActivityProgressDao.Properties.AccountId.eq(accountId));

        Query<EcActivityProgress> query = qb.build();
        EcActivityProgress ecActivityProgress;

        try {
            ecActivityProgress = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting activity progress to be unique.", e);
        }

        return ecActivityProgress;
    }

    /**
     * Primary-key lookup for a watched line. greenDAO returns null when the id is not stored.
     */
    EcWatchedLine loadWatchedLine(long ecWatchedLineId) {
        return ecWatchedLineDao.load(ecWatchedLineId);
    }

    EcWatchedLine insertWatchedLine(EcWatchedLine ecWatchedLine) {
        ecWatchedLineDao.insert(ecWatchedLine);

        return ecWatchedLine;
    }

    EcWatchedLine updateWatchedLine(EcWatchedLine ecWatchedLine) {
        ecWatchedLineDao.update(ecWatchedLine);

        return ecWatchedLine;
    }

    EcWatchedLine upsertWatchedLine(EcWatchedLine ecWatchedLine) {
        daoSession.insertOrReplace(ecWatchedLine);

        return ecWatchedLine;
    }

    /**
     * A watched line is identified by the line and the activity progress it belongs to. Duplicates
     * raise an ASSERT EcException, and a missing row returns null.
     */
    EcWatchedLine loadWatchedLine(long lineId, long activityProgressId) throws EcException {
        QueryBuilder<EcWatchedLine> qb = ecWatchedLineDao.queryBuilder();

        qb.where(EcWatchedLineDao.Properties.LineId.eq(lineId),
                EcWatchedLineDao.Properties.ActivityProgressId.eq(activityProgressId));

        Query<EcWatchedLine> query = qb.build();
        EcWatchedLine ecWatchedLine;

        try {
            ecWatchedLine = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting watched line to be unique.", e);
        }

        return ecWatchedLine;
    }

    /**
     * Primary-key lookup for a learned line. greenDAO returns null when the id is not stored.
     */
    EcLearnedLine loadLearnedLine(long ecLearnedLineId) {
        return ecLearnedLineDao.load(ecLearnedLineId);
    }

    EcLearnedLine insertLearnedLine(EcLearnedLine ecLearnedLine) {
        ecLearnedLineDao.insert(ecLearnedLine);

        return ecLearnedLine;
    }

    EcLearnedLine updateLearnedLine(EcLearnedLine ecLearnedLine) {
        ecLearnedLineDao.update(ecLearnedLine);

        return ecLearnedLine;
    }

    EcLearnedLine upsertLearnedLine(EcLearnedLine ecLearnedLine) {
        daoSession.insertOrReplace(ecLearnedLine);

        return ecLearnedLine;
    }

    /**
     * Same lookup rule as for watched lines: line id plus activity progress id, at most one row
     * allowed.
     */
    EcLearnedLine loadLearnedLine(long lineId, long activityProgressId) throws EcException {
        QueryBuilder<EcLearnedLine> qb = ecLearnedLineDao.queryBuilder();

        qb.where(EcLearnedLineDao.Properties.LineId.eq(lineId),
                EcLearnedLineDao.Properties.ActivityProgressId.eq(activityProgressId));

        Query<EcLearnedLine> query = qb.build();
        EcLearnedLine ecLearnedLine;

        try {
            ecLearnedLine = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting learned line to be unique.", e);
        }

        return ecLearnedLine;
    }

    /**
     * Primary-key lookup for a spoken line. greenDAO returns null when the id is not stored.
     */
    EcSpokenLine loadSpokenLine(long ecSpokenLineId) {
        return ecSpokenLineDao.load(ecSpokenLineId);
    }

    EcSpokenLine insertSpokenLine(EcSpokenLine ecSpokenLine) {
        ecSpokenLineDao.insert(ecSpokenLine);

        return ecSpokenLine;
    }

    EcSpokenLine updateSpokenLine(EcSpokenLine ecSpokenLine) {
        ecSpokenLineDao.update(ecSpokenLine);

        return ecSpokenLine;
    }

    EcSpokenLine upsertSpokenLine(EcSpokenLine ecSpokenLine) {
        daoSession.insertOrReplace(ecSpokenLine);

        return ecSpokenLine;
    }

    /**
     * Same lookup rule as for watched lines: line id plus activity progress id. More than one
     * match raises ASSERT.
     */
    EcSpokenLine loadSpokenLine(long lineId, long activityProgressId) throws EcException {
        QueryBuilder<EcSpokenLine> qb = ecSpokenLineDao.queryBuilder();

        qb.where(EcSpokenLineDao.Properties.LineId.eq(lineId),
                EcSpokenLineDao.Properties.ActivityProgressId.eq(activityProgressId));

        Query<EcSpokenLine> query = qb.build();
        EcSpokenLine ecSpokenLine;

        try {
            ecSpokenLine = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting spoken line to be unique.", e);
        }

        return ecSpokenLine;
    }

    /**
     * Primary-key lookup for a learned word. greenDAO returns null when the id is not stored.
     */
    EcLearnedWord loadLearnedWord(long ecLearnedWordId) {
        return ecLearnedWordDao.load(ecLearnedWordId);
    }

    EcLearnedWord insertLearnedWord(EcLearnedWord ecLearnedWord) {
        ecLearnedWordDao.insert(ecLearnedWord);

        return ecLearnedWord;
    }

    EcLearnedWord updateLearnedWord(EcLearnedWord ecLearnedWord) {
        ecLearnedWordDao.update(ecLearnedWord);

        return ecLearnedWord;
    }

    EcLearnedWord upsertLearnedWord(EcLearnedWord ecLearnedWord) {
        daoSession.insertOrReplace(ecLearnedWord);

        return ecLearnedWord;
    }

    /**
     * A learned word is keyed by root id and head id only, with no account filter. The pair must
     * be unique across the whole table, or an ASSERT EcException is raised.
     */
    EcLearnedWord loadLearnedWord(long wordRootId, long wordHeadId) throws EcException {
        QueryBuilder<EcLearnedWord> qb = ecLearnedWordDao.queryBuilder();

        qb.where(EcLearnedWordDao.Properties.WordRootId.eq(wordRootId),
                EcLearnedWordDao.Properties.WordHeadId.eq(wordHeadId));

        Query<EcLearnedWord> query = qb.build();
        EcLearnedWord ecLearnedWord;

        try {
            ecLearnedWord = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting learned word to be unique.", e);
        }

        return ecLearnedWord;
    }

    /**
     * Primary-key lookup for a spoken word. greenDAO returns null when the id is not stored.
     */
    EcSpokenWord loadSpokenWord(long ecSpokenWordId) {
        return ecSpokenWordDao.load(ecSpokenWordId);
    }

    EcSpokenWord insertSpokenWord(EcSpokenWord ecSpokenWord) {
        ecSpokenWordDao.insert(ecSpokenWord);

        return ecSpokenWord;
    }

    EcSpokenWord updateSpokenWord(EcSpokenWord ecSpokenWord) {
        ecSpokenWordDao.update(ecSpokenWord);

        return ecSpokenWord;
    }

    EcSpokenWord upsertSpokenWord(EcSpokenWord ecSpokenWord) {
        daoSession.insertOrReplace(ecSpokenWord);

        return ecSpokenWord;
    }

    /**
     * Looks up a spoken word by instance, root, spoken line and position in the line. Unlike the
     * other keyed lookups, this one does not require the match to be unique.
     */
    EcSpokenWord loadSpokenWord(long wordInstanceId, long wordRootId, long spokenLineId, int sequence) throws EcException {
        QueryBuilder<EcSpokenWord> qb = ecSpokenWordDao.queryBuilder();

        qb.where(EcSpokenWordDao.Properties.WordInstanceId.eq(wordInstanceId),
                EcSpokenWordDao.Properties.WordRootId.eq(wordRootId),
                EcSpokenWordDao.Properties.SpokenLineId.eq(spokenLineId),
                EcSpokenWordDao.Properties.Sequence.eq(sequence));

        Query<EcSpokenWord> query = qb.build();
        EcSpokenWord ecSpokenWord = null;

        try {
            // The matches are listed and the first is taken. Duplicates therefore return whichever
            // row SQLite yields first instead of raising an error, and an empty result leaves the
            // value null.
            List<EcSpokenWord> spokenWordList = query.list();

            if (spokenWordList.size() > 0) {
                ecSpokenWord = spokenWordList.get(0);
            }
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting spoken word to be unique.", e);
        }

        return ecSpokenWord;
    }

    /**
     * Primary-key lookup for a paywall hit. greenDAO returns null when the id is not stored.
     */
    EcDialogPaywallHit loadDialogPaywallHit(long ecDialogPaywallHitId) {
        return ecDialogPaywallHitDao.load(ecDialogPaywallHitId);
    }

    EcDialogPaywallHit insertDialogPaywallHit(EcDialogPaywallHit ecDialogPaywallHit) {
        ecDialogPaywallHitDao.insert(ecDialogPaywallHit);

        return ecDialogPaywallHit;
    }

    EcDialogPaywallHit updateDialogPaywallHit(EcDialogPaywallHit ecDialogPaywallHit) {
        ecDialogPaywallHitDao.update(ecDialogPaywallHit);

        return ecDialogPaywallHit;
    }

    EcDialogPaywallHit upsertDialogPaywallHit(EcDialogPaywallHit ecDialogPaywallHit) {
        daoSession.insertOrReplace(ecDialogPaywallHit);

        return ecDialogPaywallHit;
    }

    /**
     * Returns all of the account's paywall hits whose Active flag is true, in no set order. The
     * list is empty when there are none.
     */
    List<EcDialogPaywallHit> loadActiveDialogPaywallHits(long accountId) {
        QueryBuilder<EcDialogPaywallHit> qb = ecDialogPaywallHitDao.queryBuilder();

        qb.where(EcDialogPaywallHitDao.Properties.AccountId.eq(accountId),
                EcDialogPaywallHitDao.Properties.Active.eq(true));

        Query<EcDialogPaywallHit> query = qb.build();

        return query.list();
    }

    /**
     * Returns every paywall hit of the account, active or not, in no set order.
     */
    List<EcDialogPaywallHit> loadDialogPaywallHits(long accountId) {
        QueryBuilder<EcDialogPaywallHit> qb = ecDialogPaywallHitDao.queryBuilder();

        qb.where(EcDialogPaywallHitDao.Properties.AccountId.eq(accountId));

        Query<EcDialogPaywallHit> query = qb.build();

        return query.list();
    }

    /**
     * At most one paywall hit may exist per dialog and account. A second one makes unique() throw,
     * which is reported as ASSERT.
     */
    EcDialogPaywallHit loadDialogPaywallHit(long dialogId, long accountId) throws EcException {
        QueryBuilder<EcDialogPaywallHit> qb = ecDialogPaywallHitDao.queryBuilder();

        qb.where(EcDialogPaywallHitDao.Properties.DialogId.eq(dialogId),
                EcDialogPaywallHitDao.Properties.AccountId.eq(accountId));

        Query<EcDialogPaywallHit> query = qb.build();
        EcDialogPaywallHit ecDialogPaywallHit;

        try {
            ecDialogPaywallHit = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting dialog paywall hit to be unique.", e);
        }

        return ecDialogPaywallHit;
    }

    /**
     * Replace-or-insert for a batch of paywall hits in a single transaction. Either the whole list
     * is written or, if one write throws, none of it.
     */
    List<EcDialogPaywallHit> upsertDialogPaywallHitsInTx(final List<EcDialogPaywallHit> ecDialogPaywallHits) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (EcDialogPaywallHit ecDialogPaywallHit : ecDialogPaywallHits) {
                    ecDialogPaywallHitDao.insertOrReplace(ecDialogPaywallHit);
                }
            }
        });

        return ecDialogPaywallHits;
    }

    /**
     * Lets callers wrap several of the methods above in one session transaction. Those methods use
     * DAOs of the same session, so they join it.
     */
    void runInTx(Runnable runner) {
        daoSession.runInTx(runner);
    }

    <V> V callInTx(Callable<V> callable) throws EcException {
        // Any exception from the callable, including an EcException it throws itself, comes back
        // wrapped as an UNHANDLED EcException, and the transaction is rolled back by greenDAO.
        V result;

        try {
            result = daoSession.callInTx(callable);
        } catch (Exception e) {
            throw new EcException(EcException.Code.UNHANDLED, "Failed callInTx.", e);
        }

        return result;
    }

    /**
     * Loads the single course progress for a course and account.
     */
    EcCourseProgress loadCourseProgress(long courseId, long accountId) throws EcException {
        QueryBuilder<EcCourseProgress> qb = ecCourseProgressDao.queryBuilder();

        qb.where(EcCourseProgressDao.Properties.CourseId.eq(courseId),
                EcCourseProgressDao.Properties.AccountId.eq(accountId));

        qb.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);

        Query<EcCourseProgress> query = qb.build();
        EcCourseProgress ecCourseProgress;

        try {
            // unique() still applies, so two rows for the same course and account raise ASSERT
            // instead of returning the newest. No row returns null.
            ecCourseProgress = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting course progress to be unique.", e);
        }

        return ecCourseProgress;
    }

    /**
     * Plain insert of a new course progress row. The entity is returned with its generated key.
     */
    EcCourseProgress insertCourseProgress(EcCourseProgress ecCourseProgress) {
        ecCourseProgressDao.insert(ecCourseProgress);

        return ecCourseProgress;
    }

    /**
     * Uses the course progress DAO's own insertOrReplace, with the same replace-by-primary-key
     * result as the session-level upserts.
     */
    EcCourseProgress upsertCourseProgress(EcCourseProgress ecCourseProgress) {
        ecCourseProgressDao.insertOrReplace(ecCourseProgress);

        return ecCourseProgress;
    }

    EcCourseProgress updateCourseProgress(EcCourseProgress ecCourseProgress) {
        ecCourseProgressDao.update(ecCourseProgress);

        return ecCourseProgress;
    }

    /**
     * Course unit progress is keyed by course, unit and account together. More than one row is an
     * ASSERT error, and none gives null.
     */
    EcCourseUnitProgress loadCourseUnitProgress(long unitId, long courseId, long accountId) throws EcException {
        QueryBuilder<EcCourseUnitProgress> qb = ecCourseUnitProgressDao.queryBuilder();

        qb.where(EcCourseUnitProgressDao.Properties.CourseId.eq(courseId),
                EcCourseUnitProgressDao.Properties.UnitId.eq(unitId),
                EcCourseUnitProgressDao.Properties.AccountId.eq(accountId));

        Query<EcCourseUnitProgress> query = qb.build();
        EcCourseUnitProgress ecCourseUntiProgress;

        try {
            ecCourseUntiProgress = query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting course unit progress to be unique.", e);
        }

        return ecCourseUntiProgress;
    }

    EcCourseUnitProgress insertCourseUnitProgress(EcCourseUnitProgress ecCourseUnitProgress) {
        ecCourseUnitProgressDao.insert(ecCourseUnitProgress);

        return ecCourseUnitProgress;
    }

    EcCourseUnitProgress upsertCourseUnitProgress(EcCourseUnitProgress ecCourseUnitProgress) {
        ecCourseUnitProgressDao.insertOrReplace(ecCourseUnitProgress);

        return ecCourseUnitProgress;
    }

    EcCourseUnitProgress updateCourseUnitProgress(EcCourseUnitProgress ecCourseUnitProgress) {
        ecCourseUnitProgressDao.update(ecCourseUnitProgress);

        return ecCourseUnitProgress;
    }

    /**
     * Plain insert of a course unit match row, returned with its generated key.
     */
    EcCourseUnitProgressMatch insertCourseUnitProgressMatch(EcCourseUnitProgressMatch ecCourseUnitProgressMatch) {
        ecCourseUnitProgressMatchDao.insert(ecCourseUnitProgressMatch);

        return ecCourseUnitProgressMatch;
    }

    /**
     * Replace-or-insert of a course unit match row on its primary key.
     */
    EcCourseUnitProgressMatch upsertCourseUnitProgressMatch(EcCourseUnitProgressMatch ecCourseUnitProgressMatch) {
        ecCourseUnitProgressMatchDao.insertOrReplace(ecCourseUnitProgressMatch);

        return ecCourseUnitProgressMatch;
    }

    /**
     * Update matches on the entity's primary key, so the entity must already have one.
     */
    EcCourseUnitActivityProgressMatch updateCourseUnitActivityProgressMatch(EcCourseUnitActivityProgressMatch ecCourseUnitActivityProgressMatch) {
        ecCourseUnitActivityProgressMatchDao.update(ecCourseUnitActivityProgressMatch);

        return ecCourseUnitActivityProgressMatch;
    }

    EcCourseUnitActivityProgressMatch insertCourseUnitActivityProgressMatch(EcCourseUnitActivityProgressMatch ecCourseUnitActivityProgressMatch) {
        ecCourseUnitActivityProgressMatchDao.insert(ecCourseUnitActivityProgressMatch);

        return ecCourseUnitActivityProgressMatch;
    }

    EcCourseUnitActivityProgressMatch upsertCourseUnitActivityProgressMatch(EcCourseUnitActivityProgressMatch ecCourseUnitActivityProgressMatch) {
        ecCourseUnitActivityProgressMatchDao.insertOrReplace(ecCourseUnitActivityProgressMatch);

        return ecCourseUnitActivityProgressMatch;
    }

    /**
     * Offset paging over the account's course progress with SessionTimeKey strictly after
     * fromDate, newest first. The Context parameter is not read.
     */
    List<EcCourseProgress> loadLaterCourseProgressMacroFromCache(Context context, Date fromDate, int page, int pageSize, long accountId) throws EcException {
        QueryBuilder<EcCourseProgress> qb = ecCourseProgressDao.queryBuilder();

        qb.where(EcCourseProgressDao.Properties.SessionTimeKey.gt(fromDate),
                EcCourseProgressDao.Properties.AccountId.eq(accountId));

        qb.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);
        // offset is pageSize * page in int arithmetic. With pageSize 10 and page 2, rows 21 to 30
        // of the ordered result come back. A product above Integer.MAX_VALUE wraps to a negative
        // offset.
        qb.offset(pageSize * page);
        qb.limit(pageSize);

        Query<EcCourseProgress> query = qb.build();
        List<EcCourseProgress> progresses;

        try {
            progresses = query.list();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting course unit progress to be unique.", e);
        }

        return progresses;
    }

    /**
     * Mirror of the method above for rows strictly before fromDate, also newest first, so page 0
     * holds the rows just before the date.
     */
    List<EcCourseProgress> loadEarlierCourseProgressMacroFromCache(Context context, Date fromDate, int page, int pageSize, long accountId) throws EcException {
        QueryBuilder<EcCourseProgress> qb = ecCourseProgressDao.queryBuilder();

        qb.where(EcCourseProgressDao.Properties.SessionTimeKey.lt(fromDate),
                EcCourseProgressDao.Properties.AccountId.eq(accountId));

        qb.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);
        qb.offset(pageSize * page);
        qb.limit(pageSize);

        Query<EcCourseProgress> query = qb.build();
        List<EcCourseProgress> progresses;

        try {
            progresses = query.list();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting course unit progress to be unique.", e);
        }

        return progresses;
    }

    /**
     * Returns the single course progress right after fromDate, or null if there is none. The
     * Context parameter is not read.
     */
    EcCourseProgress loadLaterCourseProgressMacroFromCache(Context context, Date fromDate, long accountId) throws EcException {
        QueryBuilder<EcCourseProgress> qb = ecCourseProgressDao.queryBuilder();

        qb.where(EcCourseProgressDao.Properties.SessionTimeKey.gt(fromDate),
                EcCourseProgressDao.Properties.AccountId.eq(accountId));

        // Ascending order with limit 1 picks the earliest row later than fromDate. For keys 09:00
        // and 10:00 with fromDate 08:00, the 09:00 row is returned.
        qb.orderAsc(EcCourseProgressDao.Properties.SessionTimeKey);
        qb.limit(1);

        Query<EcCourseProgress> query = qb.build();
        EcCourseProgress ecCourseProgress = null;

        try {
            List<EcCourseProgress> ecCourseProgresses = query.list();

            if (ecCourseProgresses != null && ecCourseProgresses.size() > 0) {
                ecCourseProgress = ecCourseProgresses.get(0);
            }
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting course unit progress to be unique.", e);
        }

        return ecCourseProgress;
    }

    /**
     * Returns the course progress just before fromDate. Descending order with limit 1 picks the
     * latest row that is still strictly earlier, and null comes back when none exists.
     */
    EcCourseProgress loadEarlierCourseProgressMacroFromCache(Context context, Date fromDate, long accountId) throws EcException {
        QueryBuilder<EcCourseProgress> qb = ecCourseProgressDao.queryBuilder();

        qb.where(EcCourseProgressDao.Properties.SessionTimeKey.lt(fromDate),
                EcCourseProgressDao.Properties.AccountId.eq(accountId));

        qb
                .orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);
        qb.limit(1);

        Query<EcCourseProgress> query = qb.build();
        EcCourseProgress ecCourseProgress = null;

        try {
            List<EcCourseProgress> ecCourseProgresses = query.list();

            if (ecCourseProgresses != null && ecCourseProgresses.size() > 0) {
                ecCourseProgress = ecCourseProgresses.get(0);
            }
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting course unit progress to be unique.", e);
        }

        return ecCourseProgress;
    }

    /**
     * The dialog version of the earlier-neighbour lookup: the newest dialog progress strictly
     * before fromDate for the account, or null.
     */
    EcDialogProgress loadEarlierDialogProgressMacroFromCache(Date fromDate, long accountId) throws EcException {
        QueryBuilder<EcDialogProgress> qb = ecDialogProgressDao.queryBuilder();

        qb.where(EcDialogProgressDao.Properties.SessionTimeKey.lt(fromDate),
                EcDialogProgressDao.Properties.AccountId.eq(accountId));

        qb.orderDesc(EcDialogProgressDao.Properties.SessionTimeKey);
        qb.limit(1);

        Query<EcDialogProgress> query = qb.build();
        EcDialogProgress ecDialogProgress = null;

        try {
            List<EcDialogProgress> ecDialogProgresses = query.list();

            if (ecDialogProgresses != null && ecDialogProgresses.size() > 0) {
                ecDialogProgress = ecDialogProgresses.get(0);
            }
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "An error occured while trying to retriev earlier dialog progress macro from cache.", e);
        }

        return ecDialogProgress;
    }

    /**
     * The dialog version of the later-neighbour lookup: the oldest dialog progress strictly after
     * fromDate for the account, or null.
     */
    EcDialogProgress loadLaterDialogProgressMacroFromCache(Date fromDate, long accountId) throws EcException {
        QueryBuilder<EcDialogProgress> qb = ecDialogProgressDao.queryBuilder();

        qb.where(EcDialogProgressDao.Properties.SessionTimeKey.gt(fromDate),
                EcDialogProgressDao.Properties.AccountId.eq(accountId));

        qb.orderAsc(EcDialogProgressDao.Properties.SessionTimeKey);
        qb.limit(1);

        Query<EcDialogProgress> query = qb.build();
        EcDialogProgress ecDialogProgress = null;

        try {
            List<EcDialogProgress> ecDialogProgresses = query.list();

            if (ecDialogProgresses != null && ecDialogProgresses.size() > 0) {
                ecDialogProgress = ecDialogProgresses.get(0);
            }
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "An error occured while trying to retrieve later dialog progress macro from cache.", e);
        }

        return ecDialogProgress;
    }

    /**
     * Loads every matching course progress in one page. Page 0 keeps the offset at 0, so the
     * MAX_VALUE page size does not overflow the offset product.
     */
    List<EcCourseProgress> loadCourseProgressesFromCache(long accountId, EcConstants.ProgressStatus progressStatus) throws EcException {
        return loadCourseProgressesFromCache(accountId, progressStatus, 0, Integer.MAX_VALUE);
    }

    /**
     * Offset-paged course progress for one account and status, newest first. The order of limit,
     * offset and orderDesc calls on the builder does not change the SQL result.
     */
    List<EcCourseProgress> loadCourseProgressesFromCache(long accountId, EcConstants.ProgressStatus progressStatus, int page, int pageSize) throws EcException {
        QueryBuilder<EcCourseProgress> qb = ecCourseProgressDao.queryBuilder();

        qb.where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                EcCourseProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()));

        qb.limit(pageSize);
        qb.offset(pageSize * page);
        qb.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);

        Query<EcCourseProgress> query = qb.build();
        List<EcCourseProgress> ecCourseProgresses = null;

        try {
            ecCourseProgresses = query.list();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "An error occured while trying to retrieve a list of EcCourseProgress.", e);
        }

        return ecCourseProgresses;
    }

    /**
     * Same as the paged overload above, narrowed to the given course ids. Builder failures are not
     * wrapped here, so a DaoException reaches the caller unchanged.
     */
    List<EcCourseProgress> loadCourseProgressesFromCache(long accountId, List<Long> courseIds, EcConstants.ProgressStatus progressStatus, int page, int pageSize) throws EcException {
        QueryBuilder<EcCourseProgress> qb = ecCourseProgressDao.queryBuilder();

        qb.where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                EcCourseProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()),
                EcCourseProgressDao.Properties.CourseId.in(courseIds));

        qb.limit(pageSize);
        qb.offset(pageSize * page);
        qb.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);

        return qb.list();
    }

    /**
     * Stores a new event row as given. No status is set here, so the caller decides whether it
     * starts as pending.
     */
    void insertEcEvent(EcEvent event) {
        ecEventDao.insert(event);
    }

    /**
     * Returns the account's next batch of pending events, at most 10, in ascending EventId order.
     * Repeated calls return the same events until they are updated away from PENDING or deleted.
     */
    List<EcEvent> loadEcEventsNextBatch(long accountId) throws EcException {
        QueryBuilder<EcEvent> qb = ecEventDao.queryBuilder();

        qb.where(EcEventDao.Properties.Status.eq(EcConstants.EventStatus.PENDING.getValue()),
                EcEventDao.Properties.AccountId.eq(accountId));

        // Ascending EventId order with a limit of 10 means the oldest pending events go first.
        // With 25 pending, the first call returns ids 1 to 10 if the ids are sequential.
        qb.orderAsc(EcEventDao.Properties.EventId);
        qb.limit(10);

        Query<EcEvent> query = qb.build();
        List<EcEvent> ecEvents;

        try {
            ecEvents = query.list();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "An error occured while trying to retrieve events next batch.", e);
        }

        return ecEvents;
    }

    /**
     * Updates the whole list in one transaction, typically after changing their status. Every
     * event needs its primary key set.
     */
    void updateEcEvents(List<EcEvent> events) {
        ecEventDao.updateInTx(events);
    }

    /**
     * Offset-paged dialog progress for the account, newest SessionTimeKey first. The Context
     * parameter is not read.
     */
    List<EcDialogProgress> loadDialogProgressMacroRecentFromCache(Context context, long accountId, int page, int pageSize) throws EcException {
        QueryBuilder<EcDialogProgress> qb = ecDialogProgressDao.queryBuilder();

        qb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId));
        qb.orderDesc(EcDialogProgressDao.Properties.SessionTimeKey);
        qb.limit(pageSize);
        qb.offset(page * pageSize);

        Query<EcDialogProgress> query = qb.build();
        List<EcDialogProgress> ecDialogProgresses = null;

        try {
            ecDialogProgresses = query.list();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "An error occured while trying to retriev earlier dialog progress macro from cache.", e);
        }

        return ecDialogProgresses;
    }

    /**
     * Finds an activity progress by activity and account, without the type id that the
     * three-argument overload also matches on.
     */
    EcActivityProgress loadActivityProgress(long activityId, long accountId) throws EcException {
        QueryBuilder<EcActivityProgress> activityProgressQb = ecActivityProgressDao.queryBuilder();
        activityProgressQb.where(EcActivityProgressDao.Properties.AccountId.eq(accountId),
                EcActivityProgressDao.Properties.ActivityId.eq(activityId));

        Query<EcActivityProgress> query = activityProgressQb.build();
        EcActivityProgress ecActivityProgress = null;

        try {
            // Several matches do not raise an error. The first row returned is used.
            List<EcActivityProgress> entities = query.list();
            ecActivityProgress = entities.get(0);
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expected ActivityProgress for account id is unique. ", e);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return ecActivityProgress;
    }

    /**
     * Loads every course progress of the account with the given status whose course id is in the
     * list, newest first, with no paging.
     */
    List<EcCourseProgress> loadCourseProgressesFromCache(long accountId,
                                                         EcConstants.ProgressStatus progressStatus, List<Long> courseIds) {
        QueryBuilder<EcCourseProgress> courseProgressDao = ecCourseProgressDao.queryBuilder();

        courseProgressDao.where(
                        EcCourseProgressDao.Properties.AccountId.eq(accountId),
                        EcCourseProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()),
                        EcCourseProgressDao.Properties.CourseId.in(courseIds));

        courseProgressDao.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);

        return courseProgressDao.list();
    }

    /**
     * Page of dialog progress for the given dialog ids and status, newest SessionTimeKey first.
     * offset is page * pageSize.
     */
    List<EcDialogProgress> loadDialogProgressesOrderbySession(long accountId,
                                                              final EcConstants.ProgressStatus progressStatus, List<Long> dialogIds, int page, int pageSize) {
        QueryBuilder<EcDialogProgress> dialogProgressQb = ecDialogProgressDao.queryBuilder();
        dialogProgressQb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                EcDialogProgressDao.Properties.DialogId.in(dialogIds),
                EcDialogProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()));

        dialogProgressQb.orderDesc(EcDialogProgressDao.Properties.SessionTimeKey);
        dialogProgressQb.limit(pageSize);
        dialogProgressQb.offset(page * pageSize);

        return dialogProgressQb.list();
    }

    /**
     * Builds a map from course id to that course's progress for the account. When a course has
     * several rows, the one with the latest SessionTimeKey wins.
     */
    Map<Long, EcCourseProgress> loadCoursesProgressMapFromCache(List<Long> courseIds, long accountId) throws EcException {
        QueryBuilder<EcCourseProgress> courseProgressQb = ecCourseProgressDao.queryBuilder();
        courseProgressQb.where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                EcCourseProgressDao.Properties.CourseId.in(courseIds));
        // Ascending order matters: later puts overwrite earlier ones. Rows at 09:00 and 11:00 for
        // course 7 leave the 11:00 row under key 7.
        courseProgressQb.orderAsc(EcCourseProgressDao.Properties.SessionTimeKey);

        Map<Long, EcCourseProgress> progressMap = new HashMap<>();
        CloseableListIterator<EcCourseProgress> iterator = courseProgressQb.build().listIterator();

        try {
            while (iterator.hasNext()) {
                EcCourseProgress courseProgress = iterator.next();
                // Course ids that have no progress row are simply absent from the map, so get() on
                // them returns null.
                progressMap.put(courseProgress.getCourseId(), courseProgress);
            }
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                // A close failure is thrown as an ASSERT EcException. Being in finally, it
                // replaces any exception already leaving the loop.
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        return progressMap;
    }

    /**
     * Page of course progress for the listed courses, any status, newest SessionTimeKey first.
     */
    List<EcCourseProgress> loadCoursesProgressOrderbySession(long accountId, List<Long> courseIds, int page, int pageSize) {
        QueryBuilder<EcCourseProgress> courseProgressQb = ecCourseProgressDao.queryBuilder();
        courseProgressQb.where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                EcCourseProgressDao.Properties.CourseId.in(courseIds));

        courseProgressQb.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);
        courseProgressQb.limit(pageSize);
        courseProgressQb.offset(page * pageSize);

        return courseProgressQb.list();
    }

    /**
     * Same as the overload above, also filtered by progress status.
     */
    List<EcCourseProgress> loadCoursesProgressOrderbySession(long accountId, EcConstants.ProgressStatus progressStatus,
                                                             List<Long> courseIds, int page, int pageSize) {
        QueryBuilder<EcCourseProgress> courseProgressQb = ecCourseProgressDao.queryBuilder();
        courseProgressQb.where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                EcCourseProgressDao.Properties.CourseId.in(courseIds),
                EcCourseProgressDao.Properties.ProgressStatus.eq(progressStatus.getValue()));

        courseProgressQb.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);
        courseProgressQb.limit(pageSize);
        courseProgressQb.offset(page * pageSize);

        return courseProgressQb.list();
    }

    /**
     * Returns the ids from courseIds for which the account has no course progress row. It first
     * collects the course ids that do have rows, then keeps each requested id not among them.
     */
    List<Long> loadCoursesIdsWithoutProgress(long accountId, List<Long> courseIds) throws EcException {
        QueryBuilder<EcCourseProgress> courseProgressQb = ecCourseProgressDao.queryBuilder();
        courseProgressQb.where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                EcCourseProgressDao.Properties.CourseId.in(courseIds));

        courseProgressQb.orderDesc(EcCourseProgressDao.Properties.SessionTimeKey);

        List<Long> courseIdsWithoutProgress = new ArrayList<>();
        CloseableListIterator<EcCourseProgress> iterator = courseProgressQb.listIterator();

        try {
            List<Long> courseIdsWithProgress = new ArrayList<>();

            while (iterator.hasNext()) {
                EcCourseProgress progress = iterator.next();
                courseIdsWithProgress.add(progress.getCourseId());
            }

            // Each requested id is checked with a linear indexOf, so the cost is the number of
            // requested ids times the number found. The long is boxed to Long, so equals compares
            // values. Duplicate requested ids are kept as many times as they appear.
            if (!courseIdsWithProgress.isEmpty()) {
                for (long id : courseIds) {
                    if (courseIdsWithProgress.indexOf(id) == -1) {
                        courseIdsWithoutProgress.add(id);
                    }
                }
            } else {
                // When no progress exists at all, the caller's own list object is returned, not a
                // copy. Later changes to either are seen by both.
                courseIdsWithoutProgress = courseIds;
            }
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to properly close greenDAO iterator. ", e);
            }
        }

        return courseIdsWithoutProgress;
    }

    /**
     * Page of dialog progress for the listed dialogs. No ORDER BY is applied, so the rows come in
     * whatever order SQLite returns them, and consecutive pages rely on that order staying stable.
     */
    List<EcDialogProgress> loadDialogProgressesOrderbySession(long accountId, List<Long> dialogIds, int page, int pageSize) {
        QueryBuilder<EcDialogProgress> dialogProgressQb = ecDialogProgressDao.queryBuilder();
        dialogProgressQb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                EcDialogProgressDao.Properties.DialogId.in(dialogIds));

        dialogProgressQb.limit(pageSize);
        dialogProgressQb.offset(page * pageSize);

        return dialogProgressQb.list();
    }

    /**
     * Dialog counterpart of loadCoursesIdsWithoutProgress. It always builds a new list, even when
     * no dialog has progress, and keeps the input order and any duplicates.
     */
    List<Long> loadDialogIdsWithoutProgress(long accountId, List<Long> dialogIds) throws EcException {
        QueryBuilder<EcDialogProgress> dialogProgressQb = ecDialogProgressDao.queryBuilder();
        dialogProgressQb.where(EcDialogProgressDao.Properties.AccountId.eq(accountId),
                EcDialogProgressDao.Properties.DialogId.in(dialogIds));

        List<Long> withoutProgress = new ArrayList<>();
        CloseableListIterator<EcDialogProgress> iterator = dialogProgressQb.listIterator();

        try {
            List<Long> idsWithProgress = new ArrayList<>();

            while (iterator.hasNext()) {
                EcDialogProgress progress = iterator.next();
                idsWithProgress.add(progress.getDialogId());
            }

            // For input [3, 5, 8] with rows only for dialog 5, the result is [3, 8].
            for (long id : dialogIds) {
                if (idsWithProgress.indexOf(id) == -1) {
                    withoutProgress.add(id);
                }
            }
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to properly close greenDAO iterator. ", e);
            }
        }

        return withoutProgress;
    }

    /**
     * Deletes the given events in one transaction, matching each by primary key.
     */
    public void deleteEvent(List<EcEvent> entities) {
        ecEventDao.deleteInTx(entities);
    }

    /**
     * A spoken phoneme is identified by its spoken word and its position within that word. More
     * than one row raises ASSERT, and none returns null.
     */
    EcSpokenPhoneme loadSpokenPhoneme(Long spokenWordId, int sequence) throws EcException {
        EcSpokenPhoneme spokenPhoneme;
        QueryBuilder<EcSpokenPhoneme> qb = ecSpokenPhonemeDao.queryBuilder();
        qb.where(EcSpokenPhonemeDao.Properties.SpokenWordId.eq(spokenWordId), EcSpokenPhonemeDao.Properties.Sequence.eq(sequence));

        try {
            spokenPhoneme = qb.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to load spoken phoneme.", e);
        }

        return spokenPhoneme;
    }

    /**
     * Replace-or-insert of a spoken phoneme on its primary key. Unlike the other upserts, it
     * returns nothing.
     */
    void upsertSpokenPhoneme(EcSpokenPhoneme spokenPhoneme) {
        ecSpokenPhonemeDao.insertOrReplace(spokenPhoneme);
    }
}
