package com.galteren.android.core.data.processor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.DaoMaster;
import com.galteren.android.core.data.db.content.DaoSession;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountClassMatch;
import com.galteren.android.core.data.db.content.EcAccountClassMatchDao;
import com.galteren.android.core.data.db.content.EcAccountContactInformation;
import com.galteren.android.core.data.db.content.EcAccountContactInformationDao;
import com.galteren.android.core.data.db.content.EcAccountCourseMatch;
import com.galteren.android.core.data.db.content.EcAccountCourseMatchDao;
import com.galteren.android.core.data.db.content.EcAccountDao;
import com.galteren.android.core.data.db.content.EcAccountPartnerMatch;
import com.galteren.android.core.data.db.content.EcAccountPartnerMatchDao;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatchDao;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcActivityChildMatch;
import com.galteren.android.core.data.db.content.EcActivityChildMatchDao;
import com.galteren.android.core.data.db.content.EcActivityDao;
import com.galteren.android.core.data.db.content.EcClass;
import com.galteren.android.core.data.db.content.EcClassCourseMatch;
import com.galteren.android.core.data.db.content.EcClassCourseMatchDao;
import com.galteren.android.core.data.db.content.EcClassDao;
import com.galteren.android.core.data.db.content.EcClassDialogMatch;
import com.galteren.android.core.data.db.content.EcClassDialogMatchDao;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcCourseAccess;
import com.galteren.android.core.data.db.content.EcCourseAccessDao;
import com.galteren.android.core.data.db.content.EcCourseCourseUnitMatch;
import com.galteren.android.core.data.db.content.EcCourseCourseUnitMatchDao;
import com.galteren.android.core.data.db.content.EcCourseDao;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatchDao;
import com.galteren.android.core.data.db.content.EcCourseUnit;
import com.galteren.android.core.data.db.content.EcCourseUnitActivityMatch;
import com.galteren.android.core.data.db.content.EcCourseUnitActivityMatchDao;
import com.galteren.android.core.data.db.content.EcCourseUnitDao;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogAccess;
import com.galteren.android.core.data.db.content.EcDialogAccessDao;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcDialogActivityMatchDao;
import com.galteren.android.core.data.db.content.EcDialogDao;
import com.galteren.android.core.data.db.content.EcDialogSearch;
import com.galteren.android.core.data.db.content.EcDialogSearchDao;
import com.galteren.android.core.data.db.content.EcDialogSearchDialogMatch;
import com.galteren.android.core.data.db.content.EcDialogSearchDialogMatchDao;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.data.db.content.EcInAppPurchaseDao;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineDao;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatchDao;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatchDao;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.content.EcLoginDao;
import com.galteren.android.core.data.db.content.EcPartner;
import com.galteren.android.core.data.db.content.EcPartnerDao;
import com.galteren.android.core.data.db.content.EcPreference;
import com.galteren.android.core.data.db.content.EcPreferenceDao;
import com.galteren.android.core.data.db.content.EcRoleType;
import com.galteren.android.core.data.db.content.EcRoleTypeDao;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.content.EcWordDao;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.CloseableListIterator;
import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * DB that includes all application content and preference data.
 */
public class EcContentDb extends EcBaseDb {


    // Constants.    ------------------------------------------------------------------------------
    private static final String CONTENT_DB_NAME = "ec-content-db";

    // Static Members.    --------------------------------------------------------------------------
    private static boolean isInited = false;
    private static EcContentDb instance = null;

    // Members.    --------------------------------------------------------------------------
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private EcLoginDao ecLoginDao;
    private EcAccountDao ecAccountDao;
    private EcRoleTypeDao ecRoleTypeDao;
    private EcAccountRoleTypeMatchDao ecAccountRoleTypeMatchDao;
    private EcPartnerDao ecPartnerDao;
    private EcAccountPartnerMatchDao ecAccountPartnerMatchDao;
    private EcClassDao ecClassDao;
    private EcAccountClassMatchDao ecAccountClassMatchDao;
    private EcDialogSearchDao ecDialogSearchDao;
    private EcDialogSearchDialogMatchDao ecDialogSearchDialogMatchDao;
    private EcDialogDao ecDialogDao;
    private EcLineDao ecLineDao;
    private EcWordDao ecWordDao;
    private EcLineWordMatchDao ecLineWordMatchDao;
    private EcLineFeaturedWordMatchDao ecLineFeaturedWordMatchDao;
    private EcActivityDao ecActivityDao;
    private EcDialogActivityMatchDao ecDialogActivityMatchDao;
    private EcAccountCourseMatchDao ecAccountCourseMatchDao;
    private EcClassDialogMatchDao ecClassDialogMatchDao;
    private EcClassCourseMatchDao ecClassCourseMatchDao;
    private EcCourseDao ecCourseDao;
    private EcCourseCourseUnitMatchDao ecCourseCourseUnitMatchDao;
    private EcCourseUnitDao ecCourseUnitDao;
    private EcCourseUnitActivityMatchDao ecCourseUnitActivityMatchDao;
    private EcCourseAccessDao ecCourseAccessDao;
    private EcDialogAccessDao ecDialogAccessDao;
    private EcActivityChildMatchDao ecActivityChilddMatchDao;
    private EcInAppPurchaseDao ecInAppPurchaseDao;
    private EcCourseLineFeaturedWordMatchDao ecCourseLineFeaturedWordMatchDao;
    private EcPreferenceDao ecPreferenceDao;
    private EcAccountContactInformationDao ecAccountContactInformationDao;

    private EcContentDb() {
        // Defend against instantiation.
    }

    // Accessors (static).       -----------------------------------------------------------------
    public static EcContentDb getInstance() {
        // The first caller creates the instance. It is not usable for queries until init has been
        // called on it.
        if (instance == null) {
            instance = new EcContentDb();
        }

        return instance;
    }

    // Methods.        ---------------------------------------------------------------------------

    /**
     * Initializes the content DB.
     * Once this method is called once, it becomes a no-op for every other call.
     *
     * @param context
     */
    public void init(Context context) {

        // The flag is static, so once any instance has opened the database, later calls return at
        // once, even with a different Context.
        if (!isInited) {
            // Instantiate a session used for each table.
            DaoMaster.OpenHelper dbHelper = getDatabaseHelper(context, CONTENT_DB_NAME, null);
            // Opening the writable database here is what runs creation or the upgrade chain in
            // onUpgrade, before any DAO is taken from the session.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
            // Every DAO below comes from this one session, so they share its identity scope and
            // transactions. runInTx on the session covers work done through any of these DAOs.
            daoSession = daoMaster.newSession();
            ecLoginDao = daoSession.getEcLoginDao();
            ecAccountDao = daoSession.getEcAccountDao();
            ecRoleTypeDao = daoSession.getEcRoleTypeDao();
            ecAccountRoleTypeMatchDao = daoSession.getEcAccountRoleTypeMatchDao();
            ecPartnerDao = daoSession.getEcPartnerDao();
            ecAccountPartnerMatchDao = daoSession.getEcAccountPartnerMatchDao();
            ecClassDao = daoSession.getEcClassDao();
            ecAccountClassMatchDao = daoSession.getEcAccountClassMatchDao();
            ecDialogSearchDao = daoSession.getEcDialogSearchDao();
            ecDialogSearchDialogMatchDao = daoSession.getEcDialogSearchDialogMatchDao();
            ecDialogDao = daoSession.getEcDialogDao();
            ecLineDao = daoSession.getEcLineDao();
            ecWordDao = daoSession.getEcWordDao();
            ecLineWordMatchDao = daoSession.getEcLineWordMatchDao();
            ecLineFeaturedWordMatchDao = daoSession.getEcLineFeaturedWordMatchDao();
            ecActivityDao = daoSession.getEcActivityDao();
            ecDialogActivityMatchDao = daoSession.getEcDialogActivityMatchDao();
            ecAccountCourseMatchDao = daoSession.getEcAccountCourseMatchDao();
            ecClassDialogMatchDao = daoSession.getEcClassDialogMatchDao();
            ecClassCourseMatchDao = daoSession.getEcClassCourseMatchDao();
            ecCourseDao = daoSession.getEcCourseDao();
            ecCourseCourseUnitMatchDao = daoSession.getEcCourseCourseUnitMatchDao();
            ecCourseUnitDao = daoSession.getEcCourseUnitDao();
            ecCourseUnitActivityMatchDao = daoSession.getEcCourseUnitActivityMatchDao();
            ecCourseAccessDao = daoSession.getEcCourseAccessDao();
            ecDialogAccessDao = daoSession.getEcDialogAccessDao();
            ecActivityChilddMatchDao = daoSession.getEcActivityChildMatchDao();
            ecInAppPurchaseDao = daoSession.getEcInAppPurchaseDao();
            ecCourseLineFeaturedWordMatchDao = daoSession.getEcCourseLineFeaturedWordMatchDao();
            ecPreferenceDao = daoSession.getEcPreferenceDao();
            ecAccountContactInformationDao = daoSession.getEcAccountContactInformationDao();

            isInited = true;
        }
    }

    /**
     * Drop all dialog and activity tables and then recreate them.
     */
    void clearDialogsAndActivityHierarchy() {
        // All tables in the dialog and activity hierarchy are dropped first and then recreated, so
        // none of them keeps rows. Tables that are not listed here are left as they are, including
        // course units' match tables, class matches, access tables and purchases, so their rows
        // can refer to IDs that no longer exist.
        EcActivityDao.dropTable(daoMaster.getDatabase(), true);
        EcCourseDao.dropTable(daoMaster.getDatabase(), true);
        EcCourseUnitDao.dropTable(daoMaster.getDatabase(), true);
        EcDialogSearchDao.dropTable(daoMaster.getDatabase(), true);
        EcDialogSearchDialogMatchDao.dropTable(daoMaster.getDatabase(), true);
        EcDialogDao.dropTable(daoMaster.getDatabase(), true);
        EcDialogActivityMatchDao.dropTable(daoMaster.getDatabase(), true);
        EcLineDao.dropTable(daoMaster.getDatabase(), true);
        EcLineWordMatchDao.dropTable(daoMaster.getDatabase(), true);
        EcLineFeaturedWordMatchDao.dropTable(daoMaster.getDatabase(), true);
        EcWordDao.dropTable(daoMaster.getDatabase(), true);

        // The true flag means "if not exists", so running this after a partial drop still leaves
        // every listed table present and empty.
        EcActivityDao.createTable(daoMaster.getDatabase(), true);
        EcCourseDao.createTable(daoMaster.getDatabase(), true);
        EcCourseUnitDao.createTable(daoMaster.getDatabase(), true);
        EcDialogSearchDao.createTable(daoMaster.getDatabase(), true);
        EcDialogSearchDialogMatchDao.createTable(daoMaster.getDatabase(), true);
        EcDialogDao.createTable(daoMaster.getDatabase(), true);
        EcDialogActivityMatchDao.createTable(daoMaster.getDatabase(), true);
        EcLineDao.createTable(daoMaster.getDatabase(), true);
        EcLineWordMatchDao.createTable(daoMaster.getDatabase(), true);
        EcLineFeaturedWordMatchDao.createTable(daoMaster.getDatabase(), true);
        EcWordDao.createTable(daoMaster.getDatabase(), true);
    }

    // ========================================
    // Login Methods
    // ========================================

    /**
     * Loads an {@link EcLogin} with the given ID.
     *
     * @param ecLoginId
     * @return The {@link EcLogin} for the given ID or null if no such {@link EcLogin} is found.
     */
    EcLogin loadLogin(long ecLoginId) {
        return ecLoginDao.load(ecLoginId);
    }

    /**
     * Inserts an {@link EcLogin} into the database.
     *
     * @param ecLogin
     * @return The inserted {@link EcLogin}.
     */
    EcLogin insertLogin(EcLogin ecLogin) {
        ecLoginDao.insert(ecLogin);
        return ecLogin;
    }

    /**
     * Updates an {@link EcLogin} in the database.
     *
     * @param ecLogin
     * @return The updated {@link EcLogin}.
     */
    public EcLogin updateLogin(EcLogin ecLogin) {
        ecLoginDao.update(ecLogin);
        return ecLogin;
    }

    /**
     * Inserts or replaces (previous) an {@link EcLogin}.
     *
     * @param ecLogin
     * @return The inserted/replaced {@link EcLogin}.
     */
    EcLogin upsertLogin(EcLogin ecLogin) {
        daoSession.insertOrReplace(ecLogin);
        return ecLogin;
    }

    /**
     * Loads the one and only {@link EcLogin} with type ANONYMOUS.
     * The queried results are order by login ID, so if more than one is found, the first created will be returned and all others deleted.
     *
     * @return The {@link EcLogin} found.
     */
    public EcLogin loadLoginTypeAnonymous() {
        QueryBuilder<EcLogin> qb = ecLoginDao.queryBuilder();
        qb.where(EcLoginDao.Properties.Type.eq(EcConstants.LoginType.ANONYMOUS.getValue()));
        qb.orderAsc(EcLoginDao.Properties.LoginId);
        Query<EcLogin> query = qb.build();

        EcLogin ecLogin;

        try {
            // unique() returns null when nothing matches and throws DaoException when more than
            // one row matches. That exception is the signal that duplicates need cleaning up.
            ecLogin = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 ANONYMOUS LOGIN. Deleting all ANONYMOUS LOGINs except for the first.");
            // The query is ordered by ascending LoginId, so the login that is kept is the one with
            // the lowest ID. All later ones are deleted.
            deleteAllLoginsByQueryExceptFirst(query);

            // Run unique one more time.
            ecLogin = query.unique();
        }

        return ecLogin;
    }

    /**
     * Loads a {@link EcLogin} for the given email address.
     * The due to related {@link EcAccount} must be unique.
     *
     * @param email
     * @return The related {@link EcLogin} or null if no account was found.
     * @throws EcException If the email address is not unique to an account.
     */
    EcLogin loadLoginByEmail(String email) throws EcException {
        EcAccount ecAccount = loadAccountByEmail(email);
        return ecAccount != null ? ecAccount.getEcLogin() : null;
    }

    /**
     * Loads a {@link EcLogin} for the given Facebook ID.
     * The due to related {@link EcAccount} must be unique.
     *
     * @param facebookId
     * @return The related {@link EcLogin} or null if no LOGIN was found.
     * @throws EcException If the facebook ID is not unique to an account.
     */
    EcLogin loadLoginByFacebookId(long facebookId) throws EcException {
        EcAccount ecAccount = loadAccountByFacebookId(facebookId);
        return ecAccount != null ? ecAccount.getEcLogin() : null;
    }

