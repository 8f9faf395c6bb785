/*
 * Gives each caller a working set of the fifteen progress DAOs over one SQLite database. The
 * constructor copies each DaoConfig from the map DaoMaster built and gives the copy an identity
 * scope of the requested type. It then builds each DAO on its copy and registers it under its
 * entity class, so the inherited generic session methods can route an entity to its DAO. Because
 * the configs are clones, two sessions from the same DaoMaster keep separate entity caches while
 * sharing the database. clear() empties those caches without touching stored rows.
 */
package com.galteren.android.core.data.db.progress;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Every field is final and set once in the constructor, so the session keeps the same config
 * copies and DAOs for its whole life.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO; each carries the table metadata plus this session's own identity
     * scope, which clear() empties.
     */
    private final DaoConfig ecDialogProgressDaoConfig;
    private final DaoConfig ecDialogActivityProgressMatchDaoConfig;
    private final DaoConfig ecActivityProgressDaoConfig;
    private final DaoConfig ecWatchedLineDaoConfig;
    private final DaoConfig ecLearnedLineDaoConfig;
    private final DaoConfig ecSpokenLineDaoConfig;
    private final DaoConfig ecLearnedWordDaoConfig;
    private final DaoConfig ecSpokenWordDaoConfig;
    private final DaoConfig ecSpokenPhonemeDaoConfig;
    private final DaoConfig ecCourseProgressDaoConfig;
    private final DaoConfig ecCourseUnitProgressDaoConfig;
    private final DaoConfig ecCourseUnitProgressMatchDaoConfig;
    private final DaoConfig ecCourseUnitActivityProgressMatchDaoConfig;
    private final DaoConfig ecEventDaoConfig;
    private final DaoConfig ecDialogPaywallHitDaoConfig;

    /**
     * Each DAO is built on the matching config above and returned unchanged by the getters below.
     */
    private final EcDialogProgressDao ecDialogProgressDao;
    private final EcDialogActivityProgressMatchDao ecDialogActivityProgressMatchDao;
    private final EcActivityProgressDao ecActivityProgressDao;
    private final EcWatchedLineDao ecWatchedLineDao;
    private final EcLearnedLineDao ecLearnedLineDao;
    private final EcSpokenLineDao ecSpokenLineDao;
    private final EcLearnedWordDao ecLearnedWordDao;
    private final EcSpokenWordDao ecSpokenWordDao;
    private final EcSpokenPhonemeDao ecSpokenPhonemeDao;
    private final EcCourseProgressDao ecCourseProgressDao;
    private final EcCourseUnitProgressDao ecCourseUnitProgressDao;
    private final EcCourseUnitProgressMatchDao ecCourseUnitProgressMatchDao;
    private final EcCourseUnitActivityProgressMatchDao ecCourseUnitActivityProgressMatchDao;
    private final EcEventDao ecEventDao;
    private final EcDialogPaywallHitDao ecDialogPaywallHitDao;

    /**
     * Precondition: daoConfigMap must hold an entry for all fifteen DAO classes, as DaoMaster's
     * constructor registers them. A missing entry makes get return null and the clone call throw
     * NullPointerException. The type argument sets the cache for every DAO: Session keeps loaded
     * entities by key, while None keeps none.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // Stores the database that every DAO in this session reads from and writes to.
        super(db);

        // Cloning before initIdentityScope keeps the cache on this session's copy. Scoping the
        // shared map entry instead would let every session of the same DaoMaster share one cache.
        ecDialogProgressDaoConfig = daoConfigMap.get(EcDialogProgressDao.class).clone();
        ecDialogProgressDaoConfig.initIdentityScope(type);

        ecDialogActivityProgressMatchDaoConfig = daoConfigMap.get(EcDialogActivityProgressMatchDao.class).clone();
        ecDialogActivityProgressMatchDaoConfig.initIdentityScope(type);

        ecActivityProgressDaoConfig = daoConfigMap.get(EcActivityProgressDao.class).clone();
        ecActivityProgressDaoConfig.initIdentityScope(type);

        ecWatchedLineDaoConfig = daoConfigMap.get(EcWatchedLineDao.class).clone();
        ecWatchedLineDaoConfig.initIdentityScope(type);

        ecLearnedLineDaoConfig = daoConfigMap.get(EcLearnedLineDao.class).clone();
        ecLearnedLineDaoConfig.initIdentityScope(type);

        ecSpokenLineDaoConfig = daoConfigMap.get(EcSpokenLineDao.class).clone();
        ecSpokenLineDaoConfig.initIdentityScope(type);

        ecLearnedWordDaoConfig = daoConfigMap.get(EcLearnedWordDao.class).clone();
        ecLearnedWordDaoConfig.initIdentityScope(type);

        ecSpokenWordDaoConfig = daoConfigMap.get(EcSpokenWordDao.class).clone();
        ecSpokenWordDaoConfig.initIdentityScope(type);

        ecSpokenPhonemeDaoConfig = daoConfigMap.get(EcSpokenPhonemeDao.class).clone();
        ecSpokenPhonemeDaoConfig.initIdentityScope(type);

        ecCourseProgressDaoConfig = daoConfigMap.get(EcCourseProgressDao.class).clone();
        ecCourseProgressDaoConfig.initIdentityScope(type);

        ecCourseUnitProgressDaoConfig = daoConfigMap.get(EcCourseUnitProgressDao.class).clone();
        ecCourseUnitProgressDaoConfig.initIdentityScope(type);

        ecCourseUnitProgressMatchDaoConfig = daoConfigMap.get(EcCourseUnitProgressMatchDao.class).clone();
        ecCourseUnitProgressMatchDaoConfig.initIdentityScope(type);

        ecCourseUnitActivityProgressMatchDaoConfig = daoConfigMap.get(EcCourseUnitActivityProgressMatchDao.class).clone();
        ecCourseUnitActivityProgressMatchDaoConfig.initIdentityScope(type);

        ecEventDaoConfig = daoConfigMap.get(EcEventDao.class).clone();
        ecEventDaoConfig.initIdentityScope(type);

        ecDialogPaywallHitDaoConfig = daoConfigMap.get(EcDialogPaywallHitDao.class).clone();
        ecDialogPaywallHitDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs are scoped, since each DAO constructor takes a
        // config whose identity scope is already set. Passing this links each DAO back to the
        // session.
        ecDialogProgressDao = new EcDialogProgressDao(ecDialogProgressDaoConfig, this);
        ecDialogActivityProgressMatchDao = new EcDialogActivityProgressMatchDao(ecDialogActivityProgressMatchDaoConfig, this);
        ecActivityProgressDao = new EcActivityProgressDao(ecActivityProgressDaoConfig, this);
        ecWatchedLineDao = new EcWatchedLineDao(ecWatchedLineDaoConfig, this);
        ecLearnedLineDao = new EcLearnedLineDao(ecLearnedLineDaoConfig, this);
        ecSpokenLineDao = new EcSpokenLineDao(ecSpokenLineDaoConfig, this);
        ecLearnedWordDao = new EcLearnedWordDao(ecLearnedWordDaoConfig, this);
        ecSpokenWordDao = new EcSpokenWordDao(ecSpokenWordDaoConfig, this);
        ecSpokenPhonemeDao = new EcSpokenPhonemeDao(ecSpokenPhonemeDaoConfig, this);
        ecCourseProgressDao = new EcCourseProgressDao(ecCourseProgressDaoConfig, this);
        ecCourseUnitProgressDao = new EcCourseUnitProgressDao(ecCourseUnitProgressDaoConfig, this);
        ecCourseUnitProgressMatchDao = new EcCourseUnitProgressMatchDao(ecCourseUnitProgressMatchDaoConfig, this);
        ecCourseUnitActivityProgressMatchDao = new EcCourseUnitActivityProgressMatchDao(ecCourseUnitActivityProgressMatchDaoConfig, this);
        ecEventDao = new EcEventDao(ecEventDaoConfig, this);
        ecDialogPaywallHitDao = new EcDialogPaywallHitDao(ecDialogPaywallHitDaoConfig, this);

        // Maps each entity class to its DAO, so calls such as insert or load on the session with
        // an EcDialogProgress reach ecDialogProgressDao. An entity class not registered here has
        // no DAO for those generic calls to use.
        registerDao(EcDialogProgress.class, ecDialogProgressDao);
        registerDao(EcDialogActivityProgressMatch.class, ecDialogActivityProgressMatchDao);
        registerDao(EcActivityProgress.class, ecActivityProgressDao);
        registerDao(EcWatchedLine.class, ecWatchedLineDao);
        registerDao(EcLearnedLine.class, ecLearnedLineDao);
        registerDao(EcSpokenLine.class, ecSpokenLineDao);
        registerDao(EcLearnedWord.class, ecLearnedWordDao);
        registerDao(EcSpokenWord.class, ecSpokenWordDao);
        registerDao(EcSpokenPhoneme.class, ecSpokenPhonemeDao);
        registerDao(EcCourseProgress.class, ecCourseProgressDao);
        registerDao(EcCourseUnitProgress.class, ecCourseUnitProgressDao);
        registerDao(EcCourseUnitProgressMatch.class, ecCourseUnitProgressMatchDao);
        registerDao(EcCourseUnitActivityProgressMatch.class, ecCourseUnitActivityProgressMatchDao);
        registerDao(EcEvent.class, ecEventDao);
        registerDao(EcDialogPaywallHit.class, ecDialogPaywallHitDao);
    }
    
    /**
     * Empties the identity scope of each DAO, so later loads build entities from the database
     * again. Stored rows are unchanged, and entity objects already handed out keep their current
     * field values.
     */
    public void clear() {
        ecDialogProgressDaoConfig.getIdentityScope().clear();
        ecDialogActivityProgressMatchDaoConfig.getIdentityScope().clear();
        ecActivityProgressDaoConfig.getIdentityScope().clear();
        ecWatchedLineDaoConfig.getIdentityScope().clear();
        ecLearnedLineDaoConfig.getIdentityScope().clear();
        ecSpokenLineDaoConfig.getIdentityScope().clear();
        ecLearnedWordDaoConfig.getIdentityScope().clear();
        ecSpokenWordDaoConfig.getIdentityScope().clear();
        ecSpokenPhonemeDaoConfig.getIdentityScope().clear();
        ecCourseProgressDaoConfig.getIdentityScope().clear();
        ecCourseUnitProgressDaoConfig.getIdentityScope().clear();
        ecCourseUnitProgressMatchDaoConfig.getIdentityScope().clear();
        ecCourseUnitActivityProgressMatchDaoConfig.getIdentityScope().clear();
        ecEventDaoConfig.getIdentityScope().clear();
        ecDialogPaywallHitDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same DAO instance on every call for the session's lifetime.
     */
    public EcDialogProgressDao getEcDialogProgressDao() {
        return ecDialogProgressDao;
    }

    public EcDialogActivityProgressMatchDao getEcDialogActivityProgressMatchDao() {
        return ecDialogActivityProgressMatchDao;
    }

    public EcActivityProgressDao getEcActivityProgressDao() {
        return ecActivityProgressDao;
    }

    public EcWatchedLineDao getEcWatchedLineDao() {
        return ecWatchedLineDao;
    }

    public EcLearnedLineDao getEcLearnedLineDao() {
        return ecLearnedLineDao;
    }

    public EcSpokenLineDao getEcSpokenLineDao() {
        return ecSpokenLineDao;
    }

    public EcLearnedWordDao getEcLearnedWordDao() {
        return ecLearnedWordDao;
    }

    /**
     * Spoken-word rows loaded through this DAO share the session cache, so repeated loads by one
     * key give back one object until clear() runs.
     */
    public EcSpokenWordDao getEcSpokenWordDao() {
        return ecSpokenWordDao;
    }

    public EcSpokenPhonemeDao getEcSpokenPhonemeDao() {
        return ecSpokenPhonemeDao;
    }

    public EcCourseProgressDao getEcCourseProgressDao() {
        return ecCourseProgressDao;
    }

    public EcCourseUnitProgressDao getEcCourseUnitProgressDao() {
        return ecCourseUnitProgressDao;
    }

    public EcCourseUnitProgressMatchDao getEcCourseUnitProgressMatchDao() {
        return ecCourseUnitProgressMatchDao;
    }

    public EcCourseUnitActivityProgressMatchDao getEcCourseUnitActivityProgressMatchDao() {
        return ecCourseUnitActivityProgressMatchDao;
    }

    public EcEventDao getEcEventDao() {
        return ecEventDao;
    }

    /**
     * Last of the fifteen getters; like the others, it returns the field set in the constructor,
     * so entities loaded through it use this session's cache.
     */
    public EcDialogPaywallHitDao getEcDialogPaywallHitDao() {
        return ecDialogPaywallHitDao;
    }

}
