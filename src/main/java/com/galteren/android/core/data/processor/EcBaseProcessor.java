/*
 * Gives every processor the same context, manager, databases and services, builds the query
 * parameters sent with login and open-endpoint requests, and offers helpers for tokens, password
 * encryption, progress rounding and reloading dialogs or courses cached in another language. The
 * constructor takes each collaborator from the manager when one is given and from the getInstance
 * singletons otherwise, so subclasses read the same protected fields either way. The inner
 * ContentPersistTx and ProgressPersistTx classes pair create methods, which fill an entity from
 * JSON or a recognizer result and reuse a cached row when a lookup finds one, with persist or
 * insert methods that pass it to ecContentDb or ecProgressDb. Being inner classes, they read the
 * enclosing processor's fields, so a subclass's call method can build and write rows with no extra
 * wiring.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountClassMatch;
import com.galteren.android.core.data.db.content.EcAccountCourseMatch;
import com.galteren.android.core.data.db.content.EcAccountPartnerMatch;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcClass;
import com.galteren.android.core.data.db.content.EcClassCourseMatch;
import com.galteren.android.core.data.db.content.EcClassDialogMatch;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcDialogSearch;
import com.galteren.android.core.data.db.content.EcDialogSearchDialogMatch;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.content.EcPartner;
import com.galteren.android.core.data.db.content.EcRoleType;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.payment.PaymentReceipt;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.CipherUtil;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcConstants.QueryParamKey;
import com.galteren.android.core.util.EcLogger;
import com.galteren.android.core.util.Installation;
import com.galteren.android.core.util.JsonUtil;
import com.galteren.android.core.util.LibUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Base of the processors: holds the context, the manager that created it and the shared
 * databases and services, and the request parameters and transactions they share.
 */
public abstract class EcBaseProcessor {

    /**
     * Used for every Config lookup, the installation id, package and APK info, encryption and
     * device checks, so it must be set before any helper runs.
     */
    protected Context context;
    /**
     * May be null; it is handed on unchanged to the EcLoadDialogProcessor and EcCourseProcessor
     * built for reloads, so they resolve the same collaborators as this processor.
     */
    protected EcBaseManager ecBaseManager;
    protected EcContentDb ecContentDb;
    protected EcProgressDb ecProgressDb;
    protected EcBridgeService ecBridgeService;
    protected EcReportCardService ecReportCardService;
    protected EcPostOfficeService ecPostOfficeService;

    /**
     * The fields are filled only here; nothing in this class reassigns them later.
     */
    protected EcBaseProcessor(Context context, EcBaseManager ecBaseManager) {
        this.context = context;
        this.ecBaseManager = ecBaseManager;
        // With a manager, every collaborator comes from it, so a manager can supply its own
        // databases and services instead of the shared ones.
        if (ecBaseManager != null) {
            ecContentDb = ecBaseManager.getContentDb();
            ecProgressDb = ecBaseManager.getProgressDb();
            ecBridgeService = ecBaseManager.getBridgeService();
            ecReportCardService = ecBaseManager.getReportCardService();
            ecPostOfficeService = ecBaseManager.getPostOfficeService();
        } else {
            // Without a manager, the shared singleton of each database and service is used.
            ecContentDb = EcContentDb.getInstance();
            ecProgressDb = EcProgressDb.getInstance();
            ecBridgeService = EcBridgeService.getInstance();
            ecReportCardService = EcReportCardService.getInstance();
            ecPostOfficeService = EcPostOfficeService.getInstance();
        }
    }

    /**
     * The OAuth access token stored with a login, or null without a login.
     */
    protected Token getToken(EcLogin ecLogin) {
        // Callers get null rather than an empty token, so each must handle the no-login case
        // itself.
        if (ecLogin == null) {
            return null;
        }
        // The pair is the access token and secret that createLogin stored on the login row.
        return new Token(ecLogin.getAccessToken(), ecLogin.getAccessSecret());
    }

    /**
     * Token of the active login (the anonymous one when login is disabled).
     */
    protected Token getActiveToken() {
        // When the chosen load finds no row, getToken gets null and so does the caller.
        EcLogin ecLogin = Config.getDisableLogin(context) ? ecContentDb.loadLoginTypeAnonymous() : ecContentDb.loadActiveLogin();
        return getToken(ecLogin);
    }

    /**
     * Marks the start of a new analytics session for the login just made.
     */
    protected void startNewGaSession(EcLogin ecLogin) {
        // Nothing is sent without a login, so no event can carry a missing type or account.
        if (ecLogin == null) {
            return;
        }
        // Only runtime exceptions are caught and logged; the login that called this goes on either
        // way.
        try {
            // The label is the numeric login type as text and the value is the account id, or 0
            // when the login has no account id (as for an anonymous login).
            EcGaManager.getInstance().sendGaEvent("Login", "Session", "Start",
                    String.valueOf(ecLogin.getType()), ecLogin.getAccountId() != null ? ecLogin.getAccountId() : 0L);
        } catch (RuntimeException e) {
            // Analytics never stops a login.
            EcLogger.warn(getClass(), "Unable to start a new analytics session.", e);
        }
    }