    /**
     * Checks if there is another {@link EcLogin} with the same identity ID.
     *
     * @param ecLogin The {@link EcLogin} whose identity ID will be queried to check against all other {@link EcLogin}s.
     * @return True: There {@link EcLogin} that has the same identity ID as the one provided.
     * False: The {@link EcLogin} is the only one with the given identity ID.
     */
    boolean hasSameIdentityId(EcLogin ecLogin) {
        QueryBuilder<EcLogin> qb = ecLoginDao.queryBuilder();
        qb.where(EcLoginDao.Properties.IdentityId.eq(ecLogin.getIdentityId()));

        CountQuery<EcLogin> query = qb.buildCount();
        // The given login is counted too when it is stored, so a count of 1 means it is alone.
        // Only a count above 1 shows that another login shares its identity ID.
        return query.count() > 1;
    }

    /**
     * Deletes all logins found by the query, except for the first.
     *
     * @param query
     */
    private void deleteAllLoginsByQueryExceptFirst(Query<EcLogin> query) {
        List<EcLogin> ecLoginsToDelete = new ArrayList<>();

        CloseableListIterator<EcLogin> ecLogins = query.listIterator();
        // The first row is skipped before collecting, so the row that survives is the first one in
        // the query's order.
        if (ecLogins.hasNext()) {
            ecLogins.next(); // Skip the first one.
        }

        try {
            while (ecLogins.hasNext()) {
                EcLogin ecLogin = ecLogins.next();
                ecLoginsToDelete.add(ecLogin);
            }
        } finally {
            try {
                // The iterator holds an open cursor. It is closed in finally so an exception
                // during iteration does not leak it.
                ecLogins.close();
            } catch (IOException e) {
                EcLogger.error(this, "Failed to close logins list.");
            }
        }

        // The deletion runs only after the cursor is closed, in a single transaction, so either
        // all duplicates go or none do.
        deleteLoginInTx(ecLoginsToDelete);
    }

    /**
     * Loads an {@link EcLogin} with the given {@link EcAccount} ID.
     *
     * @param accountId
     * @return The {@link EcLogin} or null if no {@link EcLogin} is found with the {@link EcAccount} ID.
     */
    EcLogin loadLoginByAccountId(long accountId) {
        QueryBuilder<EcLogin> qb = ecLoginDao.queryBuilder();
        qb.where(EcLoginDao.Properties.AccountId.eq(accountId));
        qb.orderAsc(EcLoginDao.Properties.LoginId);
        Query<EcLogin> query = qb.build();

        EcLogin ecLogin;

        try {
            // The ascending LoginId order decides which duplicate is kept when unique() fails.
            ecLogin = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 LOGIN for an ACCOUNT. Deleting all LOGINs for the ACCOUNT except for the first.");

            // The login with the lowest ID for this account is kept and the others are deleted.
            deleteAllLoginsOfAccountExceptFirst(query);

            // Run unique one more time.
            ecLogin = query.unique();
        }

        return ecLogin;
    }

    /**
     * Deletes all logins of an account found by the query, except for the first.
     *
     * @param query
     */
    private void deleteAllLoginsOfAccountExceptFirst(Query<EcLogin> query) {
        List<EcLogin> ecLoginsToDelete = new ArrayList<>();

        CloseableListIterator<EcLogin> ecLogins = query.listIterator();
        if (ecLogins.hasNext()) {
            ecLogins.next(); // Skip the first one.
        }

        try {
            while (ecLogins.hasNext()) {
                EcLogin ecLogin = ecLogins.next();
                ecLoginsToDelete.add(ecLogin);
            }
        } finally {
            try {
                ecLogins.close();
            } catch (IOException e) {
                EcLogger.error(this, "Failed to close logins list.");
            }
        }

        deleteLoginInTx(ecLoginsToDelete);
    }

    private List<EcLogin> deleteLoginInTx(List<EcLogin> ecLogins) {
        ecLoginDao.deleteInTx(ecLogins);
        return ecLogins;
    }

    /**
     * Detaches the given {@link EcLogin} from its session and reloads it if the detach succeeded.
     *
     * @param ecLogin
     * @return The reloaded {@link EcLogin}, or the given one if it was not detached.
     */
    public EcLogin detachAndloadLogin(EcLogin ecLogin) {
        // detach() returns true only when the entity was in the session's identity scope. Only
        // then is a fresh copy read from the database. Otherwise the same object is returned, and
        // null is passed straight through.
        return ecLogin != null && ecLoginDao.detach(ecLogin) ? loadLogin(ecLogin.getLoginId()) : ecLogin;
    }

    /**
     * Detaches the given {@link EcLogin} from its session.
     *
     * @param ecLogin
     * @return
     */
    public EcLogin detachLogin(EcLogin ecLogin) {
        if (ecLogin != null) {
            // After detaching, later loads build a new object instead of returning this one, so
            // changes made to this object are no longer shared with the session.
            ecLoginDao.detach(ecLogin);
        }

        return ecLogin;
    }

    /**
     * Loads the only active {@link EcLogin}.
     *
     * @return The active {@link EcLogin}.
     */
    public EcLogin loadActiveLogin() {
        QueryBuilder<EcLogin> qb = ecLoginDao.queryBuilder();
        qb.where(EcLoginDao.Properties.IsActive.eq(true));
        Query<EcLogin> query = qb.build();

        EcLogin activeEcLogin = null;

        try {
            // When several logins are active, the catch makes all of them inactive and the method
            // returns null. The caller then sees no active login at all rather than an arbitrary
            // one.
            activeEcLogin = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 active LOGIN. Making all LOGINSs inactive.");
            // The same query is reused, so exactly the rows that caused the failure are
            // deactivated.
            makeAllLoginsInactive(query);
        }

        return activeEcLogin;
    }

    void makeAllLoginsInactive() {
        QueryBuilder<EcLogin> qb = ecLoginDao.queryBuilder();
        qb.where(EcLoginDao.Properties.IsActive.eq(true));
        Query<EcLogin> query = qb.build();

        makeAllLoginsInactive(query);
    }

    /**
     * Make all {@link EcLogin}s inactive found by the given query.
     *
     * @param query
     */
    void makeAllLoginsInactive(Query<EcLogin> query) {
        List<EcLogin> inactiveEcLogins = new ArrayList<>();

        CloseableListIterator<EcLogin> activeEcLoginsIterator = query.listIterator();
        try {
            while (activeEcLoginsIterator.hasNext()) {
                EcLogin ecLogin = activeEcLoginsIterator.next();
                // The flag is changed only in memory here. Nothing reaches the database until the
                // updateInTx call below.
                ecLogin.setIsActive(false);
                inactiveEcLogins.add(ecLogin);
            }
        } finally {
            try {
                activeEcLoginsIterator.close();
            } catch (IOException e) {
                EcLogger.error(this, "Failed to close activeEcLoginsIterator.");
            }
        }

        // All deactivations are written in one transaction, so a failure leaves every login as it
        // was.
        updateLoginInTx(inactiveEcLogins);
    }

    private List<EcLogin> updateLoginInTx(List<EcLogin> ecLogins) {
        ecLoginDao.updateInTx(ecLogins);
        return ecLogins;
    }

    // ========================================
    // Account Methods
    // ========================================

    /**
     * Loads an {@link EcAccount}.
     *
     * @param ecAccountId The id of the account to load.
     * @return The loaded {@link EcAccount} or null if no such {@link EcAccount} exists.
     */
    EcAccount loadAccount(long ecAccountId) {
        return ecAccountDao.load(ecAccountId);
    }

    /**
     * Inserts an {@link EcAccount}.
     *
     * @param ecAccount
     * @return The inserted {@link EcAccount}.
     */
    EcAccount insertAccount(EcAccount ecAccount) {
        ecAccountDao.insert(ecAccount);
        return ecAccount;
    }

    /**
     * Updates an {@link EcAccount}.
     *
     * @param ecAccount
     * @return The updated {@link EcAccount}.
     */
    public EcAccount updateAccount(EcAccount ecAccount) {
        ecAccountDao.update(ecAccount);
        return ecAccount;
    }

    /**
     * Inserts or updates an {@link EcAccount}.
     *
     * @param ecAccount
     * @return The upserted {@link EcAccount}.
     */
    EcAccount upsertAccount(EcAccount ecAccount) {
        daoSession.insertOrReplace(ecAccount);
        return ecAccount;
    }

    /**
     * Loads the one and only {@link EcAccount} with an email address.
     * The {@link EcAccount} email address must be unique to an account in the current logic flow.
     *
     * @param email
     * @return The {@link EcAccount} found by the given query or null.
     * @throws EcException If the email address is not unique to an account.
     */
    EcAccount loadAccountByEmail(String email) throws EcException {
        QueryBuilder<EcAccount> qb = ecAccountDao.queryBuilder();
        qb.where(EcAccountDao.Properties.Email.eq(email));
        try {
            // A null result means no account has this email. Only more than one match turns into
            // an EcException.
            return qb.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting account email to be unique.", e);
        }
    }

    /**
     * Loads the unique {@link EcAccount} with a Facebook ID.
     *
     * @param facebookId
     * @return The {@link EcAccount} found.
     * @throws EcException If the facebook ID is not unique to an account.
     */
    EcAccount loadAccountByFacebookId(long facebookId) throws EcException {
        QueryBuilder<EcAccount> qb = ecAccountDao.queryBuilder();
        qb.where(EcAccountDao.Properties.FacebookId.eq(facebookId));
        try {
            return qb.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting account facebookId to be unique.", e);
        }
    }

    // ========================================
    // Role Type Methods
    // ========================================

    /**
     * Loads an {@link EcRoleType} with the given account ID.
     *
     * @param ecAccountId The account ID of the role type to load.
     * @return The loaded {@link EcRoleType} or null if no such role type exists.
     */
    EcRoleType loadRoleType(long ecAccountId) {
        return ecRoleTypeDao.load(ecAccountId);
    }

    /**
     * Inserts an {@link EcRoleType}.
     *
     * @param ecRoleType
     * @return The same {@link EcRoleType}.
     */
    EcRoleType insertRoleType(EcRoleType ecRoleType) {
        ecRoleTypeDao.insert(ecRoleType);
        return ecRoleType;
    }

    /**
     * Updates an {@link EcRoleType}.
     *
     * @param ecRoleType
     * @return The updated {@link EcRoleType}.
     */
    EcRoleType updateRoleType(EcRoleType ecRoleType) {
        ecRoleTypeDao.update(ecRoleType);
        return ecRoleType;
    }

    /**
     * Inserts or upserts an {@link EcRoleType}.
     *
     * @param ecRoleType
     * @return The upserted {@link EcRoleType}.
     */
    EcRoleType upsertRoleType(EcRoleType ecRoleType) {
        daoSession.insertOrReplace(ecRoleType);
        return ecRoleType;
    }

    /**
     * Inserts an {@link EcAccountRoleTypeMatch}.
     *
     * @param ecAccountRoleTypeMatch
     * @return The same {@link EcAccountRoleTypeMatch}.
     */
    EcAccountRoleTypeMatch insertAccountRoleTypeMatch(EcAccountRoleTypeMatch ecAccountRoleTypeMatch) {
        ecAccountRoleTypeMatchDao.insert(ecAccountRoleTypeMatch);
        return ecAccountRoleTypeMatch;
    }

    /**
     * Loads an {@link EcAccountRoleTypeMatch}.
     *
     * @param id The ID of the {@link EcAccountRoleTypeMatch} to load.
     * @return The {@link EcAccountRoleTypeMatch} or null if it can't be found.
     */
    EcAccountRoleTypeMatch loadAccountRoleTypeMatch(long id) {
        return ecAccountRoleTypeMatchDao.load(id);
    }

    /**
     * Updates an {@link EcAccountRoleTypeMatch}.
     *
     * @param ecAccountRoleTypeMatch
     * @return The updated {@link EcAccountRoleTypeMatch}.
     */
    EcAccountRoleTypeMatch updateAccountRoleTypeMatch(EcAccountRoleTypeMatch ecAccountRoleTypeMatch) {
        ecAccountRoleTypeMatchDao.update(ecAccountRoleTypeMatch);
        return ecAccountRoleTypeMatch;
    }

