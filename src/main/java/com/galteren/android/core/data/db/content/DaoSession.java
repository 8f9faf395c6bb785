/*
 * Builds one greenDAO session over an open SQLiteDatabase and holds a DAO for each of the 33
 * content entity types. The constructor takes the master's config map and clones each of the 33
 * configs, giving each clone an identity scope of the requested type. It then creates each DAO on
 * its own clone, with this session as owner, and finally registers each DAO under its entity
 * class. After that no field changes: the getters return the same DAO objects for the life of the
 * session, and clear() empties the caches the DAOs hold through their configs. Two sessions never
 * share these caches.
 */
package com.galteren.android.core.data.db.content;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Instances come from DaoMaster.newSession, which passes the master's db and daoConfigMap. A
 * session built by hand needs a map holding a config for each of the 33 DAO classes looked up
 * below. Otherwise the constructor throws a NullPointerException when it calls clone on the
 * missing entry.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Holds one config per DAO, each a clone that belongs to this session alone. The DAO of the
     * same entity is built on it, and clear() reaches the caches only through these fields.
     */
    private final DaoConfig ecLoginDaoConfig;
    private final DaoConfig ecAccountDaoConfig;
    private final DaoConfig ecRoleTypeDaoConfig;
    private final DaoConfig ecAccountRoleTypeMatchDaoConfig;
    private final DaoConfig ecPartnerDaoConfig;
    private final DaoConfig ecAccountPartnerMatchDaoConfig;
    private final DaoConfig ecClassDaoConfig;
    private final DaoConfig ecAccountClassMatchDaoConfig;
    private final DaoConfig ecDialogSearchDaoConfig;
    private final DaoConfig ecDialogSearchDialogMatchDaoConfig;
    private final DaoConfig ecDialogDaoConfig;
    private final DaoConfig ecLineDaoConfig;
    private final DaoConfig ecWordDaoConfig;
    private final DaoConfig ecLineWordMatchDaoConfig;
    private final DaoConfig ecLineFeaturedWordMatchDaoConfig;
    private final DaoConfig ecActivityDaoConfig;
    private final DaoConfig ecDialogActivityMatchDaoConfig;
    private final DaoConfig ecAccountCourseMatchDaoConfig;
    private final DaoConfig ecClassDialogMatchDaoConfig;
    private final DaoConfig ecClassCourseMatchDaoConfig;
    private final DaoConfig ecCourseDaoConfig;
    private final DaoConfig ecCourseCourseUnitMatchDaoConfig;
    private final DaoConfig ecCourseUnitDaoConfig;
    private final DaoConfig ecCourseUnitActivityMatchDaoConfig;
    private final DaoConfig ecCourseAccessDaoConfig;
    private final DaoConfig ecDialogAccessDaoConfig;
    private final DaoConfig ecActivityChildMatchDaoConfig;
    private final DaoConfig ecInAppPurchaseDaoConfig;
    private final DaoConfig ecCourseLineFeaturedWordMatchDaoConfig;
    private final DaoConfig ecPreferenceDaoConfig;
    private final DaoConfig ecAccountContactInformationDaoConfig;
    private final DaoConfig ecChannelDaoConfig;
    private final DaoConfig ecAccountCourseAccessDaoConfig;

    /**
     * Holds the 33 DAOs, each created once in the constructor on the config field of the same
     * entity. Because the fields are final and the getters return them as they are, code that
     * keeps a DAO keeps this session's cache along with it.
     */
    private final EcLoginDao ecLoginDao;
    private final EcAccountDao ecAccountDao;
    private final EcRoleTypeDao ecRoleTypeDao;
    private final EcAccountRoleTypeMatchDao ecAccountRoleTypeMatchDao;
    private final EcPartnerDao ecPartnerDao;
    private final EcAccountPartnerMatchDao ecAccountPartnerMatchDao;
    private final EcClassDao ecClassDao;
    private final EcAccountClassMatchDao ecAccountClassMatchDao;
    private final EcDialogSearchDao ecDialogSearchDao;
    private final EcDialogSearchDialogMatchDao ecDialogSearchDialogMatchDao;
    private final EcDialogDao ecDialogDao;
    private final EcLineDao ecLineDao;
    private final EcWordDao ecWordDao;
    private final EcLineWordMatchDao ecLineWordMatchDao;
    private final EcLineFeaturedWordMatchDao ecLineFeaturedWordMatchDao;
    private final EcActivityDao ecActivityDao;
    private final EcDialogActivityMatchDao ecDialogActivityMatchDao;
    private final EcAccountCourseMatchDao ecAccountCourseMatchDao;
    private final EcClassDialogMatchDao ecClassDialogMatchDao;
    private final EcClassCourseMatchDao ecClassCourseMatchDao;
    private final EcCourseDao ecCourseDao;
    private final EcCourseCourseUnitMatchDao ecCourseCourseUnitMatchDao;
    private final EcCourseUnitDao ecCourseUnitDao;
    private final EcCourseUnitActivityMatchDao ecCourseUnitActivityMatchDao;
    private final EcCourseAccessDao ecCourseAccessDao;
    private final EcDialogAccessDao ecDialogAccessDao;
    private final EcActivityChildMatchDao ecActivityChildMatchDao;
    private final EcInAppPurchaseDao ecInAppPurchaseDao;
    private final EcCourseLineFeaturedWordMatchDao ecCourseLineFeaturedWordMatchDao;
    private final EcPreferenceDao ecPreferenceDao;
    private final EcAccountContactInformationDao ecAccountContactInformationDao;
    private final EcChannelDao ecChannelDao;
    private final EcAccountCourseAccessDao ecAccountCourseAccessDao;

    /**
     * type decides the kind of identity scope set on every one of the 33 configs;
     * DaoMaster.newSession() without arguments passes IdentityScopeType.Session. The map itself is
     * only read here.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // AbstractDaoSession keeps db for session-wide work. The DAOs reach the database through
        // their configs, which DaoMaster built on that same handle.
        super(db);

        // Each config is cloned before its identity scope is set, so each session gets its own
        // cache and the master's shared config is left untouched for other sessions.
        ecLoginDaoConfig = daoConfigMap.get(EcLoginDao.class).clone();
        // initIdentityScope must run on the clone and before the DAO is built, because the DAO
        // takes its cache from the config it is handed. With IdentityScopeType.Session, each
        // entity type gets its own cache keyed by row key.
        ecLoginDaoConfig.initIdentityScope(type);

        ecAccountDaoConfig = daoConfigMap.get(EcAccountDao.class).clone();
        // Scopes are set per entity type, so each DAO below caches only its own entity's keys. The
        // same key value used by two DAOs never clashes, because the two live in different caches.
        ecAccountDaoConfig.initIdentityScope(type);

        ecRoleTypeDaoConfig = daoConfigMap.get(EcRoleTypeDao.class).clone();
        ecRoleTypeDaoConfig.initIdentityScope(type);

        ecAccountRoleTypeMatchDaoConfig = daoConfigMap.get(EcAccountRoleTypeMatchDao.class).clone();
        ecAccountRoleTypeMatchDaoConfig.initIdentityScope(type);

        ecPartnerDaoConfig = daoConfigMap.get(EcPartnerDao.class).clone();
        ecPartnerDaoConfig.initIdentityScope(type);

        ecAccountPartnerMatchDaoConfig = daoConfigMap.get(EcAccountPartnerMatchDao.class).clone();
        ecAccountPartnerMatchDaoConfig.initIdentityScope(type);

        ecClassDaoConfig = daoConfigMap.get(EcClassDao.class).clone();
        ecClassDaoConfig.initIdentityScope(type);

        ecAccountClassMatchDaoConfig = daoConfigMap.get(EcAccountClassMatchDao.class).clone();
        ecAccountClassMatchDaoConfig.initIdentityScope(type);

        ecDialogSearchDaoConfig = daoConfigMap.get(EcDialogSearchDao.class).clone();
        ecDialogSearchDaoConfig.initIdentityScope(type);

        ecDialogSearchDialogMatchDaoConfig = daoConfigMap.get(EcDialogSearchDialogMatchDao.class).clone();
        ecDialogSearchDialogMatchDaoConfig.initIdentityScope(type);

        ecDialogDaoConfig = daoConfigMap.get(EcDialogDao.class).clone();
        ecDialogDaoConfig.initIdentityScope(type);

        ecLineDaoConfig = daoConfigMap.get(EcLineDao.class).clone();
        ecLineDaoConfig.initIdentityScope(type);

        ecWordDaoConfig = daoConfigMap.get(EcWordDao.class).clone();
        ecWordDaoConfig.initIdentityScope(type);

        ecLineWordMatchDaoConfig = daoConfigMap.get(EcLineWordMatchDao.class).clone();
        ecLineWordMatchDaoConfig.initIdentityScope(type);

        ecLineFeaturedWordMatchDaoConfig = daoConfigMap.get(EcLineFeaturedWordMatchDao.class).clone();
        ecLineFeaturedWordMatchDaoConfig.initIdentityScope(type);

        ecActivityDaoConfig = daoConfigMap.get(EcActivityDao.class).clone();
        ecActivityDaoConfig.initIdentityScope(type);

        ecDialogActivityMatchDaoConfig = daoConfigMap.get(EcDialogActivityMatchDao.class).clone();
        ecDialogActivityMatchDaoConfig.initIdentityScope(type);

        ecAccountCourseMatchDaoConfig = daoConfigMap.get(EcAccountCourseMatchDao.class).clone();
        ecAccountCourseMatchDaoConfig.initIdentityScope(type);

        ecClassDialogMatchDaoConfig = daoConfigMap.get(EcClassDialogMatchDao.class).clone();
        ecClassDialogMatchDaoConfig.initIdentityScope(type);

        ecClassCourseMatchDaoConfig = daoConfigMap.get(EcClassCourseMatchDao.class).clone();
        ecClassCourseMatchDaoConfig.initIdentityScope(type);

        ecCourseDaoConfig = daoConfigMap.get(EcCourseDao.class).clone();
        ecCourseDaoConfig.initIdentityScope(type);

        ecCourseCourseUnitMatchDaoConfig = daoConfigMap.get(EcCourseCourseUnitMatchDao.class).clone();
        ecCourseCourseUnitMatchDaoConfig.initIdentityScope(type);

        ecCourseUnitDaoConfig = daoConfigMap.get(EcCourseUnitDao.class).clone();
        ecCourseUnitDaoConfig.initIdentityScope(type);

        ecCourseUnitActivityMatchDaoConfig = daoConfigMap.get(EcCourseUnitActivityMatchDao.class).clone();
        ecCourseUnitActivityMatchDaoConfig.initIdentityScope(type);

        ecCourseAccessDaoConfig = daoConfigMap.get(EcCourseAccessDao.class).clone();
        ecCourseAccessDaoConfig.initIdentityScope(type);

        ecDialogAccessDaoConfig = daoConfigMap.get(EcDialogAccessDao.class).clone();
        ecDialogAccessDaoConfig.initIdentityScope(type);

        ecActivityChildMatchDaoConfig = daoConfigMap.get(EcActivityChildMatchDao.class).clone();
        ecActivityChildMatchDaoConfig.initIdentityScope(type);

        ecInAppPurchaseDaoConfig = daoConfigMap.get(EcInAppPurchaseDao.class).clone();
        ecInAppPurchaseDaoConfig.initIdentityScope(type);

        ecCourseLineFeaturedWordMatchDaoConfig = daoConfigMap.get(EcCourseLineFeaturedWordMatchDao.class).clone();
        ecCourseLineFeaturedWordMatchDaoConfig.initIdentityScope(type);

        ecPreferenceDaoConfig = daoConfigMap.get(EcPreferenceDao.class).clone();
        ecPreferenceDaoConfig.initIdentityScope(type);

        ecAccountContactInformationDaoConfig = daoConfigMap.get(EcAccountContactInformationDao.class).clone();
        ecAccountContactInformationDaoConfig.initIdentityScope(type);

        ecChannelDaoConfig = daoConfigMap.get(EcChannelDao.class).clone();
        ecChannelDaoConfig.initIdentityScope(type);

        ecAccountCourseAccessDaoConfig = daoConfigMap.get(EcAccountCourseAccessDao.class).clone();
        // This is the last of the 33 clone-and-scope pairs. A new entity type needs a pair here in
        // the same form, and its DAO class must also be registered in DaoMaster, or
        // daoConfigMap.get returns null here.
        ecAccountCourseAccessDaoConfig.initIdentityScope(type);

        // The DAOs are created only after all configs have their identity scopes.
        ecLoginDao = new EcLoginDao(ecLoginDaoConfig, this);
        // Each constructor call pairs a DAO with the config cloned for the same entity above,
        // together with this session. Loads through any DAO therefore go through the cache that
        // clear() empties.
        ecAccountDao = new EcAccountDao(ecAccountDaoConfig, this);
        ecRoleTypeDao = new EcRoleTypeDao(ecRoleTypeDaoConfig, this);
        ecAccountRoleTypeMatchDao = new EcAccountRoleTypeMatchDao(ecAccountRoleTypeMatchDaoConfig, this);
        ecPartnerDao = new EcPartnerDao(ecPartnerDaoConfig, this);
        ecAccountPartnerMatchDao = new EcAccountPartnerMatchDao(ecAccountPartnerMatchDaoConfig, this);
        ecClassDao = new EcClassDao(ecClassDaoConfig, this);
        ecAccountClassMatchDao = new EcAccountClassMatchDao(ecAccountClassMatchDaoConfig, this);
        ecDialogSearchDao = new EcDialogSearchDao(ecDialogSearchDaoConfig, this);
        ecDialogSearchDialogMatchDao = new EcDialogSearchDialogMatchDao(ecDialogSearchDialogMatchDaoConfig, this);
        ecDialogDao = new EcDialogDao(ecDialogDaoConfig, this);
        ecLineDao = new EcLineDao(ecLineDaoConfig, this);
        ecWordDao = new EcWordDao(ecWordDaoConfig, this);
        ecLineWordMatchDao = new EcLineWordMatchDao(ecLineWordMatchDaoConfig, this);
        ecLineFeaturedWordMatchDao = new EcLineFeaturedWordMatchDao(ecLineFeaturedWordMatchDaoConfig, this);
        ecActivityDao = new EcActivityDao(ecActivityDaoConfig, this);
        ecDialogActivityMatchDao = new EcDialogActivityMatchDao(ecDialogActivityMatchDaoConfig, this);
        ecAccountCourseMatchDao = new EcAccountCourseMatchDao(ecAccountCourseMatchDaoConfig, this);
        ecClassDialogMatchDao = new EcClassDialogMatchDao(ecClassDialogMatchDaoConfig, this);
        ecClassCourseMatchDao = new EcClassCourseMatchDao(ecClassCourseMatchDaoConfig, this);
        ecCourseDao = new EcCourseDao(ecCourseDaoConfig, this);
        ecCourseCourseUnitMatchDao = new EcCourseCourseUnitMatchDao(ecCourseCourseUnitMatchDaoConfig, this);
        ecCourseUnitDao = new EcCourseUnitDao(ecCourseUnitDaoConfig, this);
        ecCourseUnitActivityMatchDao = new EcCourseUnitActivityMatchDao(ecCourseUnitActivityMatchDaoConfig, this);
        ecCourseAccessDao = new EcCourseAccessDao(ecCourseAccessDaoConfig, this);
        ecDialogAccessDao = new EcDialogAccessDao(ecDialogAccessDaoConfig, this);
        ecActivityChildMatchDao = new EcActivityChildMatchDao(ecActivityChildMatchDaoConfig, this);
        ecInAppPurchaseDao = new EcInAppPurchaseDao(ecInAppPurchaseDaoConfig, this);
        ecCourseLineFeaturedWordMatchDao = new EcCourseLineFeaturedWordMatchDao(ecCourseLineFeaturedWordMatchDaoConfig, this);
        ecPreferenceDao = new EcPreferenceDao(ecPreferenceDaoConfig, this);
        ecAccountContactInformationDao = new EcAccountContactInformationDao(ecAccountContactInformationDaoConfig, this);
        ecChannelDao = new EcChannelDao(ecChannelDaoConfig, this);
        // This is the last DAO. From here every final DAO field is set, which the registration
        // below needs, because registerDao stores whatever reference it is given and an earlier
        // call would store null.
        ecAccountCourseAccessDao = new EcAccountCourseAccessDao(ecAccountCourseAccessDaoConfig, this);

        // Registering maps each entity class to its DAO for session-level operations.
        registerDao(EcLogin.class, ecLoginDao);
        // registerDao puts the pair into the session's map from entity class to DAO.
        // AbstractDaoSession's generic methods, such as insert, update, delete and load, use that
        // map to find the DAO from an object's class. An entity left out here still works through
        // its getter, but not through those methods.
        registerDao(EcAccount.class, ecAccountDao);
        registerDao(EcRoleType.class, ecRoleTypeDao);
        registerDao(EcAccountRoleTypeMatch.class, ecAccountRoleTypeMatchDao);
        registerDao(EcPartner.class, ecPartnerDao);
        registerDao(EcAccountPartnerMatch.class, ecAccountPartnerMatchDao);
        registerDao(EcClass.class, ecClassDao);
        registerDao(EcAccountClassMatch.class, ecAccountClassMatchDao);
        registerDao(EcDialogSearch.class, ecDialogSearchDao);
        registerDao(EcDialogSearchDialogMatch.class, ecDialogSearchDialogMatchDao);
        registerDao(EcDialog.class, ecDialogDao);
        registerDao(EcLine.class, ecLineDao);
        registerDao(EcWord.class, ecWordDao);
        registerDao(EcLineWordMatch.class, ecLineWordMatchDao);
        registerDao(EcLineFeaturedWordMatch.class, ecLineFeaturedWordMatchDao);
        registerDao(EcActivity.class, ecActivityDao);
        registerDao(EcDialogActivityMatch.class, ecDialogActivityMatchDao);
        registerDao(EcAccountCourseMatch.class, ecAccountCourseMatchDao);
        registerDao(EcClassDialogMatch.class, ecClassDialogMatchDao);
        registerDao(EcClassCourseMatch.class, ecClassCourseMatchDao);
        registerDao(EcCourse.class, ecCourseDao);
        registerDao(EcCourseCourseUnitMatch.class, ecCourseCourseUnitMatchDao);
        registerDao(EcCourseUnit.class, ecCourseUnitDao);
        registerDao(EcCourseUnitActivityMatch.class, ecCourseUnitActivityMatchDao);
        registerDao(EcCourseAccess.class, ecCourseAccessDao);
        registerDao(EcDialogAccess.class, ecDialogAccessDao);
        registerDao(EcActivityChildMatch.class, ecActivityChildMatchDao);
        registerDao(EcInAppPurchase.class, ecInAppPurchaseDao);
        registerDao(EcCourseLineFeaturedWordMatch.class, ecCourseLineFeaturedWordMatchDao);
        registerDao(EcPreference.class, ecPreferenceDao);
        registerDao(EcAccountContactInformation.class, ecAccountContactInformationDao);
        registerDao(EcChannel.class, ecChannelDao);
        // Each of the 33 entity classes is registered exactly once, against the DAO built on its
        // own config.
        registerDao(EcAccountCourseAccess.class, ecAccountCourseAccessDao);
    }
    
    /**
     * This empties only this session's identity caches; no database rows are touched.
     */
    public void clear() {
        // Entities loaded before clear() remain usable objects, but later loads no longer return
        // them. With the Session scope, loading the same key after clear() gives a new object
        // instead of the earlier one.
        ecLoginDaoConfig.getIdentityScope().clear();
        ecAccountDaoConfig.getIdentityScope().clear();
        ecRoleTypeDaoConfig.getIdentityScope().clear();
        // The order here does not matter, because each clone's scope is a separate object and
        // clearing one leaves the others as they are.
        ecAccountRoleTypeMatchDaoConfig.getIdentityScope().clear();
        ecPartnerDaoConfig.getIdentityScope().clear();
        ecAccountPartnerMatchDaoConfig.getIdentityScope().clear();
        ecClassDaoConfig.getIdentityScope().clear();
        ecAccountClassMatchDaoConfig.getIdentityScope().clear();
        ecDialogSearchDaoConfig.getIdentityScope().clear();
        ecDialogSearchDialogMatchDaoConfig.getIdentityScope().clear();
        ecDialogDaoConfig.getIdentityScope().clear();
        ecLineDaoConfig.getIdentityScope().clear();
        ecWordDaoConfig.getIdentityScope().clear();
        ecLineWordMatchDaoConfig.getIdentityScope().clear();
        ecLineFeaturedWordMatchDaoConfig.getIdentityScope().clear();
        ecActivityDaoConfig.getIdentityScope().clear();
        ecDialogActivityMatchDaoConfig.getIdentityScope().clear();
        ecAccountCourseMatchDaoConfig.getIdentityScope().clear();
        ecClassDialogMatchDaoConfig.getIdentityScope().clear();
        ecClassCourseMatchDaoConfig.getIdentityScope().clear();
        ecCourseDaoConfig.getIdentityScope().clear();
        ecCourseCourseUnitMatchDaoConfig.getIdentityScope().clear();
        ecCourseUnitDaoConfig.getIdentityScope().clear();
        ecCourseUnitActivityMatchDaoConfig.getIdentityScope().clear();
        ecCourseAccessDaoConfig.getIdentityScope().clear();
        ecDialogAccessDaoConfig.getIdentityScope().clear();
        ecActivityChildMatchDaoConfig.getIdentityScope().clear();
        ecInAppPurchaseDaoConfig.getIdentityScope().clear();
        ecCourseLineFeaturedWordMatchDaoConfig.getIdentityScope().clear();
        ecPreferenceDaoConfig.getIdentityScope().clear();
        ecAccountContactInformationDaoConfig.getIdentityScope().clear();
        ecChannelDaoConfig.getIdentityScope().clear();
        // This list must name the same 33 configs as the constructor; a config left out would keep
        // its DAO's cache through clear().
        ecAccountCourseAccessDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the DAO built in the constructor, never a new one. Every getter below works the same
     * way, so repeated calls share one cache per entity for as long as this session lives.
     */
    public EcLoginDao getEcLoginDao() {
        return ecLoginDao;
    }

    /**
     * An account loaded through this DAO and one loaded through another session's getter are
     * distinct objects even for the same row, because the two sessions' caches are not shared.
     */
    public EcAccountDao getEcAccountDao() {
        return ecAccountDao;
    }

    public EcRoleTypeDao getEcRoleTypeDao() {
        return ecRoleTypeDao;
    }

    public EcAccountRoleTypeMatchDao getEcAccountRoleTypeMatchDao() {
        return ecAccountRoleTypeMatchDao;
    }

    public EcPartnerDao getEcPartnerDao() {
        return ecPartnerDao;
    }

    public EcAccountPartnerMatchDao getEcAccountPartnerMatchDao() {
        return ecAccountPartnerMatchDao;
    }

    public EcClassDao getEcClassDao() {
        return ecClassDao;
    }

    public EcAccountClassMatchDao getEcAccountClassMatchDao() {
        return ecAccountClassMatchDao;
    }

    public EcDialogSearchDao getEcDialogSearchDao() {
        return ecDialogSearchDao;
    }

    public EcDialogSearchDialogMatchDao getEcDialogSearchDialogMatchDao() {
        return ecDialogSearchDialogMatchDao;
    }

    public EcDialogDao getEcDialogDao() {
        return ecDialogDao;
    }

    public EcLineDao getEcLineDao() {
        return ecLineDao;
    }

    public EcWordDao getEcWordDao() {
        return ecWordDao;
    }

    public EcLineWordMatchDao getEcLineWordMatchDao() {
        return ecLineWordMatchDao;
    }

    public EcLineFeaturedWordMatchDao getEcLineFeaturedWordMatchDao() {
        return ecLineFeaturedWordMatchDao;
    }

    public EcActivityDao getEcActivityDao() {
        return ecActivityDao;
    }

    public EcDialogActivityMatchDao getEcDialogActivityMatchDao() {
        return ecDialogActivityMatchDao;
    }

    public EcAccountCourseMatchDao getEcAccountCourseMatchDao() {
        return ecAccountCourseMatchDao;
    }

    public EcClassDialogMatchDao getEcClassDialogMatchDao() {
        return ecClassDialogMatchDao;
    }

    public EcClassCourseMatchDao getEcClassCourseMatchDao() {
        return ecClassCourseMatchDao;
    }

    public EcCourseDao getEcCourseDao() {
        return ecCourseDao;
    }

    public EcCourseCourseUnitMatchDao getEcCourseCourseUnitMatchDao() {
        return ecCourseCourseUnitMatchDao;
    }

    public EcCourseUnitDao getEcCourseUnitDao() {
        return ecCourseUnitDao;
    }

    public EcCourseUnitActivityMatchDao getEcCourseUnitActivityMatchDao() {
        return ecCourseUnitActivityMatchDao;
    }

    public EcCourseAccessDao getEcCourseAccessDao() {
        return ecCourseAccessDao;
    }

    public EcDialogAccessDao getEcDialogAccessDao() {
        return ecDialogAccessDao;
    }

    public EcActivityChildMatchDao getEcActivityChildMatchDao() {
        return ecActivityChildMatchDao;
    }

    public EcInAppPurchaseDao getEcInAppPurchaseDao() {
        return ecInAppPurchaseDao;
    }

    public EcCourseLineFeaturedWordMatchDao getEcCourseLineFeaturedWordMatchDao() {
        return ecCourseLineFeaturedWordMatchDao;
    }

    public EcPreferenceDao getEcPreferenceDao() {
        return ecPreferenceDao;
    }

    public EcAccountContactInformationDao getEcAccountContactInformationDao() {
        return ecAccountContactInformationDao;
    }

    public EcChannelDao getEcChannelDao() {
        return ecChannelDao;
    }

    /**
     * This is the last getter. A new entity's DAO needs a field, a config, a constructor line, a
     * registerDao call, a clear() line and a getter like this one.
     */
    public EcAccountCourseAccessDao getEcAccountCourseAccessDao() {
        return ecAccountCourseAccessDao;
    }

}