    /**
     * Adds what every login request carries: the visitor id (unless an identity id is already
     * set), partner, site language, application name and build date, region and the mobile flag.
     */
    protected Map<QueryParamKey, String> addRequiredLoginParameters(Map<QueryParamKey, String> parameters) {
        // A null map is replaced by a new one; any other map is changed in place and also
        // returned, so the caller's map gains these keys.
        if (parameters == null) {
            parameters = new HashMap<QueryParamKey, String>();
        }
        // A missing or null identity id is dropped and the installation's visitor id is sent in
        // its place; a non-null identity id is kept and no visitor id is added here.
        if (!parameters.containsKey(QueryParamKey.IDENTITY_ID) || parameters.get(QueryParamKey.IDENTITY_ID) == null) {
            parameters.remove(QueryParamKey.IDENTITY_ID);
            parameters.put(QueryParamKey.VISITOR_ID, Installation.id(context));
        }
        // Partner and site language overwrite any value the caller put, unlike
        // addOpenEndpointRequiredParameters, which keeps a chosen site language.
        parameters.put(QueryParamKey.PARTNER_ID, String.valueOf(Config.getPartnerID(context)));
        parameters.put(QueryParamKey.SITE_LANGUAGE, Config.getSiteLanguage(context));
        // The label gets a platform suffix; a label X is sent as "X-Android".
        parameters.put(QueryParamKey.APPLICATION_NAME, getApplicationName() + "-Android");
        // The build date is optional: when the APK cannot be read the key is simply left out
        // rather than sent empty.
        String buildDate = getApplicationBuildDate();
        if (buildDate != null) {
            parameters.put(QueryParamKey.APPLICATION_BUILD_DATE, buildDate);
        }
        // String.valueOf turns the booleans into "true" or "false".
        parameters.put(QueryParamKey.CHINA, String.valueOf(Config.isRegionCDNChina(context)));
        parameters.put(QueryParamKey.MOBILE, String.valueOf(true));
        return parameters;
    }

    /**
     * Adds what the open (unsigned) endpoints need to answer for this partner and region; a site
     * language already chosen by the caller is kept.
     */
    protected Map<QueryParamKey, String> addOpenEndpointRequiredParameters(Map<QueryParamKey, String> parameters) {
        // As in the login variant, a null map is replaced and any other map is changed in place.
        if (parameters == null) {
            parameters = new HashMap<QueryParamKey, String>();
        }
        // Partner, region and mobile flag are always overwritten, while site language is only
        // filled in.
        parameters.put(QueryParamKey.PARTNER_ID, String.valueOf(Config.getPartnerID(context)));
        // A caller asking for another language puts SITE_LANGUAGE first; only an absent or null
        // value falls back to the configured one.
        if (parameters.get(QueryParamKey.SITE_LANGUAGE) == null) {
            parameters.put(QueryParamKey.SITE_LANGUAGE, Config.getSiteLanguage(context));
        }
        parameters.put(QueryParamKey.CHINA, String.valueOf(Config.isRegionCDNChina(context)));
        parameters.put(QueryParamKey.MOBILE, String.valueOf(true));
        return parameters;
    }

    /**
     * Falls back to the package name when the package manager gives no label.
     */
    private String getApplicationName() {
        ApplicationInfo appInfo = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(appInfo);
        return label != null ? label.toString() : context.getPackageName();
    }