    /**
     * Upserts all {@link EcAccountRoleTypeMatch}es within a transaction.
     *
     * @param ecAccountRoleTypeMatches
     * @return The upserted {@link EcAccountRoleTypeMatch}es.
     */
    List<EcAccountRoleTypeMatch> upsertAccountRoleTypeMatchesInTx(final List<EcAccountRoleTypeMatch> ecAccountRoleTypeMatches) {
        // All upserts run in one transaction. If any row fails, none of the list is kept.
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcAccountRoleTypeMatch ecAccountRoleTypeMatch : ecAccountRoleTypeMatches) {
                    // insertOrReplace matches on the primary key, so an entry whose key is already
                    // stored overwrites that row.
                    ecAccountRoleTypeMatchDao.insertOrReplace(ecAccountRoleTypeMatch);
                }
            }
        });

        return ecAccountRoleTypeMatches;
    }

    // ========================================
    // Partner Methods
    // ========================================

    /**
     * Loads an {@link EcPartner}.
     *
     * @param ecPartnerId
     * @return The {@link EcPartner} found for the given ID.
     */
    EcPartner loadPartner(long ecPartnerId) {
        return ecPartnerDao.load(ecPartnerId);
    }

    /**
     * Insert an {@link EcPartner}.
     *
     * @param ecPartner The {@link EcPartner} to insert.
     * @return The inserted {@link EcPartner}.
     */
    EcPartner insertPartner(EcPartner ecPartner) {
        ecPartnerDao.insert(ecPartner);
        return ecPartner;
    }

    /**
     * Update an {@link EcPartner}.
     *
     * @param ecPartner The {@link EcPartner} to update.
     * @return The updated {@link EcPartner}.
     */
    EcPartner updatePartner(EcPartner ecPartner) {
        ecPartnerDao.update(ecPartner);
        return ecPartner;
    }

    /**
     * Upsert an {@link EcPartner}.
     *
     * @param ecPartner The {@link EcPartner} to upsert.
     * @return The upserted {@link EcPartner}.
     */
    EcPartner upsertPartner(EcPartner ecPartner) {
        daoSession.insertOrReplace(ecPartner);
        return ecPartner;
    }

    /**
     * Inserts an {@link EcAccountPartnerMatch}.
     *
     * @param ecAccountPartnerMatch
     * @return The same {@link EcAccountPartnerMatch}.
     */
    EcAccountPartnerMatch insertAccountPartnerMatch(EcAccountPartnerMatch ecAccountPartnerMatch) {
        ecAccountPartnerMatchDao.insert(ecAccountPartnerMatch);
        return ecAccountPartnerMatch;
    }

    /**
     * Loads an {@link EcAccountPartnerMatch}.
     *
     * @param id The accountPartnerMatchId of the {@link EcAccountPartnerMatch} to load.
     * @return The {@link EcAccountPartnerMatch} or null if it can't be found.
     */
    EcAccountPartnerMatch loadAccountPartnerMatch(long id) {
        return ecAccountPartnerMatchDao.load(id);
    }

    /**
     * Updates an {@link EcAccountPartnerMatch}.
     *
     * @param ecAccountPartnerMatch
     * @return The updated {@link EcAccountPartnerMatch}.
     */
    EcAccountPartnerMatch updateAccountPartnerMatch(EcAccountPartnerMatch ecAccountPartnerMatch) {
        ecAccountPartnerMatchDao.update(ecAccountPartnerMatch);
        return ecAccountPartnerMatch;
    }

    /**
     * Upserts all {@link EcAccountPartnerMatch}es within a transaction.
     *
     * @param ecAccountPartnerMatches
     * @return The upserted {@link EcAccountPartnerMatch}es.
     */
    List<EcAccountPartnerMatch> upsertAccountPartnerMatchesInTx(final List<EcAccountPartnerMatch> ecAccountPartnerMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcAccountPartnerMatch ecAccountPartnerMatch : ecAccountPartnerMatches) {
                    ecAccountPartnerMatchDao.insertOrReplace(ecAccountPartnerMatch);
                }
            }
        });

        return ecAccountPartnerMatches;
    }

    // ========================================
    // Class Methods
    // ========================================

    /**
     * Loads an {@link EcClass} with the given ID.
     *
     * @param ecClassId The {@link EcClass} ID to lookup.
     * @return The {@link EcClass} for the given ID.
     */
    EcClass loadClass(long ecClassId) {
        return ecClassDao.load(ecClassId);
    }

    /**
     * Inserts the given {@link EcClass}.
     *
     * @param ecClass
     * @return The inserted {@link EcClass}.
     */
    EcClass insertClass(EcClass ecClass) {
        ecClassDao.insert(ecClass);
        return ecClass;
    }

    /**
     * Updates the given {@link EcClass}.
     *
     * @param ecClass
     * @return The updated {@link EcClass}.
     */
    EcClass updateClass(EcClass ecClass) {
        ecClassDao.update(ecClass);
        return ecClass;
    }

    /**
     * Upserts the given {@link EcClass}.
     *
     * @param ecClass
     * @return The upserted {@link EcClass}.
     */
    EcClass upsertClass(EcClass ecClass) {
        daoSession.insertOrReplace(ecClass);
        return ecClass;
    }

    /**
     * Persists (inserts if new, updates if existing) all given {@link EcClass}es.
     *
     * @param ecClasses
     * @return The persisted {@link EcClass}es.
     */
    List<EcClass> persistClassesInTx(final List<EcClass> ecClasses) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcClass ecClass : ecClasses) {
                    // Each class is inserted or replaced by primary key inside the one
                    // transaction.
                    ecClassDao.insertOrReplace(ecClass);
                }
            }
        });

        return ecClasses;
    }

    /**
     * Inserts an {@link EcAccountClassMatch}.
     *
     * @param ecAccountClassMatch
     * @return The inserted {@link EcAccountClassMatch}.
     */
    EcAccountClassMatch insertAccountClassMatch(EcAccountClassMatch ecAccountClassMatch) {
        ecAccountClassMatchDao.insert(ecAccountClassMatch);
        return ecAccountClassMatch;
    }

    /**
     * Loads an {@link EcAccountClassMatch}.
     *
     * @param id The accountClassMatchId of the {@link EcAccountClassMatch} to load.
     * @return The {@link EcAccountClassMatch} or null if it can't be found.
     */
    EcAccountClassMatch loadAccountClassMatch(long id) {
        return ecAccountClassMatchDao.load(id);
    }

    List<EcAccountClassMatch> loadAccountClassMatches(long accountId) {
        QueryBuilder<EcAccountClassMatch> accountClassMatches = ecAccountClassMatchDao.queryBuilder();
        accountClassMatches.where(EcAccountClassMatchDao.Properties.AccountId.eq(accountId));
        return accountClassMatches.list();
    }

    List<EcAccountCourseMatch> loadAccountCourseMatches(long accountId) {
        QueryBuilder<EcAccountCourseMatch> accountCourseMatch = ecAccountCourseMatchDao.queryBuilder();
        accountCourseMatch.where(EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));
        return accountCourseMatch.list();
    }

    /**
     * Updates an {@link EcAccountClassMatch}.
     *
     * @param ecAccountClassMatch
     * @return The updated {@link EcAccountClassMatch}.
     */
    EcAccountClassMatch updateAccountClassMatch(EcAccountClassMatch ecAccountClassMatch) {
        ecAccountClassMatchDao.update(ecAccountClassMatch);
        return ecAccountClassMatch;
    }

    /**
     * Upserts all {@link EcAccountClassMatch}es within a transaction.
     *
     * @param ecAccountClassMatches
     * @return The upserted {@link EcAccountClassMatch}es.
     */
    List<EcAccountClassMatch> upsertAccountClassMatchesInTx(final List<EcAccountClassMatch> ecAccountClassMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcAccountClassMatch ecAccountClassMatch : ecAccountClassMatches) {
                    ecAccountClassMatchDao.insertOrReplace(ecAccountClassMatch);
                }
            }
        });

        return ecAccountClassMatches;
    }

    // ========================================
    // Dialog Search Methods
    // ========================================

    /**
     * Inserts an {@link EcDialogSearch}.
     *
     * @param ecDialogSearch
     * @return The inserted {@link EcDialogSearch}.
     */
    EcDialogSearch insertDialogSearch(EcDialogSearch ecDialogSearch) {
        ecDialogSearchDao.insert(ecDialogSearch);
        return ecDialogSearch;
    }

    /**
     * Loads an {@link EcDialogSearch}.
     *
     * @param ecDialogSearchId
     * @return The loaded {@link EcDialogSearch} for the given id or null if no such dialog search exists.
     */
    EcDialogSearch loadDialogSearch(Long ecDialogSearchId) {
        return ecDialogSearchDao.load(ecDialogSearchId);
    }

    /**
     * Updates an {@link EcDialogSearch}.
     *
     * @param ecDialogSearch
     * @return The updated {@link EcDialogSearch}.
     */
    EcDialogSearch updateDialogSearch(EcDialogSearch ecDialogSearch) {
        ecDialogSearchDao.update(ecDialogSearch);
        return ecDialogSearch;
    }

    /**
     * Upserts an {@link EcDialogSearch}.
     *
     * @param ecDialogSearch
     * @return The upsert {@link EcDialogSearch}.
     */
    EcDialogSearch upsertDialogSearch(EcDialogSearch ecDialogSearch) throws EcException {
        // Insert if no dialog search exists for the key, otherwise update.
        EcDialogSearch dialogSearch = loadDialogSearchByKey(ecDialogSearch.getKey());
        if (dialogSearch == null) {
            insertDialogSearch(ecDialogSearch);
        } else {
            // update() writes by the entity's primary key, so the given entity must carry the ID
            // of the stored row for this key.
            updateDialogSearch(ecDialogSearch);
        }

        return ecDialogSearch;
    }

    /**
     * Loads an {@link EcDialogSearch} by key.
     *
     * @param dialogSearchKey
     * @return The one and only {@link EcDialogSearch} that matches the key given, or null if none does.
     * @throws EcException If the key value provided returns more than one {@link EcDialogSearch}.
     */
    EcDialogSearch loadDialogSearchByKey(String dialogSearchKey) throws EcException {
        QueryBuilder<EcDialogSearch> qb = ecDialogSearchDao.queryBuilder();
        qb.where(EcDialogSearchDao.Properties.Key.eq(dialogSearchKey));
        try {
            return qb.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting dialog search key to be unique.", e);
        }
    }

    /**
     * Inserts an {@link EcDialogSearchDialogMatch}.
     *
     * @param ecDialogSearchDialogMatch
     * @return The same {@link EcDialogSearchDialogMatch}.
     */
    EcDialogSearchDialogMatch insertDialogSearchDialogMatch(EcDialogSearchDialogMatch ecDialogSearchDialogMatch) {
        ecDialogSearchDialogMatchDao.insert(ecDialogSearchDialogMatch);
        return ecDialogSearchDialogMatch;
    }

    /**
     * Loads an {@link EcDialogSearchDialogMatch}.
     *
     * @param id The id of the {@link EcDialogSearchDialogMatch} to load.
     * @return ecDialogSearchDialogMatch The {@link EcDialogSearchDialogMatch} or null if it can't be found.
     */
    EcDialogSearchDialogMatch loadDialogSearchDialogMatch(long id) {
        return ecDialogSearchDialogMatchDao.load(id);
    }

    /**
     * Updates an {@link EcDialogSearchDialogMatch}.
     *
     * @param ecDialogSearchDialogMatch
     * @return The updated {@link EcDialogSearchDialogMatch}.
     */
    EcDialogSearchDialogMatch updateDialogSearchDialogMatch(EcDialogSearchDialogMatch ecDialogSearchDialogMatch) {
        ecDialogSearchDialogMatchDao.update(ecDialogSearchDialogMatch);
        return ecDialogSearchDialogMatch;
    }

    /**
     * Upserts all {@link EcDialogSearchDialogMatch}es within a transaction.
     *
     * @param ecDialogSearchDialogMatches
     * @return The upserted {@link EcDialogSearchDialogMatch}es.
     */
    List<EcDialogSearchDialogMatch> upsertDialogSearchDialogMatchesInTx(final List<EcDialogSearchDialogMatch> ecDialogSearchDialogMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcDialogSearchDialogMatch ecDialogSearchDialogMatch : ecDialogSearchDialogMatches) {
                    ecDialogSearchDialogMatchDao.insertOrReplace(ecDialogSearchDialogMatch);
                }
            }
        });

        return ecDialogSearchDialogMatches;
    }

    // ========================================
    // Dialog Methods
    // ========================================

    /**
     * Inserts an {@link EcDialog}.
     *
     * @param ecDialog
     * @return The inserted {@link EcDialog}.
     */
    EcDialog insertDialog(EcDialog ecDialog) {
        ecDialogDao.insert(ecDialog);
        return ecDialog;
    }

    /**
     * Loads an {@link EcDialog}.
     *
     * @param dialogId
     * @return The loaded {@link EcDialog} for the given id or null if no such dialog exists.
     */
    EcDialog loadDialog(long dialogId) {
        return ecDialogDao.load(dialogId);
    }

    /**
     * Updates an {@link EcDialog}.
     *
     * @param ecDialog
     * @return The updated {@link EcDialog}.
     */
    EcDialog updateDialog(EcDialog ecDialog) {
        ecDialogDao.update(ecDialog);
        return ecDialog;
    }

    /**
     * Deletes an {@link EcDialog}.
     *
     * @param ecDialog
     * @return The deleted {@link EcDialog}.
     */
    EcDialog deleteDialog(EcDialog ecDialog) {
        ecDialogDao.delete(ecDialog);
        return ecDialog;
    }

    /**
     * Upserts an {@link EcDialog}.
     *
     * @param ecDialog
     * @return The upserted {@link EcDialog}.
     */
    EcDialog upsertDialog(EcDialog ecDialog) {
        daoSession.insertOrReplace(ecDialog);
        return ecDialog;
    }

    /**
     * Inserts an {@link EcDialog} list within a transaction.
     *
     * @param ecDialogs
     * @return The inserted {@link EcDialog} list.
     */
    List<EcDialog> insertDialogInTx(List<EcDialog> ecDialogs) {
        // insertInTx fails the whole batch if any dialog's key already exists. upsertDialogsInTx
        // is the replacing variant.
        ecDialogDao.insertInTx(ecDialogs);

        return ecDialogs;
    }

    /**
     * Updates an {@link EcDialog} list within a transaction.
     *
     * @param ecDialogs
     * @return The updated {@link EcDialog} list.
     */
    List<EcDialog> updateDialogInTx(List<EcDialog> ecDialogs) {
        ecDialogDao.updateInTx(ecDialogs);

        return ecDialogs;
    }

    /**
     * Inserts or updates an {@link EcDialog} list within a transaction.
     *
     * @param ecDialogs
     * @return The upserted {@link EcDialog} list.
     */
    List<EcDialog> upsertDialogsInTx(final List<EcDialog> ecDialogs) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcDialog ecDialog : ecDialogs) {
                    ecDialogDao.insertOrReplace(ecDialog);
                }
            }
        });

        return ecDialogs;
    }

    // ========================================
    // Line Methods
    // ========================================

    /**
     * Inserts an {@link EcLine}.
     *
     * @param ecLine
     * @return The inserted {@link EcLine}.
     */
    EcLine insertLine(EcLine ecLine) {
        ecLineDao.insert(ecLine);
        return ecLine;
    }

    /**
     * Loads an {@link EcLine}.
     *
     * @param lineId
     * @return The loaded {@link EcLine} for the given id or null if no such line exists.
     */
    EcLine loadLine(long lineId) {
        return ecLineDao.load(lineId);
    }

    /**
     * Updates an {@link EcLine}.
     *
     * @param ecLine
     * @return The updated {@link EcLine}.
     */
    EcLine updateLine(EcLine ecLine) {
        ecLineDao.update(ecLine);
        return ecLine;
    }

    /**
     * Upserts an {@link EcLine}.
     *
     * @param ecLine
     * @return The upserted {@link EcLine}.
     */
    EcLine upsertLine(EcLine ecLine) {
        daoSession.insertOrReplace(ecLine);
        return ecLine;
    }

    // ========================================
    // Word Methods
    // ========================================

    /**
     * Inserts an {@link EcWord}.
     *
     * @param ecWord
     * @return The inserted {@link EcWord}.
     */
    EcWord insertWord(EcWord ecWord) {
        ecWordDao.insert(ecWord);
        return ecWord;
    }

    /**
     * Loads an {@link EcWord}.
     *
     * @param wordId
     * @return The loaded {@link EcWord} for the given id or null if no such word exists.
     */
    EcWord loadWord(long wordId) {
        return ecWordDao.load(wordId);
    }

    /**
     * Updates an {@link EcWord}.
     *
     * @param ecWord
     * @return The updated {@link EcWord}.
     */
    EcWord updateWord(EcWord ecWord) {
        ecWordDao.update(ecWord);
        return ecWord;
    }

    /**
     * Upserts an {@link EcWord}.
     *
     * @param ecWord
     * @return The upserted {@link EcWord}.
     */
    EcWord upsertWord(EcWord ecWord) {
        daoSession.insertOrReplace(ecWord);
        return ecWord;
    }

    /**
     * Loads an {@link EcWord} based on instance ID, root ID, and head ID.
     *
     * @param wordInstanceId
     * @param wordRootId
     * @param wordHeadId
     * @return The {@link EcWord} for the given word instance ID, root ID, and head ID.
     * null if no such word exists.
     * @throws EcException If more than 1 word is found with the given word instance ID, root ID, and head ID.
     */
    EcWord loadWord(long wordInstanceId, long wordRootId, long wordHeadId) throws EcException {
        QueryBuilder<EcWord> qb = ecWordDao.queryBuilder();
        qb.where(
                EcWordDao.Properties.WordInstanceId.eq(wordInstanceId),
                EcWordDao.Properties.WordRootId.eq(wordRootId),
                EcWordDao.Properties.WordHeadId.eq(wordHeadId));

        try {
            // Null means no word with all three IDs. Duplicates become an EcException.
            return qb.unique() ;
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting word to be unique.", e);
        }
    }

    // ========================================
    // Line Word Match Methods
    // ========================================

    /**
     * Inserts an {@link EcLineWordMatch}.
     *
     * @param ecLineWordMatch
     * @return The inserted {@link EcLineWordMatch}.
     */
    EcLineWordMatch insertLineWordMatch(EcLineWordMatch ecLineWordMatch) {
        ecLineWordMatchDao.insert(ecLineWordMatch);
        return ecLineWordMatch;
    }

    /**
     * Loads an {@link EcLineWordMatch}.
     *
     * @param id The id of the {@link EcLineWordMatch} to load.
     * @return ecLineWordMatch The {@link EcLineWordMatch} or null if it can't be found.
     */
    EcLineWordMatch loadLineWordMatch(long id) {
        return ecLineWordMatchDao.load(id);
    }

    /**
     * Updates an {@link EcLineWordMatch}.
     *
     * @param ecLineWordMatch
     * @return The updated {@link EcLineWordMatch}.
     */
    EcLineWordMatch updateLineWordMatch(EcLineWordMatch ecLineWordMatch) {
        ecLineWordMatchDao.update(ecLineWordMatch);
        return ecLineWordMatch;
    }

    /**
     * Upserts all {@link EcLineWordMatch}es within a transaction.
     *
     * @param ecLineWordMatches
     * @return The upserted {@link EcLineWordMatch}es.
     */
    List<EcLineWordMatch> upsertLineWordMatchesInTx(final List<EcLineWordMatch> ecLineWordMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcLineWordMatch ecLineWordMatch : ecLineWordMatches) {
                    ecLineWordMatchDao.insertOrReplace(ecLineWordMatch);
                }
            }
        });

        return ecLineWordMatches;
    }

    // ========================================
    // Line Featured Word Match Methods
    // ========================================

    /**
     * Inserts an {@link EcLineFeaturedWordMatch}.
     *
     * @param ecLineFeaturedWordMatch
     * @return The inserted ecLineFeaturedWordMatch.
     */
    EcLineFeaturedWordMatch insertLineFeaturedWordMatch(EcLineFeaturedWordMatch ecLineFeaturedWordMatch) {
        ecLineFeaturedWordMatchDao.insert(ecLineFeaturedWordMatch);
        return ecLineFeaturedWordMatch;
    }

    /**
     * Loads an {@link EcLineFeaturedWordMatch}.
     *
     * @param id The id of the {@link EcLineFeaturedWordMatch} to load.
     * @return ecLineWordMatch The {@link EcLineFeaturedWordMatch} or null if it can't be found.
     */
    EcLineFeaturedWordMatch loadLineFeaturedWordMatch(long id) {
        return ecLineFeaturedWordMatchDao.load(id);
    }

    /**
     * Updates an {@link EcLineFeaturedWordMatch}.
     *
     * @param ecLineFeaturedWordMatch
     * @return The updated {@link EcLineFeaturedWordMatch}.
     */
    EcLineFeaturedWordMatch updateLineFeaturedWordMatch(EcLineFeaturedWordMatch ecLineFeaturedWordMatch) {
        ecLineFeaturedWordMatchDao.update(ecLineFeaturedWordMatch);
        return ecLineFeaturedWordMatch;
    }

    /**
     * Upserts all {@link EcLineFeaturedWordMatch}es within a transaction.
     *
     * @param ecLineFeaturedWordMatches
     * @return The upserted {@link EcLineFeaturedWordMatch}es.
     */
    List<EcLineFeaturedWordMatch> upsertLineFeaturedWordMatchesInTx(final List<EcLineFeaturedWordMatch> ecLineFeaturedWordMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcLineFeaturedWordMatch ecLineFeaturedWordMatch : ecLineFeaturedWordMatches) {
                    ecLineFeaturedWordMatchDao.insertOrReplace(ecLineFeaturedWordMatch);
                }
            }
        });

        return ecLineFeaturedWordMatches;
    }

    // ========================================
    // Activity Methods
    // ========================================

    /**
     * Inserts an {@link EcActivity}.
     *
     * @param ecActivity
     * @return The inserted {@link EcActivity}.
     */
    EcActivity insertActivity(EcActivity ecActivity) {
        ecActivityDao.insert(ecActivity);
        return ecActivity;
    }

    /**
     * Loads an {@link EcActivity}.
     *
     * @param activityId
     * @return The loaded {@link EcActivity} for the given ID or null if no such activity exists.
     */
    EcActivity loadActivity(long activityId) {
        return ecActivityDao.load(activityId);
    }

    /**
     * Updates an {@link EcActivity}.
     *
     * @param ecActivity
     * @return The updated {@link EcActivity}.
     */
    EcActivity updateActivity(EcActivity ecActivity) {
        ecActivityDao.update(ecActivity);
        return ecActivity;
    }

    /**
     * Upserts an {@link EcActivity}.
     *
     * @param ecActivity
     * @return The upserted {@link EcActivity}.
     */
    EcActivity upsertActivity(EcActivity ecActivity) {
        daoSession.insertOrReplace(ecActivity);
        return ecActivity;
    }

    // ========================================
    // Dialog Activity Match Methods
    // ========================================

    /**
     * Inserts an {@link EcDialogActivityMatch}.
     *
     * @param ecDialogActivityMatch
     * @return The inserted {@link EcDialogActivityMatch}.
     */
    EcDialogActivityMatch insertDialogActivityMatch(EcDialogActivityMatch ecDialogActivityMatch) {
        ecDialogActivityMatchDao.insert(ecDialogActivityMatch);
        return ecDialogActivityMatch;
    }

    /**
     * Loads an {@link EcDialogActivityMatch}.
     *
     * @param id The id of the {@link EcDialogActivityMatch} to load.
     * @return ecDialogActivityMatch The {@link EcDialogActivityMatch} or null if it can't be found.
     */
    EcDialogActivityMatch loadDialogActivityMatch(long id) {
        return ecDialogActivityMatchDao.load(id);
    }

    /**
     * Updates an {@link EcDialogActivityMatch}.
     *
     * @param ecDialogActivityMatch
     * @return The updated {@link EcDialogActivityMatch}.
     */
    EcDialogActivityMatch updateDialogActivityMatch(EcDialogActivityMatch ecDialogActivityMatch) {
        ecDialogActivityMatchDao.update(ecDialogActivityMatch);
        return ecDialogActivityMatch;
    }

    /**
     * Upserts all {@link EcDialogActivityMatch}es within a transaction.
     *
     * @param ecDialogActivityMatches
     * @return The upserted {@link EcDialogActivityMatch}es.
     */
    List<EcDialogActivityMatch> upsertDialogActivityMatchesInTx(final List<EcDialogActivityMatch> ecDialogActivityMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcDialogActivityMatch ecDialogActivityMatch : ecDialogActivityMatches) {
                    ecDialogActivityMatchDao.insertOrReplace(ecDialogActivityMatch);
                }
            }
        });

        return ecDialogActivityMatches;
    }

    // ========================================
    // Account Course Match Methods
    // ========================================

    /**
     * Loads an {@link EcAccountCourseMatch} that found for the given account ID and course ID.
     *
     * @param accountId
     * @param courseId
     * @return The {@link EcAccountCourseMatch}.
     */
    EcAccountCourseMatch loadAccountCourseMatch(long accountId, long courseId) {
        QueryBuilder<EcAccountCourseMatch> qb = ecAccountCourseMatchDao.queryBuilder();
        qb.where(EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));
        // Successive where() calls are joined with AND, so both IDs must match.
        qb.where(EcAccountCourseMatchDao.Properties.CourseId.eq(courseId));

        Query<EcAccountCourseMatch> query = qb.build();
        EcAccountCourseMatch ecAccountCourseMatch = null;

        try {
            // On duplicates the error is logged and null is returned, the same as when nothing is
            // found.
            ecAccountCourseMatch = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 account course match.");
        }

        return ecAccountCourseMatch;
    }

    /**
     * Inserts all {@link EcAccountCourseMatch}es within a transaction.
     *
     * @param ecAccountCourseMatches
     * @return The updated {@link EcAccountCourseMatch}es.
     */
    List<EcAccountCourseMatch> insertAccountCourseMatchesInTx(final List<EcAccountCourseMatch> ecAccountCourseMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcAccountCourseMatch ecAccountCourseMatch : ecAccountCourseMatches) {
                    // Plain insert is used here, not insertOrReplace, so one duplicate key aborts
                    // the transaction and none of the list is stored.
                    ecAccountCourseMatchDao.insert(ecAccountCourseMatch);
                }
            }
        });

        return ecAccountCourseMatches;
    }

    // ========================================
    // Account Class Match Methods
    // ========================================

    /**
     * Loads an {@link EcAccountClassMatch} that found for the given account ID and class ID.
     *
     * @param accountId
     * @param classId
     * @return The {@link EcAccountClassMatch}.
     */
    EcAccountClassMatch loadAccountClassMatch(long accountId, long classId) {
        QueryBuilder<EcAccountClassMatch> qb = ecAccountClassMatchDao.queryBuilder();
        qb.where(EcAccountClassMatchDao.Properties.AccountId.eq(accountId));
        qb.where(EcAccountClassMatchDao.Properties.ClassId.eq(classId));

        Query<EcAccountClassMatch> query = qb.build();
        EcAccountClassMatch ecAccountClassMatch = null;

        try {
            ecAccountClassMatch = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 account class match.");
        }

        return ecAccountClassMatch;
    }

    /**
     * Inserts all {@link EcAccountClassMatch}es within a transaction.
     *
     * @param ecAccountClassMatches
     * @return The updated {@link EcAccountClassMatch}es.
     */
    List<EcAccountClassMatch> insertAccountClassMatchesInTx(final List<EcAccountClassMatch> ecAccountClassMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcAccountClassMatch ecAccountClassMatch : ecAccountClassMatches) {
                    // As with the course matches, one existing key aborts the whole batch.
                    ecAccountClassMatchDao.insert(ecAccountClassMatch);
                }
            }
        });

        return ecAccountClassMatches;
    }

    // ========================================
    // Class Dialog Match Methods
    // ========================================

    /**
     * Loads an {@link EcClassDialogMatch} that found for the given class ID and dialog ID.
     *
     * @param classId
     * @param dialogId
     * @return The {@link EcClassDialogMatch}.
     */
    EcClassDialogMatch loadClassDialogMatch(long classId, long dialogId) {
        QueryBuilder<EcClassDialogMatch> qb = ecClassDialogMatchDao.queryBuilder();
        qb.where(EcClassDialogMatchDao.Properties.ClassId.eq(classId));
        qb.where(EcClassDialogMatchDao.Properties.DialogId.eq(dialogId));

        Query<EcClassDialogMatch> query = qb.build();
        EcClassDialogMatch ecClassDialogMatch = null;

        try {
            ecClassDialogMatch = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 class dialog match.");
        }

        return ecClassDialogMatch;
    }

    /**
     * Inserts all {@link EcClassDialogMatch}es within a transaction.
     *
     * @param ecClassDialogMatches
     * @return The updated {@link EcClassDialogMatch}es.
     */
    List<EcClassDialogMatch> insertClassDialogMatchesInTx(final List<EcClassDialogMatch> ecClassDialogMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcClassDialogMatch ecClassDialogMatch : ecClassDialogMatches) {
                    // Plain insert: any duplicate key rolls back every insert in this list.
                    ecClassDialogMatchDao.insert(ecClassDialogMatch);
                }
            }
        });

        return ecClassDialogMatches;
    }

    // ========================================
    // Class Course Match Methods
    // ========================================

    /**
     * Loads an {@link EcClassCourseMatch} that found for the given class and course.
     *
     * @param classId
     * @param courseId
     * @return The {@link EcClassCourseMatch}.
     */
    EcClassCourseMatch loadClassCourseMatch(long classId, long courseId) {
        QueryBuilder<EcClassCourseMatch> qb = ecClassCourseMatchDao.queryBuilder();
        qb.where(EcClassCourseMatchDao.Properties.ClassId.eq(classId));
        qb.where(EcClassCourseMatchDao.Properties.CourseId.eq(courseId));

        Query<EcClassCourseMatch> query = qb.build();
        EcClassCourseMatch ecClassCourseMatch = null;

        try {
            ecClassCourseMatch = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 class course match.");
        }

        return ecClassCourseMatch;
    }

    /**
     * Inserts all {@link EcClassCourseMatch}es within a transaction.
     *
     * @param ecClassCourseMatches
     * @return The updated {@link EcClassCourseMatch}es.
     */
    List<EcClassCourseMatch> insertClassCourseMatchesInTx(final List<EcClassCourseMatch> ecClassCourseMatches) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcClassCourseMatch ecClassCourseMatch : ecClassCourseMatches) {
                    // Plain insert: any duplicate key rolls back every insert in this list.
                    ecClassCourseMatchDao.insert(ecClassCourseMatch);
                }
            }
        });

        return ecClassCourseMatches;
    }

    // ========================================
    // In App Purchase Methods
    // ========================================

    /**
     * Inserts an {@link EcInAppPurchase}.
     *
     * @param ecInAppPurchase
     * @return The inserted {@link EcInAppPurchase}.
     */
    EcInAppPurchase insertInAppPurchase(EcInAppPurchase ecInAppPurchase) {
        ecInAppPurchaseDao.insert(ecInAppPurchase);
        return ecInAppPurchase;
    }

    /**
     * Loads an {@link EcInAppPurchase}.
     *
     * @param inAppPurchaseId
     * @return The loaded {@link EcInAppPurchase} for the given ID or null if no such in app purchase exists.
     */
    EcInAppPurchase loadInAppPurchase(long inAppPurchaseId) {
        return ecInAppPurchaseDao.load(inAppPurchaseId);
    }

    /**
     * Updates an {@link EcInAppPurchase}.
     *
     * @param ecInAppPurchase
     * @return The updated {@link EcInAppPurchase}.
     */
    EcInAppPurchase updateInAppPurchase(EcInAppPurchase ecInAppPurchase) {
        ecInAppPurchaseDao.update(ecInAppPurchase);
        return ecInAppPurchase;
    }

    /**
     * Upserts an {@link EcInAppPurchase}.
     *
     * @param ecInAppPurchase
     * @return The upserted {@link EcInAppPurchase}.
     */
    EcInAppPurchase upsertInAppPurchase(EcInAppPurchase ecInAppPurchase) {
        daoSession.insertOrReplace(ecInAppPurchase);
        return ecInAppPurchase;
    }

    /**
     * Loads an {@link EcInAppPurchase}.
     *
     * @param accountId
     * @return The loaded {@link EcInAppPurchase} for the given id or null if no such purchase exists.
     * @throws EcException If more than 1 in-app purchase is found with the given a invoice number and payment method name.
     */
    EcInAppPurchase loadInAppPurchase(long accountId, String invoiceNumber, String paymentMethodName) throws EcException {
        QueryBuilder<EcInAppPurchase> qb = ecInAppPurchaseDao.queryBuilder();
        qb.where(EcInAppPurchaseDao.Properties.AccountId.eq(accountId));
        qb.where(EcInAppPurchaseDao.Properties.InvoiceNumber.eq(invoiceNumber));
        // The payment method is compared in upper case. Locale.US keeps the conversion the same on
        // every device, for example so that "i" never becomes a dotted capital under a Turkish
        // locale.
        qb.where(EcInAppPurchaseDao.Properties.PaymentMethod.eq(paymentMethodName.toUpperCase(Locale.US)));
        qb.orderAsc(EcInAppPurchaseDao.Properties.InvoiceNumber);

        Query<EcInAppPurchase> query = qb.build();
        try {
            // Null means no purchase for this account, invoice and payment method. More than one
            // match becomes an EcException.
            return query.unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expecting in app purchase to be unique.", e);
        }
    }

    /**
     * Removes an {@link EcInAppPurchase} from the current {@link EcAccount}.
     *
     * @param accountId
     * @param invoiceNumber
     * @throws EcException If the in-app purchase could not be removed.
     */
    void removeInAppPurchase(long accountId, String invoiceNumber, String paymenMethodName) throws EcException {
        QueryBuilder<EcInAppPurchase> qb = ecInAppPurchaseDao.queryBuilder();
        qb.where(
                EcInAppPurchaseDao.Properties.AccountId.eq(accountId),
                EcInAppPurchaseDao.Properties.InvoiceNumber.eq(invoiceNumber),
                EcInAppPurchaseDao.Properties.PaymentMethod.eq(paymenMethodName.toUpperCase(Locale.US)));

        try {
            // The rows are deleted in SQL only. Objects already cached in the session are not
            // detached, so a load by ID can still hand back a cached copy of a deleted row.
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to remove in app purchase from current user.", e);
        }
    }

    /**
     * Loads the last {@link EcInAppPurchase}.
     *
     * @param accountId
     * @param paymentMethodName
     * @return The {@link EcInAppPurchase} that was last made or null if no such purchase exists.
     */
    EcInAppPurchase loadLastInAppSubscriptionPurchase(long accountId, String paymentMethodName) {
        QueryBuilder<EcInAppPurchase> qb = ecInAppPurchaseDao.queryBuilder();
        qb.where(
                EcInAppPurchaseDao.Properties.AccountId.eq(accountId),
                EcInAppPurchaseDao.Properties.PaymentMethod.eq(paymentMethodName.toUpperCase(Locale.US)),
                EcInAppPurchaseDao.Properties.Type.eq(EcConstants.PurchaseType.SUBSCRIPTION.getValue()));
        // The newest purchase comes first, so the first row read is the latest subscription
        // purchase.
        qb.orderDesc(EcInAppPurchaseDao.Properties.PurchaseDate);

        CloseableListIterator<EcInAppPurchase> failedInAppSubscriptionPurchasesIterator = qb.listIterator();

        EcInAppPurchase ecInAppPurchase = null;

        try {
            // Only the first row is read. The cursor is closed right after, so the older purchases
            // are never loaded.
            if (failedInAppSubscriptionPurchasesIterator.hasNext()) {
                ecInAppPurchase = failedInAppSubscriptionPurchasesIterator.next();
            }
        } finally {
            try {
                failedInAppSubscriptionPurchasesIterator.close();
            } catch (IOException e) {
                EcLogger.error(this, "Failed to close failedInAppSubscriptionPurchasesIterator.");
            }
        }

        return ecInAppPurchase;
    }

    /**
     * Loads the latest failed {@link EcInAppPurchase} of type subscription.
     *
     * @param accountId
     * @param paymentMethodName
     * @return The latest failed {@link EcInAppPurchase} or null if no such purchase exists.
     */
    EcInAppPurchase loadLastFailedInAppSubscriptionPurchase(long accountId, String paymentMethodName) {
        QueryBuilder<EcInAppPurchase> qb = ecInAppPurchaseDao.queryBuilder();
        qb.where(
                EcInAppPurchaseDao.Properties.AccountId.eq(accountId),
                EcInAppPurchaseDao.Properties.PaymentMethod.eq(paymentMethodName.toUpperCase(Locale.US)),
                EcInAppPurchaseDao.Properties.Type.eq(EcConstants.PurchaseType.SUBSCRIPTION.getValue()),
                EcInAppPurchaseDao.Properties.ValidationStatus.eq(EcConstants.ValidationStatus.FAILED.getValue()));
        // The newest failed subscription comes first.
        qb.orderDesc(EcInAppPurchaseDao.Properties.PurchaseDate);

        CloseableListIterator<EcInAppPurchase> failedInAppSubscriptionPurchasesIterator = qb.listIterator();

        EcInAppPurchase ecInAppPurchase = null;

        try {
            if (failedInAppSubscriptionPurchasesIterator.hasNext()) {
                ecInAppPurchase = failedInAppSubscriptionPurchasesIterator.next();
            }
        } finally {
            try {
                failedInAppSubscriptionPurchasesIterator.close();
            } catch (IOException e) {
                EcLogger.error(this, "Failed to close failedInAppSubscriptionPurchasesIterator.");
                // Swallow.
            }
        }

        return ecInAppPurchase;
    }

    /**
     * Loads the {@link EcInAppPurchase}s of type subscription in descending order of their purchase date.
     *
     * @param accountId
     * @return The {@link EcInAppPurchase}s.
     */
    List<EcInAppPurchase> loadInAppSubscriptionPurchases(long accountId) {
        QueryBuilder<EcInAppPurchase> qb = ecInAppPurchaseDao.queryBuilder();
        qb.where(
                EcInAppPurchaseDao.Properties.AccountId.eq(accountId),
                EcInAppPurchaseDao.Properties.Type.eq(EcConstants.PurchaseType.SUBSCRIPTION.getValue()));
        // The list starts with the newest subscription purchase.
        qb.orderDesc(EcInAppPurchaseDao.Properties.PurchaseDate);

        Query<EcInAppPurchase> query = qb.build();

        return query.list();
    }

    // ========================================
    // Helper Methods
    // ========================================

    void runInTx(Runnable runner) {
        daoSession.runInTx(runner);
    }

    <V> V callInTx(Callable<V> callable) throws EcException {
        try {
            return daoSession.callInTx(callable);
        } catch (Exception e) {
            // Any exception thrown by the callable, or by the transaction itself, reaches the
            // caller as an UNHANDLED EcException with the cause attached.
            throw new EcException(EcException.Code.UNHANDLED, "Failed callInTx.", e);
        }
    }

    private DaoMaster.OpenHelper getDatabaseHelper(Context context, String databaseName,
            SQLiteDatabase.CursorFactory cursorFactory) {
        // Upgrades go through the migration chain from oldVersion to newVersion instead of a
        // schema rebuild, so existing content is kept across versions.
        return new DaoMaster.OpenHelper(context, databaseName, null) {

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                EcContentDbMigrator migrator = new EcContentDbMigrator();
                migrator.startMigrationChain(db, oldVersion, newVersion);
            }
        };
    }

    /**
     * Load the {@link EcCourse} using course ID
     *
     * @param courseId
     * @return The {@link EcCourse} or null if no such Course exists.
     */
    EcCourse loadCourse(long courseId) {
        QueryBuilder<EcCourse> qb = ecCourseDao.queryBuilder();
        qb.where(EcCourseDao.Properties.CourseId.eq(courseId));

        Query<EcCourse> query = qb.build();
        EcCourse ecCourse = null;

        try {
            // On duplicate course IDs the error is logged and null is returned, as if the course
            // were missing.
            ecCourse = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 course.");
        }

        return ecCourse;
    }

    /**
     * Inserts an {@link EcCourse}.
     *
     * @param ecCourse
     */
    void insertCourse(EcCourse ecCourse) {
        ecCourseDao.insert(ecCourse);
    }

    /**
     * Update an {@link EcCourse}
     *
     * @param ecCourse
     */
    void updateCourse(EcCourse ecCourse) {
        ecCourseDao.update(ecCourse);
    }

    /**
     * Load an {@link EcCourseUnit} using course unit ID
     *
     * @param courseUnitId
     * @return The {@link EcCourseUnit} or null if no such Course Unit exists.
     */
    EcCourseUnit loadCourseUnit(long courseUnitId) {
        QueryBuilder<EcCourseUnit> qb = ecCourseUnitDao.queryBuilder();
        qb.where(EcCourseUnitDao.Properties.CourseUnitId.eq(courseUnitId));

        Query<EcCourseUnit> query = qb.build();
        EcCourseUnit ecCourseUnit = null;

        try {
            // On duplicate course unit IDs the error is logged and null is returned.
            ecCourseUnit = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 course unit.");
        }

        return ecCourseUnit;
    }

    void insertCourseUnit(EcCourseUnit ecCourseUnit) {
        ecCourseUnitDao.insert(ecCourseUnit);
    }

    void updateCourseUnit(EcCourseUnit ecCourseUnit) {
        ecCourseUnitDao.update(ecCourseUnit);
    }

    void insertCourseCourseUnitMatch(EcCourseCourseUnitMatch ecCourseCourseUnitMatch) {
        ecCourseCourseUnitMatchDao.insert(ecCourseCourseUnitMatch);
    }

    void insertCourseUnitActivity(EcCourseUnitActivityMatch ecCourseUnitActivityMatch) {
        ecCourseUnitActivityMatchDao.insert(ecCourseUnitActivityMatch);
    }

    void insertClassDialogMatch(EcClassDialogMatch match) {
        ecClassDialogMatchDao.insert(match);
    }

    void insertClassCourseMatch(EcClassCourseMatch match) {
        ecClassCourseMatchDao.insert(match);
    }

    EcCourseAccess loadCourseAccess(long courseId, long accountId) {
        QueryBuilder<EcCourseAccess> qb = ecCourseAccessDao.queryBuilder();
        qb.where(EcCourseAccessDao.Properties.CourseId.eq(courseId), EcCourseAccessDao.Properties.AccountId.eq(accountId));

        Query<EcCourseAccess> query = qb.build();
        EcCourseAccess ecCourseAccess = null;

        try {
            // Duplicates for one course and account are logged with the exception, and null is
            // returned.
            ecCourseAccess = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 course access.", e);
        }

        return ecCourseAccess;
    }

    void insertCourseAccess(EcCourseAccess ecCourseAccess) {
        ecCourseAccessDao.insert(ecCourseAccess);
    }

    /**
     * Loads the {@link EcDialogAccess} for the given dialog and account.
     *
     * @param dialogId
     * @param accountId
     * @return The {@link EcDialogAccess} or null if none is found.
     */
    EcDialogAccess loadDialogAccess(long dialogId, long accountId) {
        QueryBuilder<EcDialogAccess> qb = ecDialogAccessDao.queryBuilder();
        qb.where(EcDialogAccessDao.Properties.DialogId.eq(dialogId), EcDialogAccessDao.Properties.AccountId.eq(accountId));

        Query<EcDialogAccess> query = qb.build();
        EcDialogAccess ecDialogAccess = null;

        try {
            // Duplicates are logged and null is returned, the same as for no access row.
            ecDialogAccess = query.unique();
        } catch (DaoException e) {
            EcLogger.error(this, "More than 1 dialog access.");
        }

        return ecDialogAccess;
    }

    void insertDialogAccess(EcDialogAccess ecDialogAccess) {
        ecDialogAccessDao.insert(ecDialogAccess);
    }

    List<EcDialogAccess> insertDialogAccessesInTx(final List<EcDialogAccess> ecDialogAccesses) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcDialogAccess ecDialogAccess : ecDialogAccesses) {
                    // Despite the name, existing rows with the same primary key are replaced.
                    ecDialogAccessDao.insertOrReplace(ecDialogAccess);
                }
            }
        });

        return ecDialogAccesses;
    }

    /**
     * Upsert {@link EcCourseAccess}.
     *
     * @param ecCourseAccesses
     * @return
     */
    List<EcCourseAccess> insertCourseAccessesInTx(final List<EcCourseAccess> ecCourseAccesses) {
        daoSession.runInTx(new Runnable() {

            @Override
            public void run() {
                for (EcCourseAccess ecCourseAccess : ecCourseAccesses) {
                    // insertOrReplace makes this an upsert by primary key, as the doc comment
                    // says.
                    ecCourseAccessDao.insertOrReplace(ecCourseAccess);
                }
            }
        });

        return ecCourseAccesses;
    }

    /**
     * Retrieve all {@link EcCourse}s that the user does NOT have in their class.
     *
     * @param accountId
     * @return The {@link EcCourse}s that the user does NOT have in their class.
     */
    List<EcCourse> loadCoursesExcludeOnClass(long accountId, String siteLanguage) throws EcException{
        // DifficultyLevel.ALL skips the difficulty filter in the paged query.
        return loadCoursesExcludeOnClass(accountId, siteLanguage, EcDialog.DifficultyLevel.ALL);
    }

    /**
     * Retrieve all {@link EcCourse}s that the user does NOT have in their class.
     *
     * @param accountId
     * @return The {@link EcCourse}s that the user does NOT have in their class.
     */
    List<EcCourse> loadCoursesExcludeOnClass(long accountId, String siteLanguage, EcDialog.DifficultyLevel difficulty) throws EcException{
        // Page 0 with a page size of Integer.MAX_VALUE gives offset 0 and no effective limit, so
        // every matching course is returned.
        return loadCoursesExcludeOnClass(accountId, difficulty, 0, Integer.MAX_VALUE);
    }

    /**
     * Retrieve all paged {@link EcCourse}s that the user does NOT have in their class.
     *
     * @param accountId
     * @return The {@link EcCourse}s that the user does NOT have in their class.
     */
    List<EcCourse> loadCoursesExcludeOnClass(long accountId, EcDialog.DifficultyLevel difficulty, int page, int pageSize) throws EcException {

        QueryBuilder<EcCourse> courseQb = ecCourseDao.queryBuilder();

        if (difficulty != EcDialog.DifficultyLevel.ALL) {

            // The result is courses matched directly to the account, minus courses that any of the
            // account's classes contain. The LEFT JOIN produces a NULL COURSE_ID for a class with
            // no courses. IS NOT NULL drops those, because in SQL a NULL inside a NOT IN list
            // makes the whole test unknown and no course would be returned.
            courseQb.where(new WhereCondition.StringCondition(
                    "COURSE_ID NOT IN " +
                    "(SELECT CCM.COURSE_ID " +
                    "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
                    "LEFT JOIN EC_CLASS_COURSE_MATCH CCM ON ACM.CLASS_ID=CCM.CLASS_ID " +
                    "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
                    "AND CCM.COURSE_ID IS NOT NULL) " +
                    "AND DIFFICULTY IN (" + difficulty.getRangeCSV() + ") " +
                    "AND COURSE_ID IN (" +
                    "SELECT CCM.COURSE_ID " +
                    "FROM EC_ACCOUNT_COURSE_MATCH CCM " +
                    "WHERE CCM.ACCOUNT_ID=" + accountId + ")"));

        } else {

            // This is the same exclusion as above without the DIFFICULTY filter, used for
            // DifficultyLevel.ALL.
            courseQb.where(new WhereCondition.StringCondition(
                    "COURSE_ID NOT IN " +
                    "(SELECT CCM.COURSE_ID " +
                    "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
                    "LEFT JOIN EC_CLASS_COURSE_MATCH CCM ON ACM.CLASS_ID=CCM.CLASS_ID " +
                    "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
                    "AND CCM.COURSE_ID IS NOT NULL) " +
                    "AND COURSE_ID IN (" +
                    "SELECT CCM.COURSE_ID " +
                    "FROM EC_ACCOUNT_COURSE_MATCH CCM " +
                    "WHERE CCM.ACCOUNT_ID=" + accountId + ")"));
        }

        courseQb.limit(pageSize);
        // The offset counts whole pages. For example, page 2 with pageSize 20 skips 40 rows and
        // returns rows 41 to 60.
        courseQb.offset(page * pageSize);

        return courseQb.list();
    }

    List<Long> loadCourseIdsExcludeOnClass(Context context, long accountId, String siteLanguage, EcDialog.DifficultyLevel difficulty,
            int page, int pageSize) throws EcException {

        QueryBuilder<EcAccountClassMatch> ecAccountClassMatch = ecAccountClassMatchDao.queryBuilder();
        ecAccountClassMatch.where(EcAccountClassMatchDao.Properties.AccountId.eq(accountId));

        Query<EcAccountClassMatch> queryAccountClassMatch = ecAccountClassMatch.build();

        List<Long> excludedCourseIds = new ArrayList<>();

        // Each class match's class and its course matches are loaded lazily, one query per class,
        // and the results are collected here in Java instead of by SQL.
        for (EcAccountClassMatch accountClassMatch : queryAccountClassMatch.list()) {

            for (EcClassCourseMatch classCourseMatch : accountClassMatch.getEcClass().getClassCourseMatches()) {
                excludedCourseIds.add(classCourseMatch.getCourseId());
            }
        }

        QueryBuilder<EcAccountCourseMatch> ecCourseQb = ecAccountCourseMatchDao.queryBuilder();
        // This keeps only the account's direct course matches whose course is in none of its
        // classes.
        ecCourseQb.where(
                EcAccountCourseMatchDao.Properties.CourseId.notIn(excludedCourseIds),
                EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));

        ecCourseQb.limit(pageSize);
        // As above, page 2 with pageSize 20 gives offset 40.
        ecCourseQb.offset(page * pageSize);

        List<Long> courses = new ArrayList<>();
        for (EcAccountCourseMatch accountCourseMatch : ecCourseQb.list()) {
            courses.add(accountCourseMatch.getCourseId());
        }

        return courses;
    }

    /**
     *  Get the courses matched to the account.
     *
     * @param accountId
     * @param siteLanguage
     * @return
     */
    List<EcCourse> loadCourses(long accountId, String siteLanguage) {

        QueryBuilder<EcAccountCourseMatch> ecCourseQb = ecAccountCourseMatchDao.queryBuilder();
        ecCourseQb.where(EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));

        List<EcCourse> courses = new ArrayList<>();

        for (EcAccountCourseMatch accountCourseMatch : ecCourseQb.list()) {
            // getEcCourse() is null when the course's metadata has not been stored yet, and such
            // matches are skipped. The list can therefore be shorter than the number of matches.
            EcCourse course = accountCourseMatch.getEcCourse();
            if (course != null) {
                courses.add(course);
            }
        }

        return courses;
    }

    List<Long> loadCoursesIdForMetaDataExcludeOnClass(long accountId, String siteLanguage) throws EcException {

        List<Long> ids = new ArrayList<>();

        QueryBuilder<EcAccountClassMatch> ecAccountClassMatch = ecAccountClassMatchDao.queryBuilder();
        ecAccountClassMatch.where(EcAccountClassMatchDao.Properties.AccountId.eq(accountId));

        Query<EcAccountClassMatch> queryAccountClassMatch = ecAccountClassMatch.build();

        List<Long> excludedCourseIds = new ArrayList<>();

        for (EcAccountClassMatch accountClassMatch : queryAccountClassMatch.list()) {

            for (EcClassCourseMatch classCourseMatch : accountClassMatch.getEcClass().getClassCourseMatches()) {
                excludedCourseIds.add(classCourseMatch.getCourseId());
            }
        }

        QueryBuilder<EcAccountCourseMatch> ecCourseQb = ecAccountCourseMatchDao.queryBuilder();
        // This is the same exclusion as loadCourseIdsExcludeOnClass, but without paging, so every
        // ID is returned.
        ecCourseQb.where(
                EcAccountCourseMatchDao.Properties.CourseId.notIn(excludedCourseIds),
                EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));

        for (EcAccountCourseMatch accountCourseMatch : ecCourseQb.list()) {
            ids.add(accountCourseMatch.getCourseId());
        }

        return ids;
    }

    /**
     * Load the EC Courses contained in user's classes
     *
     * @param accountId
     * @param difficulty
     * @param page
     * @param pageSize
     * @return
     */
    List<EcCourse> loadClassCourses(long accountId, EcDialog.DifficultyLevel difficulty, int page, int pageSize) {

        QueryBuilder<EcCourse> coursesQb = ecCourseDao.queryBuilder();

        if (difficulty != EcDialog.DifficultyLevel.ALL) {

            // IS NOT NULL drops the NULL COURSE_ID that the LEFT JOIN produces for classes without
            // courses.
            coursesQb.where(new WhereCondition.StringCondition(
                    "COURSE_ID IN " +
                    "(SELECT CCM.COURSE_ID " +
                    "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
                    "LEFT JOIN EC_CLASS_COURSE_MATCH CCM ON ACM.CLASS_ID=CCM.CLASS_ID " +
                    "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
                    "AND CCM.COURSE_ID IS NOT NULL) " +
                    "AND DIFFICULTY IN (" + difficulty.getRangeCSV() + ")"));
        } else {

            coursesQb.where(new WhereCondition.StringCondition(
                    "COURSE_ID IN " +
                    "(SELECT CCM.COURSE_ID " +
                    "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
                    "LEFT JOIN EC_CLASS_COURSE_MATCH CCM ON ACM.CLASS_ID=CCM.CLASS_ID " +
                    "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
                    "AND CCM.COURSE_ID IS NOT NULL)"));
        }

        coursesQb.limit(pageSize);

        // No offset is applied on page 0. For example, page 3 with pageSize 10 skips 30 rows.
        if (page != 0) {
            coursesQb.offset(page * pageSize);
        }

        return coursesQb.list();
    }

    List<Long> loadClassCourseIds(long accountId) {

        List<Long> courses = new ArrayList<>();

        QueryBuilder<EcAccountClassMatch> ecAccountClassMatch = ecAccountClassMatchDao.queryBuilder();
        ecAccountClassMatch.where(EcAccountClassMatchDao.Properties.AccountId.eq(accountId));

        Query<EcAccountClassMatch> queryAccountClassMatch = ecAccountClassMatch.build();

        for (EcAccountClassMatch accountClassMatch : queryAccountClassMatch.list()) {

            // A course that appears in several of the account's classes is added once per class,
            // so the list can contain repeats.
            for (EcClassCourseMatch classCourseMatch : accountClassMatch.getEcClass().getClassCourseMatches()) {
                courses.add(classCourseMatch.getCourseId());
            }
        }

        return courses;
    }
    /**
     *  Check if account has courses that are NOT in th class
     *
     * @param accountId
     * @return
     */
    boolean hasCourses(long accountId) {

        QueryBuilder<EcAccountCourseMatch> accountCourseMatchQb = ecAccountCourseMatchDao.queryBuilder();
        accountCourseMatchQb.where(EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));

        // This string condition repeats the ACCOUNT_ID filter from the where() call above and adds
        // the class exclusion. IS NOT NULL keeps a class with no courses from emptying the NOT IN
        // list.
        accountCourseMatchQb.where(new WhereCondition.StringCondition(
                "ACCOUNT_ID=" + accountId + " " +
                "AND COURSE_ID NOT IN " +
                "(SELECT CCM.COURSE_ID " +
                "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
                "LEFT JOIN EC_CLASS_COURSE_MATCH CCM ON " +
                "ACM.CLASS_ID = CCM.CLASS_ID " +
                "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
                "AND CCM.COURSE_ID IS NOT NULL)"));

        CountQuery<EcAccountCourseMatch> query = accountCourseMatchQb.buildCount();

        // True as soon as one directly matched course lies outside all of the account's classes.
        return query.count() > 0;
    }

    boolean hasClassCourses(long accountId) {

        QueryBuilder<EcClassCourseMatch> qb = ecClassCourseMatchDao.queryBuilder();
        // This counts class–course rows for any class the account belongs to. True when at least
        // one of those classes has a course.
        qb.where(new WhereCondition.StringCondition(
        "CLASS_ID IN " +
        "(SELECT ACM.CLASS_ID " +
        "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
        "WHERE ACM.ACCOUNT_ID=" + accountId + ")"));

        return qb.count() > 0;
    }

    boolean hasClassDialogs(long accountId) {

        QueryBuilder<EcAccountClassMatch> accountCourseMatchQb = ecAccountClassMatchDao.queryBuilder();
        accountCourseMatchQb.where(EcAccountClassMatchDao.Properties.AccountId.eq(accountId));

        List<Long> classIds = new ArrayList<>();
        Query<EcAccountClassMatch> query = accountCourseMatchQb.build();
        for (EcAccountClassMatch match : query.list()) {
            classIds.add(match.getClassId());
        }

        QueryBuilder<EcClassDialogMatch> classDialogMatchQb = ecClassDialogMatchDao.queryBuilder();
        // Dialog matches are counted only for the class IDs collected above.
        classDialogMatchQb.where(EcClassDialogMatchDao.Properties.ClassId.in(classIds));
        final CountQuery<EcClassDialogMatch> queryCount = classDialogMatchQb.buildCount();
        return queryCount.count() > 0 ? true : false;
    }

    List<EcDialog> loadClassDialogsMetadataFromCache(long accountId, EcDialog.DifficultyLevel difficulty, int page, int pageSize) {
        QueryBuilder<EcDialog> dialogQb = ecDialogDao.queryBuilder();

        if (difficulty == EcDialog.DifficultyLevel.ALL) {

            // The LEFT JOIN yields a NULL DIALOG_ID for classes without dialogs, and IS NOT NULL
            // removes those rows from the subquery.
            dialogQb.where(new WhereCondition.StringCondition(
                    "DIALOG_ID IN " +
                    "(SELECT CDM.DIALOG_ID " +
                    "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
                    "LEFT JOIN EC_CLASS_DIALOG_MATCH CDM ON ACM.CLASS_ID=CDM.CLASS_ID " +
                    "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
                    "AND CDM.DIALOG_ID IS NOT NULL)"));
        } else {

            dialogQb.where(new WhereCondition.StringCondition(
                    "DIALOG_ID IN " +
                    "(SELECT CDM.DIALOG_ID " +
                    "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
                    "LEFT JOIN EC_CLASS_DIALOG_MATCH CDM ON ACM.CLASS_ID=CDM.CLASS_ID " +
                    "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
                    "AND CDM.DIALOG_ID IS NOT NULL) " +
                    "AND DIFFICULTY IN (" + difficulty.getRangeCSV() + ")"));

        }

        dialogQb.limit(pageSize);
        // The offset counts whole pages. For example, page 1 with pageSize 25 skips 25 rows.
        dialogQb.offset(page * pageSize);

        return dialogQb.list();
    }

    /**
     * Insert an {@link EcActivityChildMatch}.
     *
     * @param match
     */
    void insertActivityChildMatch(EcActivityChildMatch match) {
        ecActivityChilddMatchDao.insert(match);
    }

    /**
     * Load the {@link EcDialogActivityMatch}.
     *
     * @param activityId
     * @return The {@link EcDialogActivityMatch}.
     * @throws EcException
     */
    EcDialogActivityMatch loadDialogActivityMatchWithActivityId(long activityId) throws EcException {
        QueryBuilder<EcDialogActivityMatch> dialogActivityMatchQb = ecDialogActivityMatchDao.queryBuilder();
        dialogActivityMatchQb.where(EcDialogActivityMatchDao.Properties.ActivityId.eq(activityId));

        try {
            // Null when no match exists. More than one match for the activity becomes an
            // EcException.
            return dialogActivityMatchQb.build().unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expected EcDialogActivityMatch to be unique.");
        }
    }

    /**
     * Load the {@link EcDialogActivityMatch}.
     *
     * @param dialogId
     * @param activityId
     * @return The {@link EcDialogActivityMatch}.
     * @throws EcException
     */
    EcDialogActivityMatch loadDialogActivityMatch(long dialogId, long activityId) throws EcException {
        QueryBuilder<EcDialogActivityMatch> dialogActivityMatchQb = ecDialogActivityMatchDao.queryBuilder();
        dialogActivityMatchQb.where(
                EcDialogActivityMatchDao.Properties.ActivityId.eq(activityId),
                EcDialogActivityMatchDao.Properties.DialogId.eq(dialogId));

        try {
            // Null when the pair is absent. Duplicates for the same dialog and activity become an
            // EcException.
            return dialogActivityMatchQb.build().unique();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Expected EcDialogActivityMatch to be unique.");
        }
    }

    /**
     * Load the list of {@link EcCourseUnitActivityMatch}s with specific aActivityId
     *
     * @param activityId
     * @return
     */
    List<EcCourseUnitActivityMatch> loadCourseUnitActivityMatchesByActivityId(long activityId) {
        QueryBuilder<EcCourseUnitActivityMatch> qb = ecCourseUnitActivityMatchDao.queryBuilder();
        qb.where(EcCourseUnitActivityMatchDao.Properties.ActivityId.eq(activityId));

        CloseableListIterator<EcCourseUnitActivityMatch> courseUnitActivityMatchesIterator = qb.listIterator();

        List<EcCourseUnitActivityMatch> ecCourseUnitActivityMatches = new ArrayList<>();

        try {
            // Every row is copied into a list so the cursor can be closed before returning.
            while (courseUnitActivityMatchesIterator.hasNext()) {
                EcCourseUnitActivityMatch ecCourseUnitActivityMatch = courseUnitActivityMatchesIterator.next();
                ecCourseUnitActivityMatches.add(ecCourseUnitActivityMatch);
            }
        } finally {
            try {
                courseUnitActivityMatchesIterator.close();
            } catch (IOException e) {
                EcLogger.error(this, "Failed to close courseUnitActivityMatchesIterator.");
            }
        }

        return ecCourseUnitActivityMatches;
    }

    /**
     * Load the list of {@link EcCourseCourseUnitMatch}s with specific aCourseUnitId
     *
     * @param courseUnitId
     * @return
     */
    List<EcCourseCourseUnitMatch> loadCourseCourseUnitMatchesByCourseUnitId(long courseUnitId) {

        QueryBuilder<EcCourseCourseUnitMatch> qb = ecCourseCourseUnitMatchDao.queryBuilder();
        qb.where(EcCourseCourseUnitMatchDao.Properties.CourseUnitId.eq(courseUnitId));

        CloseableListIterator<EcCourseCourseUnitMatch> courseCourseUnitMatchesIterator = qb.listIterator();

        List<EcCourseCourseUnitMatch> ecCourseCourseUnitMatches = new ArrayList<>();

        try {
            // Every row is copied into a list so the cursor can be closed before returning.
            while (courseCourseUnitMatchesIterator.hasNext()) {
                EcCourseCourseUnitMatch ecCourseCourseUnitMatch = courseCourseUnitMatchesIterator.next();
                ecCourseCourseUnitMatches.add(ecCourseCourseUnitMatch);
            }
        } finally {
            try {
                courseCourseUnitMatchesIterator.close();
            } catch (IOException e) {
                EcLogger.error(this, "Failed to close courseCourseUnitMatchesIterator.");
            }
        }

        return ecCourseCourseUnitMatches;
    }

    /**
     * Loads the {@link EcCourse}s with the given IDs, filtered by the difficulty collection.
     *
     * @param courseIds
     * @param difficulty
     * @return
     */
    List<EcCourse> loadCoursesMetadata(List<Long> courseIds, EcDialog.DifficultyLevel difficulty) {
        QueryBuilder<EcCourse> courseQb = ecCourseDao.queryBuilder();

        courseQb.where(
                EcCourseDao.Properties.CourseId.in(courseIds),
                EcCourseDao.Properties.Difficulty.in(difficulty.toCollection()));

        return courseQb.list();
    }

    Long getNextAccountCourseWithoutMetadata(long accountId) throws EcException  {
        // -1 marks "not found" and becomes null on return.
        long courseId = -1;
        // Get all the account courses without ec courses.
        QueryBuilder<EcAccountCourseMatch> courseMatchQb = ecAccountCourseMatchDao.queryBuilder();
        courseMatchQb.where(EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));

        CloseableListIterator<EcAccountCourseMatch> iterator = null;
        try {
            iterator = courseMatchQb.build().listIterator();
            while (iterator.hasNext()) {
                EcAccountCourseMatch courseMatch = iterator.next();
                // A null course relation means the course's metadata is not stored. The first such
                // match in row order is returned.
                if (courseMatch.getEcCourse() == null) {
                    courseId = courseMatch.getCourseId();
                    break;
                }
            }
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        // The method returns null rather than -1 when every course of the account has metadata.
        return courseId == -1 ? null : courseId;
    }

    /**
     * Get a class course that does not have course metadata
     *
     * @param accountId
     * @return
     * @throws EcException
     */
    Long getNextAccountClassCourseWithoutMetadata(long accountId) throws EcException  {

        long courseId = -1;

        // Get all the account courses without ec courses.
        QueryBuilder<EcAccountClassMatch> classMatchQb = ecAccountClassMatchDao.queryBuilder();
        classMatchQb.where(EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));

        CloseableListIterator<EcAccountClassMatch> iterator = null;
        try {
            iterator = classMatchQb.build().listIterator();
            // The outer loop stops after the first class that has a course without metadata.
            // Inside that class every match is still checked, so the last such course in it is the
            // one returned.
            while (iterator.hasNext() && courseId == -1) {
                EcAccountClassMatch classMatch = iterator.next();
                for (EcClassCourseMatch courseMatch : classMatch.getEcClass().getClassCourseMatches()) {
                    if (courseMatch.getEcCourse() == null) {
                        courseId = courseMatch.getCourseId();
                    }
                }
            }
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        return courseId == -1 ? null : courseId;
    }


    /**
     * Get a class dialog that does not have dialog metadata
     * @param accountId
     * @return
     * @throws EcException
     */
    Long getNextAccountClassDialogWithoutMetadata(long accountId) throws EcException  {

        long dialogId = -1;

        // Get all the account dialogs without ec dialogs.
        QueryBuilder<EcAccountClassMatch> classMatchQb = ecAccountClassMatchDao.queryBuilder();
        classMatchQb.where(EcAccountCourseMatchDao.Properties.AccountId.eq(accountId));

        CloseableListIterator<EcAccountClassMatch> iterator = null;
        try {
            iterator = classMatchQb.build().listIterator();
            // The outer loop stops after the first class that yields a dialog without metadata.
            // Inside that class, the last such dialog in its match list is returned.
            while (iterator.hasNext() && dialogId == -1) { // Keep looking until we find a dialog or no more class
                EcAccountClassMatch classMatch = iterator.next();
                for (EcClassDialogMatch dialogMatch : classMatch.getEcClass().getClassDialogMatches()) {
                    if (dialogMatch.getEcDialog() == null) {  // Found an Account Class dialog metadata not stored
                        dialogId = dialogMatch.getDialogId();
                    }
                }
            }
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        return dialogId == -1 ? null : dialogId;
    }


    /**
     * Load course ids that have no course metadata stored
     *
     * @param accountId
     * @return A list of course ids
     * @throws EcException
     */
    List<Long> loadAccountCourseIdsWithoutMetadata(long accountId) throws EcException {

        // Find ecCourseIds for ecAccountCourseMatches with no matching ecCourse.
        QueryBuilder<EcAccountCourseMatch> accountCourseMatchQb = ecAccountCourseMatchDao.queryBuilder();
        // The first part collects the account's directly matched courses that have no EC_COURSE
        // row.
        accountCourseMatchQb.where(new WhereCondition.StringCondition(
                "ACCOUNT_ID=" + Long.toString(accountId) + " " +
                "AND COURSE_ID NOT IN " +
                "(SELECT COURSE_ID " +
                "FROM EC_COURSE)"));

        List<Long> courseIds = new ArrayList<>();
        CloseableListIterator<EcAccountCourseMatch> courseMatchIterator = accountCourseMatchQb.listIterator();
        try {
            while (courseMatchIterator.hasNext()) {
                EcAccountCourseMatch match = courseMatchIterator.next();
                courseIds.add(match.getCourseId());
            }
        } finally {
            try {
                courseMatchIterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        QueryBuilder<EcClassCourseMatch> classCourseMatchQb = ecClassCourseMatchDao.queryBuilder();
        // The second part adds class courses without metadata, skipping those already matched
        // directly to the account so the first part's IDs are not added again. Within this part, a
        // course shared by several classes can appear more than once.
        classCourseMatchQb.where(new WhereCondition.StringCondition(
                "COURSE_ID NOT IN " +
                "(SELECT COURSE_ID " +
                "FROM EC_COURSE) " +
                "AND COURSE_ID NOT IN " +
                "(SELECT COURSE_ID " +
                "FROM EC_ACCOUNT_COURSE_MATCH " +
                "WHERE ACCOUNT_ID=" + accountId + ")"));
        CloseableListIterator<EcClassCourseMatch> classCourseMatchIterator = classCourseMatchQb.listIterator();
        try {
            while (classCourseMatchIterator.hasNext()) {
                EcClassCourseMatch match = classCourseMatchIterator.next();
                courseIds.add(match.getCourseId());
            }
        } finally {
            try {
                classCourseMatchIterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        return courseIds;
    }

    /**
     *
     * Find ecDialogIds for ecDialogMatches with no matching ecDialog.
     *
     * @param accountId
     * @return A list of dialog ids.
     * @throws EcException
     */
    List<Long> loadAccountDialogIdsWithoutMetadata(long accountId) throws EcException {

        QueryBuilder<EcClassDialogMatch> accountCourseMatchQb = ecClassDialogMatchDao.queryBuilder();
        // Class dialogs of the account's classes whose dialog has no EC_DIALOG row yet. A dialog
        // shared by several classes appears once per class.
        accountCourseMatchQb.where(new WhereCondition.StringCondition(
                "DIALOG_ID NOT IN " +
                "(SELECT DIALOG_ID " +
                "FROM EC_DIALOG) " +
                "AND CLASS_ID IN " +
                "(SELECT CLASS_ID FROM " +
                "EC_ACCOUNT_CLASS_MATCH " +
                "WHERE ACCOUNT_ID=" + accountId + ")"));

        List<Long> dialogIds = new ArrayList<>();
        CloseableListIterator<EcClassDialogMatch> iterator = accountCourseMatchQb.listIterator();
        try {
            while (iterator.hasNext()) {
                EcClassDialogMatch match = iterator.next();
                dialogIds.add(match.getDialogId());
            }
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        return dialogIds;
    }

    /**
     * Search for list of ec_course_id that has already been loaded with metadata
     *
     * @param accountId
     * @return
     * @throws EcException
     */
    List<Long> loadAccountCourseIdsWithMetadata(long accountId) throws EcException {

        QueryBuilder<EcAccountCourseMatch> accountCourseMatchQb = ecAccountCourseMatchDao.queryBuilder();
        // The first part collects the account's direct course matches that already have an
        // EC_COURSE row.
        accountCourseMatchQb.where(new WhereCondition.StringCondition(
                "ACCOUNT_ID=" + Long.toString(accountId) + " " +
                "AND COURSE_ID IN " +
                "(SELECT COURSE_ID FROM EC_COURSE) "));

        List<Long> courseIds = new ArrayList<>();
        CloseableListIterator<EcAccountCourseMatch> iterator = accountCourseMatchQb.listIterator();
        try {
            while (iterator.hasNext()) {
                EcAccountCourseMatch match = iterator.next();
                courseIds.add(match.getCourseId());
            }
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        QueryBuilder<EcClassCourseMatch> classCourseMatchQb = ecClassCourseMatchDao.queryBuilder();
        // The second part adds class courses with metadata that are not direct matches of the
        // account, so no ID appears in both parts.
        classCourseMatchQb.where(new WhereCondition.StringCondition(
                "COURSE_ID IN " +
                "(SELECT COURSE_ID FROM EC_COURSE) " +
                "AND COURSE_ID NOT IN (SELECT COURSE_ID FROM EC_ACCOUNT_COURSE_MATCH WHERE ACCOUNT_ID=" + accountId + ")"));
        CloseableListIterator<EcClassCourseMatch> classCourseMatchIterator = classCourseMatchQb.listIterator();
        try {
            while (classCourseMatchIterator.hasNext()) {
                EcClassCourseMatch match = classCourseMatchIterator.next();
                courseIds.add(match.getCourseId());
            }
        } finally {
            try {
                classCourseMatchIterator.close();
            } catch (IOException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to close greenDAO iterator.", e);
            }
        }

        return courseIds;
    }

    /**
     * Search for {@link EcCourseLineFeaturedWordMatch}
     * @param courseId
     * @param dialogId
     * @param dialogLineId
     * @param wordHeadId
     * @param wordRootId
     * @return {@link EcCourseLineFeaturedWordMatch}
     */
    EcCourseLineFeaturedWordMatch loadCourseLineFeaturedWordMatch(long courseId, long dialogId, long dialogLineId, long wordHeadId,
                                                                  long wordRootId) {
        final QueryBuilder<EcCourseLineFeaturedWordMatch> courseLineFeaturedWordMatchQb = ecCourseLineFeaturedWordMatchDao.queryBuilder();
        //@formatter:off
        courseLineFeaturedWordMatchQb.where(
                EcCourseLineFeaturedWordMatchDao.Properties.CourseId.eq(courseId),
                EcCourseLineFeaturedWordMatchDao.Properties.DialogId.eq(dialogId),
                EcCourseLineFeaturedWordMatchDao.Properties.LineId.eq(dialogLineId),
                EcCourseLineFeaturedWordMatchDao.Properties.WordHeadId.eq(wordHeadId),
                EcCourseLineFeaturedWordMatchDao.Properties.WordRootId.eq(wordRootId));
        //@formatter:on
        return courseLineFeaturedWordMatchQb.unique();
    }

    /**
     * Insert an {@link EcCourseLineFeaturedWordMatch}
     * @param match
     */
    void insertCourseLineFeaturedWordMatch(EcCourseLineFeaturedWordMatch match) {
        ecCourseLineFeaturedWordMatchDao.insert(match);
    }

    /**
     * Update an {@link EcCourseLineFeaturedWordMatch}
     * @param match
     */
    void updateCourseLineFeaturedWordMatch(EcCourseLineFeaturedWordMatch match) {
        ecCourseLineFeaturedWordMatchDao.update(match);
    }

    /**
     * Delete all {@link EcCourseLineFeaturedWordMatch}es that do no tmatch the word head ids listed.
     * @param keepWordHeadIds
     * @param dialogId
     * @param courseId
     */
    void deleteCourseLineFeaturedWorMatchesNotIn(List<Long> keepWordHeadIds, long dialogId, long courseId) {
        final QueryBuilder<EcCourseLineFeaturedWordMatch> courseLineFeaturedWordBuilderQb = ecCourseLineFeaturedWordMatchDao
                .queryBuilder();
        //@formatter:off
        courseLineFeaturedWordBuilderQb.where(
                EcCourseLineFeaturedWordMatchDao.Properties.WordHeadId.notIn(keepWordHeadIds),
                EcCourseLineFeaturedWordMatchDao.Properties.DialogId.eq(dialogId),
                EcCourseLineFeaturedWordMatchDao.Properties.CourseId.eq(courseId));
        //@formatter:on
        courseLineFeaturedWordBuilderQb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Load a list of {@link EcCourseLineFeaturedWordMatch} with given dialog id, line id, word head id, and root head
     * id.
     * 
     * @param dialogId
     * @param lineId
     * @param wordHeadId
     * @param wordRootId
     * @return The list of {@link EcCourseLineFeaturedWordMatch}es.
     * @throws EcException
     */
    List<EcCourseLineFeaturedWordMatch> loadCourseLineFeaturedWordMatches( long dialogId, long lineId,
            long wordHeadId, long wordRootId) throws EcException {
        final QueryBuilder<EcCourseLineFeaturedWordMatch> courseLineFeaturedWordBuilderQb = ecCourseLineFeaturedWordMatchDao
                .queryBuilder();
        //@formatter:off
        courseLineFeaturedWordBuilderQb.where(
                EcCourseLineFeaturedWordMatchDao.Properties.DialogId.eq(dialogId),
                EcCourseLineFeaturedWordMatchDao.Properties.LineId.eq(lineId),
                EcCourseLineFeaturedWordMatchDao.Properties.WordHeadId.eq(wordHeadId),
                EcCourseLineFeaturedWordMatchDao.Properties.WordRootId.eq(wordRootId));
        //@formatter:on
        List<EcCourseLineFeaturedWordMatch> matches;
        try {
            matches = courseLineFeaturedWordBuilderQb.list();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT,
                    "An error occured while trying to query EcCourseLineFeaturedWordMatch.", e);
        }

        if (matches == null) {
            // This guard makes sure callers always get a list, never null, even when nothing
            // matches.
            matches = Collections.emptyList();
        }

        return matches;
    }

    /**
     * Load a list of {@link EcClassDialogMatch} that exist in a class but do not exist on server.
     * @param serverDialogMatches
     * @param dbClassId
     * @return List of {@link EcClassDialogMatch}.
     */
    List<EcClassDialogMatch> loadClassDialogMatchesNotIn(List<EcClassDialogMatch> serverDialogMatches,
            long dbClassId) {
        List<Long> dbDialogIds = new ArrayList<>();
        for (EcClassDialogMatch existingClassDialogMatch : serverDialogMatches) {
            dbDialogIds.add(existingClassDialogMatch.getDialogId());
        }

        final QueryBuilder<EcClassDialogMatch> dialogMatchQb = ecClassDialogMatchDao.queryBuilder();
        // The result holds stored dialog matches of this class whose dialog ID is absent from the
        // given list.
        dialogMatchQb.where(
                EcClassDialogMatchDao.Properties.DialogId.notIn(dbDialogIds),
                EcClassDialogMatchDao.Properties.ClassId.eq(dbClassId));

        List<EcClassDialogMatch> matches = dialogMatchQb.list();
        if (matches == null) {
            matches = Collections.emptyList();
        }

        return matches;
    }

    /**
     * Load a list of {@link EcClassCourseMatch} that exist in a class but do not exist on server.
     * @param serverDialogMatches
     * @param dbClassId
     * @return List of {@link EcClassCourseMatch}.
     */
    List<EcClassCourseMatch> loadClassCourseMatchesNotIn(List<EcClassCourseMatch> serverDialogMatches,
            long dbClassId) {
        List<Long> dbCourseIds = new ArrayList<>();
        for (EcClassCourseMatch existingClassCourseMatch : serverDialogMatches) {
            dbCourseIds.add(existingClassCourseMatch.getCourseId());
        }

        final QueryBuilder<EcClassCourseMatch> courseMatchQb = ecClassCourseMatchDao.queryBuilder();
        // The result holds stored course matches of this class whose course ID is absent from the
        // given list.
        courseMatchQb.where(
                EcClassCourseMatchDao.Properties.CourseId.notIn(dbCourseIds),
                EcClassCourseMatchDao.Properties.ClassId.eq(dbClassId));

        List<EcClassCourseMatch> matches = courseMatchQb.list();
        if (matches == null) {
            matches = Collections.emptyList();
        }

        return matches;
    }

    /**
     * Delete a list of {@link EcClassCourseMatch}.
     * @param ecClassCourseMatchesForDelete
     */
    void deleteClassCourseMatchesInTx(final List<EcClassCourseMatch> ecClassCourseMatchesForDelete) {
        // All deletions happen in one transaction.
        ecClassCourseMatchDao.deleteInTx(ecClassCourseMatchesForDelete);
    }

    /**
     * Delete a list of {@link EcClassDialogMatch}.
     * @param ecClassDialogMatchesForDelete
     */
    void deleteClassDialogMatchesInTx(final List<EcClassDialogMatch> ecClassDialogMatchesForDelete) {
        ecClassDialogMatchDao.deleteInTx(ecClassDialogMatchesForDelete);
    }

    /**
     * Loads and deletes a {@link EcDialogSearch} and its associated {@link EcDialogSearchDialogMatch}es.
     *
     * @param dialogSearchKey The key of the dialog search to delete.
     * @throws EcException
     */
    void deleteSearchKey(String dialogSearchKey) throws EcException {
        EcDialogSearch search = loadDialogSearchByKey(dialogSearchKey);
        if (search != null) {

            // Delete all matches for dialog search.
            for (EcDialogSearchDialogMatch match : search.getDialogSearchDialogMatches()) {
                // Each match is deleted before the search itself, so no match row is left pointing
                // to a deleted search if a later step fails.
                match.delete();
            }

            // Delete dialog search iteself.
            search.delete();
        }
    }

    // ========================================
    // User Preferences Methods
    // ========================================

    /**
     * Get the value associated with the specified key for the specified account.
     * @param accountId The account id.
     * @param key The preference key.
     * @param def The default value returned if no value is found matching the search criteria.
     * @return The string value associated with the key or def if no such value exists.
     */
    String getPreference(long accountId, String key, String def) {
        QueryBuilder<EcPreference> queryBuilder = ecPreferenceDao.queryBuilder();
        queryBuilder.where(
                EcPreferenceDao.Properties.AccountId.eq(accountId),
                EcPreferenceDao.Properties.Key.eq(key));

        try {
            // uniqueOrThrow throws both when no row matches and when several do, so def is
            // returned in either case.
            EcPreference pref = queryBuilder.uniqueOrThrow();
            return pref.getValue();
        } catch (DaoException e) {
            return def;
        }
    }

    /**
     * Save the preference key/value pair associated with the specified account.
     * @param accountId The account id.
     * @param key The preference key.
     * @param value The value to save to the database.
     * @throws EcException
     */
    void setPreference(long accountId, String key, String value) throws EcException {
        try {
            final EcPreference pref = new EcPreference();
            pref.setAccountId(accountId);
            pref.setKey(key);
            pref.setValue(value);
            // insertOrReplace replaces only a row with the same primary key. Account ID and key
            // alone do not decide which row is overwritten.
            ecPreferenceDao.insertOrReplace(pref);
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to save value for key: " + key, e);
        }
    }

    /**
     * Delete all the user preferences associated with the specified account.
     * @param accountId
     */
    void clearPreference(long accountId) {
        QueryBuilder<EcPreference> queryBuilder = ecPreferenceDao.queryBuilder();
        queryBuilder.where(EcPreferenceDao.Properties.AccountId.eq(accountId));

        // All of the account's preference rows are removed in SQL. Cached objects stay in the
        // session.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Delete the record with the specified account id and key.
     * @param accountId
     * @param key The entry key to remove.
     */
    void removePreference(long accountId, String key) {
        QueryBuilder<EcPreference> queryBuilder = ecPreferenceDao.queryBuilder();
        queryBuilder.where(
                EcPreferenceDao.Properties.AccountId.eq(accountId),
                EcPreferenceDao.Properties.Key.eq(key));

        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Check if the account has an entry associated with the given key.
     * @param accountId
     * @param key The entry key.
     * @return True if an entry exists for this account and key, false otherwise.
     */
    boolean contains(long accountId, String key) {
        QueryBuilder<EcPreference> queryBuilder = ecPreferenceDao.queryBuilder();
        queryBuilder.where(
                EcPreferenceDao.Properties.AccountId.eq(accountId),
                EcPreferenceDao.Properties.Key.eq(key));

        try {
            // As in getPreference, duplicates count as missing: this returns false when more than
            // one row matches.
            EcPreference pref = queryBuilder.uniqueOrThrow();
            return true;
        } catch (DaoException e) {
            return false;
        }
    }

    /**
     * Check whether the given course is in one of the current user's classes.
     *
     * @param accountId
     * @return True if the course is in a class of the account, false otherwise.
     */
    boolean isCourseInClass(long accountId, long courseId) {
        QueryBuilder<EcClassCourseMatch> coursesQb = ecClassCourseMatchDao.queryBuilder();
        // The outer COURSE_ID test is joined with the subquery's IS NOT NULL, so a class without
        // courses never produces a match.
        coursesQb.where(new WhereCondition.StringCondition(
        "COURSE_ID=" + courseId + " " +
        "AND COURSE_ID IN " +
        "(SELECT CCM.COURSE_ID " +
        "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
        "LEFT JOIN EC_CLASS_COURSE_MATCH CCM ON ACM.CLASS_ID=CCM.CLASS_ID " +
        "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
        "AND CCM.COURSE_ID IS NOT NULL)"));

        return coursesQb.count() > 0;
    }

    /**
     * Delete the account class matches of the specified account whose class is not contained in provided class list.
     * @throws EcException
     */
    public void removeClassesNotIn(List<Long> classIds, long accountId) throws EcException {

        QueryBuilder<EcAccountClassMatch> qb = ecAccountClassMatchDao.queryBuilder();
        qb.where(EcAccountClassMatchDao.Properties.ClassId.notIn(classIds),
        EcAccountClassMatchDao.Properties.AccountId.eq(accountId));

        try {
            // This removes the account's class matches whose class ID is absent from classIds.
            // Matches of other accounts are untouched.
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to remove classes deleted from the user.", e);
        }
    }

    /**
     * Delete all account class matches associated with the specified account.
     * @throws EcException
     */
    public void removeClasses(long accountId) throws EcException {

        QueryBuilder<EcAccountClassMatch> qb = ecAccountClassMatchDao.queryBuilder();
        qb.where(EcAccountClassMatchDao.Properties.AccountId.eq(accountId));

        try {
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to remove class from current user.", e);
        }
    }

    /**
     * Retrieve the IDs of all classes associated with the specified account and course.
     * @param accountId
     * @return The IDs of the classes that contain the certain course.
     * @throws EcException
     */
    public List<Long> getCourseClassIds(long accountId, long courseId) throws EcException {

        List<Long> classIds = new ArrayList<>();
        QueryBuilder<EcAccountClassMatch> qb = ecAccountClassMatchDao.queryBuilder();
        // This selects the account's class matches whose class contains the course. Each matching
        // row adds its class ID.
        qb.where(new WhereCondition.StringCondition(
                "CLASS_ID IN " +
                "(SELECT CCM.CLASS_ID " +
                "FROM EC_CLASS_COURSE_MATCH CCM " +
                "WHERE CCM.COURSE_ID=" + courseId + ") " +
                "AND ACCOUNT_ID=" + accountId));
        try {
            CloseableListIterator<EcAccountClassMatch> iterator = qb.listIterator();
            while (iterator.hasNext()) {
                EcAccountClassMatch match = iterator.next();
                classIds.add(match.getClassId());
            }
            iterator.close();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to query class ids for a given course.", e);
        } catch (IOException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to close iterator for class ids query for a given course.", e);
        }

        return classIds;
    }

    /**
     * Retrieve the IDs of all classes associated with the specified account and dialog.
     * @param accountId
     * @return The IDs of the classes that contain the certain dialog.
     * @throws EcException
     */
    public List<Long> getDialogClassIds(long accountId, long dialogId) throws EcException {

        List<Long> classIds = new ArrayList<>();
        QueryBuilder<EcAccountClassMatch> qb = ecAccountClassMatchDao.queryBuilder();
        // This selects the account's class matches whose class contains the dialog.
        qb.where(new WhereCondition.StringCondition(
                "CLASS_ID IN " +
                "(SELECT CCM.CLASS_ID " +
                "FROM EC_CLASS_DIALOG_MATCH CCM " +
                "WHERE CCM.DIALOG_ID=" + dialogId + ") " +
                "AND ACCOUNT_ID=" + accountId));
        try {
            CloseableListIterator<EcAccountClassMatch> iterator = qb.listIterator();
            while (iterator.hasNext()) {
                EcAccountClassMatch match = iterator.next();
                classIds.add(match.getClassId());
            }
            iterator.close();
        } catch (DaoException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to query class ids for a given dialog.", e);
        } catch (IOException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to close iterator for class ids query for a given dialog.", e);
        }

        return classIds;
    }

    /**
     * Insert an {@link EcAccountContactInformation}.
     *
     * @param entity
     */
    public void insertAccountContactInformation(EcAccountContactInformation entity) {
        ecAccountContactInformationDao.insert(entity);
    }

    /**
     * Update an {@link EcAccountContactInformation}.
     *
     * @param entity
     */
    public void updateAccountContactInformation(EcAccountContactInformation entity) {
        ecAccountContactInformationDao.update(entity);
    }

    /**
     * Delete an {@link EcAccountCourseMatch} if not in list.
     * @param courseIdsNotForDelete
     */
    void deleteAccountCourseMatchNotIn(List<Long> courseIdsNotForDelete) {
        QueryBuilder<EcAccountCourseMatch> qb = ecAccountCourseMatchDao.queryBuilder();
        // Only the course ID is checked, so matches of every account whose course is absent from
        // the list are deleted.
        qb.where(EcAccountCourseMatchDao.Properties.CourseId.notIn(courseIdsNotForDelete));

        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    List<Long> loadClassCourseIds(long accountId, EcDialog.DifficultyLevel difficulty, int skip, int take) {
        QueryBuilder<EcCourse> qb = ecCourseDao.queryBuilder();

        String strWhere = "COURSE_ID IN (SELECT CCM.COURSE_ID " +
                              "FROM EC_ACCOUNT_CLASS_MATCH ACM " +
                              "LEFT JOIN EC_CLASS_COURSE_MATCH CCM ON ACM.CLASS_ID=CCM.CLASS_ID " +
                              "WHERE ACM.ACCOUNT_ID=" + accountId + " " +
                                  "AND CCM.COURSE_ID IS NOT NULL)";
        // The DIFFICULTY filter is appended only when a specific level is given. ALL leaves the
        // class filter alone.
        if (difficulty != EcDialog.DifficultyLevel.ALL) {
            strWhere += " AND DIFFICULTY IN (" + difficulty.getRangeCSV() + ")";
        }
        qb.where(new WhereCondition.StringCondition(strWhere));
        qb.limit(take);
        qb.offset(skip);

        // Iterate lazily to collect only the IDs instead of loading whole course entities at once.
        List<Long> courseIds = new ArrayList<>();
        // Only the page selected by skip and take is read.
        CloseableListIterator<EcCourse> courses = qb.listIterator();
        try {
            while (courses.hasNext()) {
                EcCourse course = courses.next();
                courseIds.add(course.getCourseId());
            }
        } finally {
            try {
                courses.close();
            } catch (IOException e) {
                EcLogger.error(this, "Failed to close courses iterator.");
            }
        }

        return courseIds;
    }

    /**
     * @param courseIds
     */
    List<EcCourse> loadCourses(List<Long> courseIds) {
        QueryBuilder<EcCourse> qb = ecCourseDao.queryBuilder();
        // Only courses whose metadata rows are stored come back, so the result can be shorter than
        // courseIds.
        qb.where(EcCourseDao.Properties.CourseId.in(courseIds));
        return qb.list();
    }
}
