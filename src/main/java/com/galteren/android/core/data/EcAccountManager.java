/*
 * Keeps the user's account state: anonymous, email and Facebook login, registration, logout and
 * silent re-login by the stored login type. It also answers role and paywall questions about the
 * active account and stores per-account preferences. Each operation builds a fresh processor that
 * is passed this manager, then reloads the active login from the content database and clears the
 * OAuth token cached in EcBaseManager, so the next getToken call rebuilds it from the new login. A
 * login that is found marks the session token VALID in EcSessionManager. Role checks and
 * preference calls go through loadActiveLogin, so each reflects whichever login is stored at the
 * moment of the call.
 */
package com.galteren.android.core.data;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.processor.EcAccountInfoProcessor;
import com.galteren.android.core.data.processor.EcClassVisitsProcessor;
import com.galteren.android.core.data.processor.EcLoginAnonymousProcessor;
import com.galteren.android.core.data.processor.EcLoginEmailProcessor;
import com.galteren.android.core.data.processor.EcLoginFacebookProcessor;
import com.galteren.android.core.data.processor.EcLogoutProcessor;
import com.galteren.android.core.data.processor.EcRegisterEmailProcessor;
import com.galteren.android.core.data.processor.EcResetPasswordProcessor;
import com.galteren.android.core.data.processor.PreferenceProcessor;
import com.galteren.android.core.util.CipherUtil;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcPayWallUtils;

import java.util.Date;
import java.util.List;

public class EcAccountManager extends EcBaseManager {

    /**
     * The single instance, created lazily by getInstance and kept for the life of the process.
     */
    private static EcAccountManager instance;

    /**
     * Private so that getInstance is the only way to obtain a manager; the base constructor
     * fetches the shared database and service singletons.
     */
    private EcAccountManager() {
    }

    /**
     * Creates the instance on first call only; init(Context) must still be called before the
     * database and services are used.
     */
    public static EcAccountManager getInstance() {
        if (instance == null) {
            instance = new EcAccountManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * The extra steps run only when Config disables login: renew the content and progress
     * managers' tokens, mark the session VALID and record the login date. With login enabled, the
     * anonymous login is returned without any of them.
     */
    public EcLogin loginAnonymous(Context context) throws EcException {
        EcLoginAnonymousProcessor ecLoginAnonymousProcessor = new EcLoginAnonymousProcessor(context, this);
        EcLogin ecLogin = ecLoginAnonymousProcessor.loginAnonymous();
        if (ecLogin != null && Config.getDisableLogin(context)) {
            EcContentManager.getInstance().renewToken(context);
            EcProgressManager.getInstance().renewToken(context);
            EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.VALID);
            Preferences pref = new Preferences(context);
            pref.setLoggedInDate(new Date());
        }
        return ecLogin;
    }

    public EcLogin loginByEmail(Context context, String email, String password) throws EcException {
        return loginByEmail(context, email, password, true);
    }

    /**
     * The processor's return value is not used; the login is reloaded from the database and
     * detached instead. The session is marked VALID only if a stored login is found.
     * isStartNewGaSession is passed through unchanged.
     */
    public EcLogin loginByEmail(Context context, String email, String password, boolean isStartNewGaSession) throws EcException {
        if (context == null) {
            throw new EcException(EcException.Code.ASSERT,
                    "context must not be null.");
        }
        EcLoginEmailProcessor ecLoginEmailProcessor = new EcLoginEmailProcessor(context, this);
        ecLoginEmailProcessor.loginByEmail(email, password, isStartNewGaSession);
        EcLogin ecLogin = detachAndLoadActiveLogin(context);
        if (ecLogin != null) {
            EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.VALID);
        }
        return ecLogin;
    }

    public EcLogin loginByFacebook(Context context, String fbUserId, String fbAccessToken) throws EcException {
        return loginByFacebook(context, fbUserId, fbAccessToken, true);
    }