    /**
     * The time classes.dex was built, as the old login sent it; null when it cannot be read.
     */
    private String getApplicationBuildDate() {
        // Held outside the try so the finally block can close it on every path.
        ZipFile zf = null;
        try {
            // sourceDir is the path of the installed APK, opened here as a zip archive.
            zf = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            // An APK without this entry gives no build date rather than a wrong one.
            if (ze == null) {
                return null;
            }
            // ZipEntry.getTime gives the entry's stored modification time in milliseconds, which
            // is formatted with the same pattern createAccount parses.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date(ze.getTime()));
        } catch (Exception e) {
            return null;
        } finally {
            // Closing here also covers the early return when the entry is missing.
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * The stored form of a password; EcAccountManager.relogin decrypts it with CipherUtil.
     */
    protected String encryptPassword(String password) throws EcException {
        // A null password stays null, so an account without a password stores no ciphertext.
        if (password == null) {
            return null;
        }
        try {
            // The context is passed to CipherUtil, which derives its result from it as well as
            // from the password.
            return CipherUtil.encrypt(context, password);
        } catch (GeneralSecurityException e) {
            // Callers see only EcException; the security error is kept as its cause.
            throw new EcException(EcException.Code.ASSERT, "Unable to encrypt the password.", e);
        }
    }

    /**
     * Progress rounded to two decimals (half up), e.g. 0.456 gives 0.46.
     */
    protected double roundOffProgress(double progress) {
        // NaN and infinities are returned unchanged because BigDecimal.valueOf throws
        // NumberFormatException for them.
        if (Double.isNaN(progress) || Double.isInfinite(progress)) {
            return progress;
        }
        // BigDecimal.valueOf goes through Double.toString, so rounding applies to the short
        // decimal form: 0.455 gives 0.46 and 1.005 gives 1.01, where the binary value could round
        // down.
        return BigDecimal.valueOf(progress).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returns the dialogs in the same order, with those cached in another language than
     * siteLanguage reloaded in it. When the reload fails (offline) the cached ones are kept.
     */
    protected List<EcDialog> checkAndLoadDialogsByLanguage(List<EcDialog> dialogs, String siteLanguage) {
        // Either null argument returns the list unchanged, so callers without a language never
        // trigger a reload.
        if (dialogs == null || siteLanguage == null) {
            return dialogs;
        }
        // Only the ids to fetch are gathered; a dialog with a null language counts as being in
        // another language.
        List<Long> otherLanguage = new ArrayList<Long>();
        for (EcDialog dialog : dialogs) {
            if (dialog.getLanguage() == null || !dialog.getLanguage().equals(siteLanguage)) {
                otherLanguage.add(dialog.getDialogId());
            }
        }
        // When every dialog already matches, nothing is fetched and the same list instance is
        // returned.
        if (otherLanguage.isEmpty()) {
            return dialogs;
        }
        try {
            // The new processor shares this processor's manager and only asks for the ids that
            // differ.
            List<EcDialog> reloaded = new EcLoadDialogProcessor(context, ecBaseManager)
                    .loadDialogsMetadata(context, otherLanguage, siteLanguage);
            // The reply is indexed by dialog id; if an id came back twice, the later one wins.
            Map<Long, EcDialog> byId = new HashMap<Long, EcDialog>();
            for (EcDialog dialog : reloaded) {
                byId.put(dialog.getDialogId(), dialog);
            }
            // The result follows the input order, and a dialog missing from the reply keeps its
            // cached copy: for [A in en, B in fr] with "en", only B is fetched and the result is
            // [A, reloaded B], or [A, B] if B was not returned.
            List<EcDialog> result = new ArrayList<EcDialog>();
            for (EcDialog dialog : dialogs) {
                EcDialog fresh = byId.get(dialog.getDialogId());
                result.add(fresh != null ? fresh : dialog);
            }
            return result;
        } catch (EcException e) {
            EcLogger.warn(getClass(), "Unable to reload dialogs in " + siteLanguage, e);
            return dialogs;
        }
    }

    /**
     * As checkAndLoadDialogsByLanguage, for courses.
     */
    protected List<EcCourse> checkAndLoadCoursesByLanguage(List<EcCourse> courses, String siteLanguage) {
        // The same rules as for dialogs apply: a null argument returns the input, and a null
        // course language counts as a mismatch.
        if (courses == null || siteLanguage == null) {
            return courses;
        }
        List<Long> otherLanguage = new ArrayList<Long>();
        for (EcCourse course : courses) {
            if (course.getLanguage() == null || !course.getLanguage().equals(siteLanguage)) {
                otherLanguage.add(course.getCourseId());
            }
        }
        if (otherLanguage.isEmpty()) {
            return courses;
        }
        try {
            // Unlike the dialog reload, courses are fetched with the active login's token, which
            // may be null when there is no login.
            List<EcCourse> reloaded = new EcCourseProcessor(context, ecBaseManager)
                    .loadCoursesMetaData(context, otherLanguage, getActiveToken(), siteLanguage);
            // Indexed by course id; for a duplicate id the later entry wins.
            Map<Long, EcCourse> byId = new HashMap<Long, EcCourse>();
            for (EcCourse course : reloaded) {
                byId.put(course.getCourseId(), course);
            }
            // Input order is kept and a course the reply lacks stays as cached.
            List<EcCourse> result = new ArrayList<EcCourse>();
            for (EcCourse course : courses) {
                EcCourse fresh = byId.get(course.getCourseId());
                result.add(fresh != null ? fresh : course);
            }
            return result;
        } catch (EcException e) {
            EcLogger.warn(getClass(), "Unable to reload courses in " + siteLanguage, e);
            return courses;
        }
    }

    /**
     * A unit of work on the content database, run with ecContentDb.callInTx. The create methods
     * build or refresh an entity from its JSON; the persist methods write it.
     */
    public abstract class ContentPersistTx<T> implements Callable<T> {

        /**
         * Fills the given login, or a new one, with the access token and the ids the login
         * response names; the account id comes from its "account" object and is 0 when there is
         * none (anonymous).
         */
        protected EcLogin createLogin(EcLogin ecLogin, JSONObject loginJson, Token accessToken,
                                      EcConstants.LoginType loginType, boolean isActive) throws JSONException {
            // A given login row is updated in place, so its database id survives and persistLogin
            // rewrites it.
            if (ecLogin == null) {
                ecLogin = new EcLogin();
            }
            // loginType and accessToken must be non-null; the token and secret stored here are
            // what getToken later returns.
            ecLogin.setType(loginType.getValue());
            ecLogin.setAccessToken(accessToken.getToken());
            ecLogin.setAccessSecret(accessToken.getSecret());
            ecLogin.setIsActive(isActive);
            // identityID and arrivalID keep the login's previous values when the response lacks
            // them.
            ecLogin.setIdentityId(JsonUtil.optString(loginJson, "identityID", ecLogin.getIdentityId()));
            ecLogin.setArrivalId(JsonUtil.optString(loginJson, "arrivalID", ecLogin.getArrivalId()));
            // The account id is looked up in order: top-level accountID, then account.accountID,
            // then the login's previous id, then 0; {"account":{"accountID":42}} gives 42 and {}
            // on a new login gives 0.
            Long accountId = JsonUtil.optLong(loginJson, "accountID", null);
            // loginJson itself must be non-null; only the nested account object may be missing.
            JSONObject accountJson = loginJson.optJSONObject("account");
            if (accountId == null && accountJson != null) {
                accountId = JsonUtil.optLong(accountJson, "accountID", null);
            }
            if (accountId == null) {
                accountId = ecLogin.getAccountId() != null ? ecLogin.getAccountId() : 0L;
            }
            ecLogin.setAccountId(accountId);
            return ecLogin;
        }

        /**
         * Writing goes through ecContentDb.upsertLogin and its returned row is passed back to the
         * caller.
         */
        protected EcLogin persistLogin(EcLogin ecLogin) {
            return ecContentDb.upsertLogin(ecLogin);
        }

        /**
         * The account of "accountID" (the cached one refreshed, or a new one) from the account
         * JSON of a login or registration, owned by the given login.
         */
        protected EcAccount createAccount(JSONObject accountJson, String passwordHash, long loginId) throws JSONException, EcException {
            // accountID is required; without it getLong throws JSONException and no account is
            // built.
            long accountId = accountJson.getLong("accountID");
            // A cached account is refreshed in place so it keeps its database identity.
            EcAccount ecAccount = ecContentDb.loadAccount(accountId);
            if (ecAccount == null) {
                ecAccount = new EcAccount(accountId);
            }
            // The account is tied to the given login id and password hash on every call, replacing
            // any earlier values.
            ecAccount.setLoginId(loginId);
            ecAccount.setPasswordHash(passwordHash);
            // Each string field set this way becomes null when the key is absent, so a reply
            // without it clears the cached value.
            ecAccount.setName(JsonUtil.optString(accountJson, "name", null));
            ecAccount.setTransliteratedName(JsonUtil.optString(accountJson, "transliteratedName", null));
            ecAccount.setEmail(JsonUtil.optString(accountJson, "email", null));
            ecAccount.setSiteLanguage(JsonUtil.optString(accountJson, "siteLanguage", null));
            ecAccount.setNativeLanguage(JsonUtil.optString(accountJson, "nativeLanguage", null));
            ecAccount.setPhone(JsonUtil.optString(accountJson, "phone", null));
            ecAccount.setSkypeId(JsonUtil.optString(accountJson, "skypeID", null));
            ecAccount.setGeolocatorCountry(JsonUtil.optString(accountJson, "geolocatorCountry", null));
            // facebookID is the one id field that keeps the cached value when the key is absent.
            ecAccount.setFacebookId(JsonUtil.optLong(accountJson, "facebookID", ecAccount.getFacebookId()));
            ecAccount.setTimezone(JsonUtil.optString(accountJson, "timezone", null));
            // Missing flags read as false, not as unknown.
            ecAccount.setIsTeacher(JsonUtil.optBoolean(accountJson, "isTeacher", false));
            ecAccount.setIsStudent(JsonUtil.optBoolean(accountJson, "isStudent", false));
            ecAccount.setAvatarUrl(JsonUtil.optString(accountJson, "avatarURL", null));
            ecAccount.setCountry(JsonUtil.optString(accountJson, "country", null));
            // Missing integer ids stay null rather than becoming 0.
            ecAccount.setSignupChannelId(JsonUtil.optInt(accountJson, "signupChannelID", null));
            ecAccount.setAccountRegistrationTagId(JsonUtil.optInt(accountJson, "accountRegistrationTagID", null));
            ecAccount.setRegisterOrigin(JsonUtil.optString(accountJson, "registerOrigin", null));
            ecAccount.setHasStudents(JsonUtil.optBoolean(accountJson, "hasStudents", false));
            // The literal Z in the pattern is matched by setting the parser to UTC; a new instance
            // per call is used because SimpleDateFormat keeps state while parsing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The first unparseable date stops the method with EcException; dates set before it
            // stay on the object, which is not returned.
            try {
                ecAccount.setDatePremiumStart(optDate(sdf, accountJson, "datePremiumStart"));
                ecAccount.setDatePremiumEnd(optDate(sdf, accountJson, "datePremiumEnd"));
                ecAccount.setDateLastAcceptTermsOfUse(optDate(sdf, accountJson, "dateLastAcceptTermsOfUse"));
                ecAccount.setDateAdded(optDate(sdf, accountJson, "dateAdded"));
                ecAccount.setDateDeactivated(optDate(sdf, accountJson, "dateDeactivated"));
                ecAccount.setDateSubscriptionExpiration(optDate(sdf, accountJson, "dateSubscriptionExpiration"));
            } catch (ParseException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to parse a date of the account json.", e);
            }
            return ecAccount;
        }

        /**
         * A missing key or a JSON null gives null; any other value must match the pattern or
         * ParseException is thrown.
         */
        private Date optDate(SimpleDateFormat sdf, JSONObject json, String key) throws JSONException, ParseException {
            return json.has(key) && !json.isNull(key) ? sdf.parse(json.getString(key)) : null;
        }

        /**
         * Writing goes through ecContentDb.upsertAccount.
         */
        protected EcAccount persistAccount(EcAccount ecAccount) {
            return ecContentDb.upsertAccount(ecAccount);
        }

        /**
         * Only the id is set; the int is widened to the long key.
         */
        protected EcRoleType createRoleType(int roleTypeId) {
            return new EcRoleType((long) roleTypeId);
        }

        protected EcRoleType persistRoleType(EcRoleType ecRoleType) {
            return ecContentDb.upsertRoleType(ecRoleType);
        }

        /**
         * As for role types, the partner holds only its id.
         */
        protected EcPartner createPartner(int partnerId) {
            return new EcPartner((long) partnerId);
        }

        protected EcPartner persistPartner(EcPartner ecPartner) {
            return ecContentDb.upsertPartner(ecPartner);
        }

        /**
         * No existing class is passed, so a new one is built from the id alone.
         */
        protected EcClass createClass(long classId) {
            return EcClass.create(null, classId);
        }

        protected EcClass persistClass(EcClass ecClass) {
            return ecContentDb.upsertClass(ecClass);
        }

        /**
         * The whole list is handed to the content database in one call.
         */
        protected List<EcClass> persistClassesInTx(List<EcClass> ecClasses) {
            return ecContentDb.persistClassesInTx(ecClasses);
        }

        /**
         * A given match is updated in place; the account and role type must be non-null since
         * their ids are read.
         */
        protected EcAccountRoleTypeMatch createAccountRoleTypeMatch(EcAccountRoleTypeMatch match, EcAccount ecAccount, EcRoleType ecRoleType) {
            if (match == null) {
                match = new EcAccountRoleTypeMatch();
            }
            match.setAccountId(ecAccount.getAccountId());
            match.setRoleTypeId(ecRoleType.getRoleTypeId());
            return match;
        }

        protected List<EcAccountRoleTypeMatch> persistAccountRoleTypeMatchesInTx(List<EcAccountRoleTypeMatch> matches) {
            return ecContentDb.upsertAccountRoleTypeMatchesInTx(matches);
        }

        /**
         * Same reuse rule as the role type match: a passed match is updated, otherwise a new one
         * is made.
         */
        protected EcAccountPartnerMatch createAccountPartnerMatch(EcAccountPartnerMatch match, EcAccount ecAccount, EcPartner ecPartner) {
            if (match == null) {
                match = new EcAccountPartnerMatch();
            }
            match.setAccountId(ecAccount.getAccountId());
            match.setPartnerId(ecPartner.getPartnerId());
            return match;
        }

        protected List<EcAccountPartnerMatch> persistAccountPartnerMatchesInTx(List<EcAccountPartnerMatch> matches) {
            return ecContentDb.upsertAccountPartnerMatchesInTx(matches);
        }

        /**
         * Both forms are built by EcAccountClassMatch.create, one from entities, one from plain
         * ids.
         */
        protected EcAccountClassMatch createAccountClassMatch(EcAccountClassMatch match, EcAccount ecAccount, EcClass ecClass) {
            return EcAccountClassMatch.create(match, ecAccount, ecClass);
        }

        protected EcAccountClassMatch createAccountClassMatch(long accountId, long classId) {
            return EcAccountClassMatch.create(accountId, classId);
        }

        protected List<EcAccountClassMatch> persistAccountClassMatchesInTx(List<EcAccountClassMatch> matches) {
            return ecContentDb.upsertAccountClassMatchesInTx(matches);
        }

        /**
         * Unlike persistAccountClassMatchesInTx, this calls the insert method of the content
         * database.
         */
        protected List<EcAccountClassMatch> insertAccountClassMatchInTx(List<EcAccountClassMatch> matches) {
            return ecContentDb.insertAccountClassMatchesInTx(matches);
        }

        /**
         * Built from plain ids, so no entity needs to be loaded first.
         */
        protected EcAccountCourseMatch createAccountCourseMatch(long accountId, long courseId) {
            EcAccountCourseMatch match = new EcAccountCourseMatch();
            match.setAccountId(accountId);
            match.setCourseId(courseId);
            return match;
        }

        protected List<EcAccountCourseMatch> insertAccountCourseMatchInTx(List<EcAccountCourseMatch> matches) {
            return ecContentDb.insertAccountCourseMatchesInTx(matches);
        }

        /**
         * A class-to-dialog link from plain ids.
         */
        protected EcClassDialogMatch createClassDialogMatch(long classId, long dialogId) {
            EcClassDialogMatch match = new EcClassDialogMatch();
            match.setClassId(classId);
            match.setDialogId(dialogId);
            return match;
        }

        protected List<EcClassDialogMatch> insertClassDialogMatchInTx(List<EcClassDialogMatch> matches) {
            return ecContentDb.insertClassDialogMatchesInTx(matches);
        }

        /**
         * A class-to-course link from plain ids.
         */
        protected EcClassCourseMatch createClassCourseMatch(long classId, long courseId) {
            EcClassCourseMatch match = new EcClassCourseMatch();
            match.setClassId(classId);
            match.setCourseId(courseId);
            return match;
        }

        protected List<EcClassCourseMatch> insertClassCourseMatchInTx(List<EcClassCourseMatch> matches) {
            return ecContentDb.insertClassCourseMatchesInTx(matches);
        }

        /**
         * Refreshes the cached dialog when there is one, so its relations stay attached; the
         * video URL is the one sized for this device.
         */
        protected EcDialog createDialog(JSONObject dialogJson, String language, long timeToLiveTimestamp, long timeFetchTimestamp)
                throws JSONException, EcException {
            // dialogID is required; the cached dialog is looked up before the video URL is chosen.
            EcDialog existing = ecContentDb.loadDialog(dialogJson.getLong("dialogID"));
            // Tablets take mediumVideoURL and other devices smallVideoURL.
            String keyVideoUrl = dialogJson.optString(LibUtils.isTablet(context) ? "mediumVideoURL" : "smallVideoURL", null);
            // When the reply has no URL for this device, the cached dialog's URL is kept.
            if (keyVideoUrl == null && existing != null) {
                keyVideoUrl = existing.getVideoUrl();
            }
            try {
                // A ParseException from EcDialog.create becomes an EcException with code ASSERT.
                return EcDialog.create(existing, dialogJson, keyVideoUrl, language, timeToLiveTimestamp, timeFetchTimestamp);
            } catch (ParseException e) {
                throw new EcException(EcException.Code.ASSERT, "Unable to parse dialog json.", e);
            }
        }

        protected EcDialog persistDialog(EcDialog ecDialog) {
            return ecContentDb.upsertDialog(ecDialog);
        }

        /**
         * A line of the dialog from its "dialogLines" element (the cached line refreshed, or a
         * new one).
         */
        protected EcLine createLine(JSONObject lineJson, Long dialogId) throws JSONException {
            // dialogLineID is required and is the key for reusing the cached line.
            long lineId = lineJson.getLong("dialogLineID");
            EcLine ecLine = ecContentDb.loadLine(lineId);
            if (ecLine == null) {
                ecLine = new EcLine(lineId);
            }
            // The line is moved under the caller's dialog id even when the cached line had
            // another.
            ecLine.setDialogId(dialogId);
            // Cue times, character and texts become null when absent, clearing cached values.
            ecLine.setCharacterId(JsonUtil.optInt(lineJson, "characterID", null));
            ecLine.setCueStart(JsonUtil.optInt(lineJson, "cueStart", null));
            ecLine.setCueEnd(JsonUtil.optInt(lineJson, "cueEnd", null));
            ecLine.setTranscript(JsonUtil.optString(lineJson, "transcript", null));
            ecLine.setTranslation(JsonUtil.optString(lineJson, "translation", null));
            return ecLine;
        }

        protected EcLine persistLine(EcLine ecLine) {
            return ecContentDb.upsertLine(ecLine);
        }

        /**
         * The word is the cached one with the same instance, root and head ids when there is
         * one, so a reload does not add it twice.
         */
        protected EcWord createWord(JSONObject wordJson) throws JSONException, EcException {
            // The cache is searched only when all three ids are present; otherwise a new word is
            // built.
            EcWord existing = null;
            Long instanceId = JsonUtil.optLong(wordJson, "wordInstanceID", null);
            Long rootId = JsonUtil.optLong(wordJson, "wordRootID", null);
            Long headId = JsonUtil.optLong(wordJson, "wordHeadID", null);
            if (instanceId != null && rootId != null && headId != null) {
                existing = ecContentDb.loadWord(instanceId, rootId, headId);
            }
            // EcWord.create gets the cached word, or null, to refresh or build.
            return EcWord.create(existing, wordJson);
        }

        protected EcWord persistWord(EcWord ecWord) {
            return ecContentDb.upsertWord(ecWord);
        }

        /**
         * Both required keys are read inside the try, so a missing one surfaces as EcException
         * with code UNHANDLED rather than JSONException.
         */
        protected EcActivity createActivity(JSONObject activityJson) throws EcException {
            try {
                long activityId = activityJson.getLong("activityID");
                EcActivity ecActivity = ecContentDb.loadActivity(activityId);
                if (ecActivity == null) {
                    ecActivity = new EcActivity(activityId);
                }
                // activityTypeID is required, while activityPoints keeps the cached value when
                // absent.
                ecActivity.setTypeId(activityJson.getInt("activityTypeID"));
                ecActivity.setPoints(JsonUtil.optInt(activityJson, "activityPoints", ecActivity.getPoints()));
                return ecActivity;
            } catch (JSONException e) {
                throw new EcException(EcException.Code.UNHANDLED, "Unable to parse activity json.", e);
            }
        }

        protected EcActivity persistActivity(EcActivity ecActivity) {
            return ecContentDb.upsertActivity(ecActivity);
        }

        /**
         * The match copies the dialog and activity ids as they are at this call.
         */
        protected EcDialogActivityMatch createDialogActivityMatch(EcDialogActivityMatch match, EcDialog ecDialog, EcActivity ecActivity) {
            if (match == null) {
                match = new EcDialogActivityMatch();
            }
            match.setDialogId(ecDialog.getDialogId());
            match.setActivityId(ecActivity.getActivityId());
            return match;
        }

        protected List<EcDialogActivityMatch> persistDialogActivityMatchesInTx(List<EcDialogActivityMatch> matches) {
            return ecContentDb.upsertDialogActivityMatchesInTx(matches);
        }

        /**
         * The sequence is stored as given, so callers decide where each word sits in the line.
         */
        protected EcLineWordMatch createLineWordMatch(EcLineWordMatch match, EcLine ecLine, EcWord ecWord, int sequence) {
            if (match == null) {
                match = new EcLineWordMatch();
            }
            // The ids are read from the line and word at this call, so both must already carry
            // their ids.
            match.setLineId(ecLine.getLineId());
            match.setWordId(ecWord.getWordId());
            match.setSequence(sequence);
            return match;
        }

        protected List<EcLineWordMatch> persistLineWordMatchesInTx(List<EcLineWordMatch> matches) {
            return ecContentDb.upsertLineWordMatchesInTx(matches);
        }

        /**
         * Same rules as createLineWordMatch, for the featured-word link.
         */
        protected EcLineFeaturedWordMatch createLineFeaturedWordMatch(EcLineFeaturedWordMatch match, EcLine ecLine, EcWord ecWord, int sequence) {
            if (match == null) {
                match = new EcLineFeaturedWordMatch();
            }
            match.setLineId(ecLine.getLineId());
            match.setWordId(ecWord.getWordId());
            match.setSequence(sequence);
            return match;
        }

        protected List<EcLineFeaturedWordMatch> persistLineFeaturedWordMatchesInTx(List<EcLineFeaturedWordMatch> matches) {
            return ecContentDb.upsertLineFeaturedWordMatchesInTx(matches);
        }

        /**
         * The search is looked up by its key, and the cached one, or null, is passed to
         * EcDialogSearch.create with the two timestamps.
         */
        protected EcDialogSearch createDialogSearch(String key, long timeToLiveTimestamp, long timeFetchTimestamp) throws EcException {
            return EcDialogSearch.create(ecContentDb.loadDialogSearchByKey(key), key, timeToLiveTimestamp, timeFetchTimestamp);
        }

        protected EcDialogSearch persistDialogSearch(EcDialogSearch ecDialogSearch) throws EcException {
            return ecContentDb.upsertDialogSearch(ecDialogSearch);
        }

        /**
         * A passed match is updated; otherwise a new one links the search to the dialog.
         */
        protected EcDialogSearchDialogMatch createDialogSearchDialogMatch(EcDialogSearchDialogMatch match, EcDialogSearch ecDialogSearch, EcDialog ecDialog) {
            if (match == null) {
                match = new EcDialogSearchDialogMatch();
            }
            match.setDialogSearchId(ecDialogSearch.getDialogSearchId());
            match.setDialogId(ecDialog.getDialogId());
            return match;
        }

        protected List<EcDialogSearchDialogMatch> persistDialogSearchDialogMatchesInTx(List<EcDialogSearchDialogMatch> matches) {
            return ecContentDb.upsertDialogSearchDialogMatchesInTx(matches);
        }

        /**
         * An existing purchase is matched on account id, invoice number and payment method name
         * together.
         */
        protected EcInAppPurchase createInAppPurchase(long accountId, PaymentReceipt paymentReceipt, EcConstants.PurchaseType type,
                                                      JSONObject inAppPurchaseJson, EcConstants.ValidationStatus validationStatus) throws EcException {
            // The payment method is stored as its enum constant name.
            String paymentMethod = paymentReceipt.getPaymentMethodName().name();
            EcInAppPurchase ecInAppPurchase = ecContentDb.loadInAppPurchase(accountId, paymentReceipt.getInvoiceNumber(), paymentMethod);
            if (ecInAppPurchase == null) {
                ecInAppPurchase = new EcInAppPurchase();
            }
            ecInAppPurchase.setAccountId(accountId);
            ecInAppPurchase.setInvoiceNumber(paymentReceipt.getInvoiceNumber());
            ecInAppPurchase.setPaymentMethod(paymentMethod);
            ecInAppPurchase.setVersionName(paymentReceipt.getVersionName());
            ecInAppPurchase.setOriginalReceipt(paymentReceipt.getOriginalReceipt());
            ecInAppPurchase.setType(type.getValue());
            ecInAppPurchase.setValidationStatus(validationStatus.getValue());
            try {
                // The purchase date comes from the receipt JSON's purchaseTime, in epoch
                // milliseconds, when present.
                if (paymentReceipt.getOriginalReceipt() != null) {
                    JSONObject receiptJson = new JSONObject(paymentReceipt.getOriginalReceipt());
                    if (receiptJson.has("purchaseTime")) {
                        ecInAppPurchase.setPurchaseDate(new Date(receiptJson.getLong("purchaseTime")));
                    }
                }
                // Otherwise a reused row keeps its date and a new row gets the current time.
                if (ecInAppPurchase.getPurchaseDate() == null) {
                    ecInAppPurchase.setPurchaseDate(new Date());
                }
                // productId and expirationDate keep their previous values when the reply lacks
                // them.
                if (inAppPurchaseJson != null) {
                    ecInAppPurchase.setProductId(JsonUtil.optLong(inAppPurchaseJson, "productId", ecInAppPurchase.getProductId()));
                    ecInAppPurchase.setExpirationDate(JsonUtil.optDate(inAppPurchaseJson, "expirationDate", ecInAppPurchase.getExpirationDate()));
                }
            } catch (JSONException e) {
                throw new EcException(EcException.Code.UNHANDLED, "Unable to parse the in-app purchase json.", e);
            } catch (ParseException e) {
                throw new EcException(EcException.Code.UNHANDLED, "Unable to parse the in-app purchase expiration date.", e);
            }
            return ecInAppPurchase;
        }

        /**
         * Goes through the content database's insert method.
         */
        protected EcInAppPurchase insertInAppPurchase(EcInAppPurchase ecInAppPurchase) {
            return ecContentDb.insertInAppPurchase(ecInAppPurchase);
        }

        /**
         * Goes through the content database's update method.
         */
        protected EcInAppPurchase updateInAppPurchase(EcInAppPurchase ecInAppPurchase) {
            return ecContentDb.updateInAppPurchase(ecInAppPurchase);
        }
    }

    /**
     * A unit of work on the progress database, run with ecProgressDb.callInTx.
     */
    public abstract class ProgressPersistTx<T> implements Callable<T> {

        protected EcActivityProgress createActivityProgress(EcActivityProgress ecActivityProgress, JSONObject activityProgressJson, long accountId)
                throws JSONException, EcException {
            // The lookup runs only when no row is passed, and needs activityID and activityTypeID
            // in the JSON.
            if (ecActivityProgress == null) {
                // A row may exist already for this activity, type and account (unique index).
                ecActivityProgress = ecProgressDb.loadActivityProgress(activityProgressJson.getLong("activityID"),
                        activityProgressJson.getInt("activityTypeID"), accountId);
            }
            // EcActivityProgress.create gets the loaded row, or null when none exists.
            return EcActivityProgress.create(ecActivityProgress, activityProgressJson, accountId);
        }

        protected EcActivityProgress persistActivityProgress(EcActivityProgress ecActivityProgress) {
            return ecProgressDb.upsertActivityProgress(ecActivityProgress);
        }

        /**
         * The watched line is tied to the given activity progress id.
         */
        protected EcWatchedLine createWatchedLine(EcWatchedLine ecWatchedLine, JSONObject watchedLineJson, Long activityProgressId) throws JSONException {
            return EcWatchedLine.create(ecWatchedLine, watchedLineJson, activityProgressId);
        }

        protected EcWatchedLine persistWatchedLine(EcWatchedLine ecWatchedLine) {
            return ecProgressDb.upsertWatchedLine(ecWatchedLine);
        }

        /**
         * The learned line is tied to the given activity progress id.
         */
        protected EcLearnedLine createLearnedLine(EcLearnedLine ecLearnedLine, JSONObject learnedLineJson, Long activityProgressId) throws JSONException {
            return EcLearnedLine.create(ecLearnedLine, learnedLineJson, activityProgressId);
        }

        protected EcLearnedLine persistLearnedLine(EcLearnedLine ecLearnedLine) {
            return ecProgressDb.upsertLearnedLine(ecLearnedLine);
        }

        /**
         * The recognizer result is passed with the JSON so both feed the spoken line.
         */
        protected EcSpokenLine createSpokenLine(EcSpokenLine ecSpokenLine, JSONObject spokenLineJson, SpeakResult speakResult, Long activityProgressId)
                throws JSONException {
            return EcSpokenLine.create(ecSpokenLine, spokenLineJson, speakResult, activityProgressId);
        }

        protected EcSpokenLine persistSpokenLine(EcSpokenLine ecSpokenLine) {
            return ecProgressDb.upsertSpokenLine(ecSpokenLine);
        }

        /**
         * Fills a spoken word from the recognizer's word; silence and junk are filtered by the
         * callers.
         */
        protected EcSpokenWord createSpokenWord(EcSpokenWord ecSpokenWord, SpeakResultWord speakResultWord, Long spokenLineId, int sequence) {
            // A passed row is updated in place; otherwise a new spoken word is made.
            if (ecSpokenWord == null) {
                ecSpokenWord = new EcSpokenWord();
            }
            ecSpokenWord.setSpokenLineId(spokenLineId);
            ecSpokenWord.setSequence(sequence);
            // The recognizer ids are copied only when non-null, so a reused row keeps its earlier
            // ids where the new word has none.
            if (speakResultWord.getWordId() != null) {
                ecSpokenWord.setSpeakResultWordId(speakResultWord.getWordId().longValue());
            }
            if (speakResultWord.getWordRootId() != null) {
                ecSpokenWord.setWordRootId(speakResultWord.getWordRootId());
            }
            if (speakResultWord.getWordInstanceId() != null) {
                ecSpokenWord.setWordInstanceId(speakResultWord.getWordInstanceId());
            }
            // Status and evaluation are stored as their values, or null when the recognizer gave
            // none.
            ecSpokenWord.setStatus(speakResultWord.getStatus() != null ? speakResultWord.getStatus().getValue() : null);
            ecSpokenWord.setEvaluation(speakResultWord.getEvaluation() != null ? speakResultWord.getEvaluation().getValue() : null);
            // Score and times are copied as they come, nulls included.
            ecSpokenWord.setScore(speakResultWord.getScore());
            ecSpokenWord.setStartTime(speakResultWord.getStartTime());
            ecSpokenWord.setEndTime(speakResultWord.getEndTime());
            return ecSpokenWord;
        }

        protected EcSpokenWord persistSpokenWord(EcSpokenWord ecSpokenWord) {
            return ecProgressDb.upsertSpokenWord(ecSpokenWord);
        }

        /**
         * The state and the wrong answer given are stored with the word under its learned line.
         */
        protected EcLearnedWord createLearnedWord(EcLearnedWord ecLearnedWord, JSONObject learnedWordJson, EcConstants.LearnedWordState state,
                                                  String incorrectAnswer, long learnedLineId) throws JSONException {
            return EcLearnedWord.create(ecLearnedWord, learnedWordJson, state, incorrectAnswer, learnedLineId);
        }

        protected EcLearnedWord persistLearnedWord(EcLearnedWord ecLearnedWord) {
            return ecProgressDb.upsertLearnedWord(ecLearnedWord);
        }

        /**
         * The match holds the activity progress object, not just its id, together with the dialog
         * progress id.
         */
        protected EcDialogActivityProgressMatch createDialogActivityProgressMatch(EcDialogActivityProgressMatch match,
                                                                                  EcDialogProgress ecDialogProgress, EcActivityProgress ecActivityProgress) {
            if (match == null) {
                match = new EcDialogActivityProgressMatch();
            }
            match.setDialogProgressId(ecDialogProgress.getDialogProgressId());
            match.setEcActivityProgress(ecActivityProgress);
            return match;
        }

        protected EcDialogActivityProgressMatch persistDialogActivityProgressMatch(EcDialogActivityProgressMatch match) {
            return ecProgressDb.upsertDialogActivityProgressMatch(match);
        }

        protected EcDialogProgress persistDialogProgress(EcDialogProgress ecDialogProgress) {
            return ecProgressDb.upsertDialogProgress(ecDialogProgress);
        }

        /**
         * The creation date is set only for a new row, so reusing a row keeps its first date.
         */
        protected EcDialogPaywallHit createDialogPaywallHit(EcDialogPaywallHit ecDialogPaywallHit, EcDialog ecDialog, long accountId) {
            if (ecDialogPaywallHit == null) {
                ecDialogPaywallHit = new EcDialogPaywallHit();
                ecDialogPaywallHit.setDateCreated(new Date());
            }
            ecDialogPaywallHit.setDialogId(ecDialog.getDialogId());
            ecDialogPaywallHit.setAccountId(accountId);
            // Every call marks the hit active again, even on a reused row.
            ecDialogPaywallHit.setActive(true);
            return ecDialogPaywallHit;
        }

        protected EcDialogPaywallHit persistDialogPaywallHit(EcDialogPaywallHit ecDialogPaywallHit) {
            return ecProgressDb.upsertDialogPaywallHit(ecDialogPaywallHit);
        }

        /**
         * The whole list goes to the progress database in one call.
         */
        protected List<EcDialogPaywallHit> persistDialogPaywallHitsInTx(List<EcDialogPaywallHit> ecDialogPaywallHits) {
            return ecProgressDb.upsertDialogPaywallHitsInTx(ecDialogPaywallHits);
        }
    }

    /**
     * A read-only unit of work on the progress database; it runs in a transaction so that what
     * it reads is consistent.
     */
    public abstract class ProgressQueryTx<T> implements Callable<T> {
    }
}