    /**
     * Same sequence as the email login, but with no null-context check before the processor is
     * built.
     */
    public EcLogin loginByFacebook(Context context, String facebookId, String facebookAccessToken, boolean isStartNewGaSession) throws EcException {
        EcLoginFacebookProcessor ecLoginFacebookProcessor = new EcLoginFacebookProcessor(context, this);
        ecLoginFacebookProcessor.loginByFacebook(facebookId, facebookAccessToken, isStartNewGaSession);
        EcLogin ecLogin = detachAndLoadActiveLogin(context);
        if (ecLogin != null) {
            EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.VALID);
        }
        return ecLogin;
    }

    /**
     * Registers, then logs in at once with the same credentials, passing false for
     * isStartNewGaSession. The registered account id must match the account of the login that was
     * loaded, otherwise ASSERT is thrown.
     */
    public EcLogin registerByEmail(Context context, String email, String password, String name, String nativeLanguage, boolean isTeacher) throws EcException {
        if (context == null) {
            throw new EcException(EcException.Code.ASSERT,
                    "context must not be null.");
        }

        EcRegisterEmailProcessor ecRegisterEmailProcessor = new EcRegisterEmailProcessor(context, this);
        EcAccount ecAccount = ecRegisterEmailProcessor.registerByEmail(email, password, name, nativeLanguage, isTeacher);

        EcLoginEmailProcessor ecLoginEmailProcessor = new EcLoginEmailProcessor(context, this);
        ecLoginEmailProcessor.loginByEmail(email, password, false);
        EcLogin ecLogin = detachAndLoadActiveLogin(context);

        // For example, if the registered account id is 42 but the stored login belongs to account
        // 17, the call throws instead of returning the other account's login.
        if (!ecAccount.getAccountId().equals(ecLogin.getEcAccount().getAccountId())) {
            throw new EcException(EcException.Code.ASSERT,
                    "Expecting registered account and account in ecLogin email are equal.");
        }
        if (ecLogin != null) {
            EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.VALID);
        }
        return ecLogin;
    }

    /**
     * The processor's login is detached, and the cached token is cleared so the next getToken does
     * not reuse the logged-out credentials.
     */
    public EcLogin logout(Context context) {
        EcLogoutProcessor ecLogoutprocessor = new EcLogoutProcessor(context, this);
        EcLogin ecLogin = ecLogoutprocessor.logout();
        ecLogin = detachLogin(ecLogin);
        clearToken();
        return ecLogin;
    }

    public EcLogin getActiveLogin(Context context) {
        return loadActiveLogin(context);
    }

    /**
     * The order matters: load the login, clear the token so the next getToken rebuilds from this
     * login, then detach and reload the login from the database.
     */
    public EcLogin detachAndLoadActiveLogin(Context context) {
        EcLogin ecLogin = loadActiveLogin(context);
        clearToken();
        return detachAndloadLogin(ecLogin);
    }

    /**
     * The override only raises the base method's visibility from protected to public.
     */
    @Override
    public EcLogin detachLogin(EcLogin ecLogin) {
        return super.detachLogin(ecLogin);
    }

    public void resetPassword(Context context, String email) throws EcException {
        EcResetPasswordProcessor ecResetPasswordProcessor = new EcResetPasswordProcessor(context, this);
        ecResetPasswordProcessor.resetPassword(email);
    }

    /**
     * Returns null when there is no active login.
     */
    public EcAccount getActiveAccount(Context context) {
        EcAccount activeEcAccount = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            activeEcAccount = activeEcLogin.getEcAccount();
        }
        return activeEcAccount;
    }

    /**
     * Requires the video limit to be reached. The wall is then hit either when purchase checking
     * is disabled or when no subscription is valid. For example, if the limit is reached, checking
     * is enabled and the subscription is usable, the result is false. Because && and ||
     * short-circuit, isSubscriptionValid (which may clear skipped dialogs) runs only when the
     * limit is reached and checking is enabled.
     */
    public boolean isPayWallHit(Context context, EcDialog ecDialog) {
        return isVideoLimitReached(context, ecDialog)
                && (Config.getDisablePurchaseChecking(context) || !isSubscriptionValid(context));
    }

    /**
     * An EcException from EcPayWallUtils is printed and counted as "not reached", so a failure
     * there never shows the wall.
     */
    private boolean isVideoLimitReached(Context context, EcDialog ecDialog) {
        boolean payWallHit;
        try {
            payWallHit = EcPayWallUtils.getInstance().isPayWallHit(context, ecDialog);
        } catch (EcException e) {
            e.printStackTrace();
            payWallHit = false;
        }
        return payWallHit;
    }

    // A validated subscription clears the dialogs to skip and always counts as usable.
    private boolean isSubscriptionValid(Context context) {
        // Both flags are read up front; when the subscription is validated, the usable flag is
        // overridden.
        boolean isSubscriptionValidated = EcPurchaseManager.getInstance().isLatestSubscriptionValidated(context);
        boolean isSubscriptionUsable = EcPurchaseManager.getInstance().isLatestSubscriptionUsable(context);
        if (isSubscriptionValidated) {
            EcPayWallUtils paywallUtils = EcPayWallUtils.getInstance();
            paywallUtils.clearDialogsToSkip(context);
            isSubscriptionUsable = true;
        }
        return isSubscriptionUsable;
    }

    /**
     * True when the account has neither the PREMIUM_USER nor the PLATINUM role, or has neither of
     * the two seat roles. Only an account with one role from each group is not basic.
     */
    public boolean isBasic(Context context) {
        return !isPremium(context) || !isPremiumSeat(context);
    }

    /**
     * Either of the two role types counts as a seat.
     */
    public boolean isPremiumSeat(Context context) {
        return accountHasRoleType(context, EcConstants.RoleType.PREMIUM_STUDENT)
                || accountHasRoleType(context, EcConstants.RoleType.PREMIUM_SEAT);
    }

    public boolean isPremium(Context context) {
        return isPremiumUser(context) || isPlatinumUser(context);
    }

    public boolean isMobilePremium(Context context) {
        return accountHasRoleType(context, EcConstants.RoleType.MOBILE_PREMIUM);
    }

    public boolean isPremiumUser(Context context) {
        return accountHasRoleType(context, EcConstants.RoleType.PREMIUM_USER);
    }

    public boolean isPlatinumUser(Context context) {
        return accountHasRoleType(context, EcConstants.RoleType.PLATINUM);
    }

    /**
     * Scans the role matches for the enum's numeric value. Returns false for no active account, a
     * null role list or no match. Each call reloads the active login, so isPremium may load it
     * twice.
     */
    private boolean accountHasRoleType(Context context, EcConstants.RoleType roleType) {
        EcAccount ecAccount = getActiveAccount(context);
        if (ecAccount != null) {
            List<EcAccountRoleTypeMatch> roleTypeMatches = ecAccount.getAccountRoleTypeMatches();
            if (roleTypeMatches != null) {
                for (EcAccountRoleTypeMatch roleTypeMatch : roleTypeMatches) {
                    if (roleTypeMatch.getRoleTypeId() == roleType.getValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Read from the app-wide Preferences, not from the per-account PreferenceProcessor store.
     */
    public static boolean isAccountActivated(Context context)
    {
        return new Preferences(context).isAccountActivated();
    }

    /**
     * Activating clears the paywall's dialogs to skip before the flag is stored; deactivating only
     * stores the flag.
     */
    public static void setIsAccountActivated(Context context, boolean isActivated)
    {
        if (isActivated)
        {
            EcPayWallUtils paywallUtils = EcPayWallUtils.getInstance();
            paywallUtils.clearDialogsToSkip(context);
        }
        new Preferences(context).setIsAccountActivated(isActivated);
    }

    /**
     * False when there is no active login. The three HTTP 401 codes are caught and leave the
     * result false; any other EcException propagates to the caller.
     */
    public boolean isActiveLoginTokenValid(Context context) throws EcException {
        EcLogin ecLogin = loadActiveLogin(context);
        boolean isValid = false;
        if (ecLogin != null) {
            try {
                isValid = isLoginTokenValid(context, ecLogin);
            } catch (EcException e) {
                if (e.getCode() != EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN
                        && e.getCode() != EcException.Code.HTTP_401_NO_AUTHENTICATION_CHALLENGES
                        && e.getCode() != EcException.Code.HTTP_401_NO_TOKEN) {
                    throw e;
                }
            }
        }
        return isValid;
    }

    /**
     * Logs in again using the stored login's type: Facebook with credentials from Preferences,
     * anonymous, or email with the stored password hash decrypted by CipherUtil. An unknown type
     * is reported to Crashlytics and yields false.
     */
    public boolean relogin(Context context) throws EcException {
        EcLogin ecLogin = loadActiveLogin(context);
        boolean success = false;
        if (ecLogin != null) {
            EcAccount ecAccount = ecLogin.getEcAccount();
            int loginType = ecLogin.getType();
            // Reset so that only a login returned by the new call counts as success; any exception
            // from the attempt is printed and leaves it null.
            ecLogin = null;
            try {
                if (loginType == EcConstants.LoginType.FACEBOOK.getValue()) {
                    Preferences preferences = new Preferences(context);
                    ecLogin = loginByFacebook(context, preferences.getFbUserId(), preferences.getFbAccessToken());
                } else if (loginType == EcConstants.LoginType.ANONYMOUS.getValue()) {
                    ecLogin = loginAnonymous(context);
                } else if (loginType == EcConstants.LoginType.EMAIL.getValue()) {
                    ecLogin = loginByEmail(context, ecAccount.getEmail(), CipherUtil.decrypt(context, ecAccount.getPasswordHash()));
                } else {
                    //Log unknown login type
                    Crashlytics.logException(new EcException(EcException.Code.UNHANDLED,
                            "Unsupported login type in relogin."));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // GCM registration runs only after a successful re-login. An EcException from it
            // propagates out of relogin, unlike the login failures caught above.
            if (ecLogin != null) {
                success = true;
                registerForGcmIfNeeded();
            }
        }
        return success;
    }

    /**
     * checkConditions requires a context and, unless login is disabled, a non-anonymous active
     * login. The processor's boolean result is returned as is.
     */
    public boolean updateAccountInfo(Context context) throws EcException {
        checkConditions(context);
        EcAccount ecAccount = getActiveAccount(context);
        EcAccountInfoProcessor ecAccountRoleTypeProcessor = new EcAccountInfoProcessor(context, this);
        return ecAccountRoleTypeProcessor.updateIdentityAccountMacro(ecAccount, getToken(context));
    }

    /**
     * Rejected when login is disabled. The site language is saved in Preferences before the post,
     * so the local value stays even if the post throws.
     */
    public void postCurrentAccountNativeLanguage(Context context, String siteLanguage) throws EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "Posting changes to language is not supported for app without login.");
        }
        Preferences preferences = new Preferences(context);
        preferences.setSiteLanguage(siteLanguage);

        EcAccountInfoProcessor process = new EcAccountInfoProcessor(context, this);
        process.postAccountNativeLanguage(context, getActiveAccount(context), siteLanguage, getToken(context));
    }

    /**
     * Passes 0 when there is no active login, so preference calls without a login all use account
     * id 0.
     */
    private long loadCurrentAccountId(Context context) {
        long accountId;
        EcLogin login = loadActiveLogin(context);
        accountId = (login == null) ? 0 : login.getAccountId();
        return accountId;
    }

    /**
     * Defaults to the empty string.
     */
    public String getPreferenceString(Context context, String key) {
        return getPreferenceString(context, key, "");
    }

    public String getPreferenceString(Context context, String key, String def) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        return preferenceProcessor.getString(accountId, key, def);
    }

    /**
     * An EcException from the store is printed and swallowed, so the caller cannot tell that the
     * write failed; the same holds for the long and boolean setters.
     */
    public void setPreferenceString(Context context, String key, String value) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        try {
            preferenceProcessor.setString(accountId, key, value);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to 0.
     */
    public long getPreferenceLong(Context context, String key) {
        return getPreferenceLong(context, key, 0);
    }

    public long getPreferenceLong(Context context, String key, long def) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        return preferenceProcessor.getLong(accountId, key, def);
    }

    public void setPreferenceLong(Context context, String key, long value) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        try {
            preferenceProcessor.setLong(accountId, key, value);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false.
     */
    public boolean getPreferenceBoolean(Context context, String key) {
        return getPreferenceBoolean(context, key, false);
    }

    public boolean getPreferenceBoolean(Context context, String key, boolean def) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        return preferenceProcessor.getBoolean(accountId, key, def);
    }

    public void setPreferenceBoolean(Context context, String key, boolean value) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        try {
            preferenceProcessor.setBoolean(accountId, key, value);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the entries for the current account id, which is 0 when nobody is logged in.
     */
    public void clearPreference(Context context) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        preferenceProcessor.clear(accountId);
    }

    public void removePreference(Context context, String key) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        preferenceProcessor.remove(accountId, key);
    }

    public boolean hasPreference(Context context, String key) {
        long accountId = loadCurrentAccountId(context);
        PreferenceProcessor preferenceProcessor = new PreferenceProcessor(context, this);
        return preferenceProcessor.contains(accountId, key);
    }

    /**
     * Skipped with a warning when login or progress sync is disabled. Past that return, login is
     * enabled, so checkConditions has already thrown for a missing or anonymous login, and ecLogin
     * below is non-null.
     */
    public void updateCourseClassVisit(Context context, long courseId) throws EcException {
        if (Config.getDisableLogin(context) || Config.getDisableProgressSync(context)) {
            Log.w(EcAccountManager.class.getSimpleName(), "Not going to send class visit because login or progressing sync is disabled.");
            return;
        }
        checkConditions(context);
        EcLogin ecLogin = EcAccountManager.getInstance().getActiveLogin(context);
        long accountId = ecLogin.getAccountId();
        String arrivalId = ecLogin.getArrivalId();
        EcClassVisitsProcessor processor = new EcClassVisitsProcessor(context, this);
        processor.updateCourseClassVisit(accountId, arrivalId, courseId, getToken(context));
    }

    /**
     * Same guards and flow as the course visit, but posts a dialog id.
     */
    public void updateDialogClassVisit(Context context, long dialogId) throws EcException {
        if (Config.getDisableLogin(context) || Config.getDisableProgressSync(context)) {
            Log.w(EcAccountManager.class.getSimpleName(), "Not going to send class visit because login or progressing sync is disabled.");
            return;
        }
        checkConditions(context);
        EcLogin ecLogin = EcAccountManager.getInstance().getActiveLogin(context);
        long accountId = ecLogin.getAccountId();
        String arrivalId = ecLogin.getArrivalId();
        EcClassVisitsProcessor processor = new EcClassVisitsProcessor(context, this);
        processor.updateDialogClassVisit(accountId, arrivalId, dialogId, getToken(context));
    }

    /**
     * Thin wrapper; any EcException from the post office manager reaches the caller.
     */
    private void registerForGcmIfNeeded() throws EcException {
        EcPostOfficeManager.getInstance().registerForGcm();
    }

    //This is for test purpose
    public void invalidateTokenForTest(Context context) {
        // Saves the replaced access token to the database before the content and progress managers
        // renew their tokens, so they are rebuilt from the replaced value.
        EcLogin ecLogin = getActiveLogin(context);
        ecLogin.setAccessToken("invalidToken");
        ecContentDb.updateLogin(ecLogin);
        EcContentManager.getInstance().renewToken(context);
        EcProgressManager.getInstance().renewToken(context);
    }

    //This is for test purpose
    public void invalidatePasswordForTest(Context context) {
        // The access token is changed only on the loaded object (updateLogin is not called). The
        // account's password hash is replaced and saved, so a later email re-login decrypts the
        // replaced hash.
        EcLogin ecLogin = getActiveLogin(context);
        ecLogin.setAccessToken("invalidToken");
        EcContentManager.getInstance().renewToken(context);
        EcProgressManager.getInstance().renewToken(context);

        EcAccount ecAccount = ecLogin.getEcAccount();
        ecAccount.setPasswordHash("invalidPassword");
        ecContentDb.updateAccount(ecAccount);
    }
}
