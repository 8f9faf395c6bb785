/*
 * Base for data managers: holds the shared content and progress databases and service singletons,
 * one OAuth token cache and the login guard checks. The constructor only fetches singletons;
 * init(Context) must run before they are used. The token field is static, so every manager
 * instance shares one cached token: getToken builds it lazily from the active login, renewToken
 * rebuilds it at once and clearToken makes the next getToken rebuild it. Which login counts as
 * active depends on Config's disable-login flag.
 */
package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.processor.EcApplicationLicenseKeyProcessor;
import com.galteren.android.core.data.processor.EcBridgeService;
import com.galteren.android.core.data.processor.EcContentDb;
import com.galteren.android.core.data.processor.EcPostOfficeService;
import com.galteren.android.core.data.processor.EcProgressDb;
import com.galteren.android.core.data.processor.EcReportCardService;
import com.galteren.android.core.data.processor.EcTokenValidatorProcessor;
import com.galteren.android.core.util.Config;

import java.util.List;

import org.scribe.model.Token;

public class EcBaseManager {

    protected EcContentDb ecContentDb;
    protected EcProgressDb ecProgressDb;
    protected EcBridgeService ecBridgeService;
    protected EcReportCardService ecReportCardService;
    /**
     * Static, so it is shared by all manager instances. Null means not yet built, cleared, or
     * built while no login was active; in those cases getToken tries again on each call.
     */
    private static Token token;
    protected EcPostOfficeService ecPostOfficeService;

    /**
     * Takes no Context; only fetches the singletons, which are initialised later in init.
     */
    protected EcBaseManager() {
        ecContentDb = EcContentDb.getInstance();
        ecProgressDb = EcProgressDb.getInstance();
        ecBridgeService = EcBridgeService.getInstance();
        ecReportCardService = EcReportCardService.getInstance();
        ecPostOfficeService = EcPostOfficeService.getInstance();
    }

    /**
     * Passes the same context to each database and service.
     */
    protected void init(Context context) {
        ecContentDb.init(context);
        ecProgressDb.init(context);
        ecBridgeService.init(context);
        ecReportCardService.init(context);
        ecPostOfficeService.init(context);
    }

    public EcContentDb getContentDb() {
        return ecContentDb;
    }

    public EcProgressDb getProgressDb() {
        return ecProgressDb;
    }

    public EcBridgeService getBridgeService() {
        return ecBridgeService;
    }

    public EcReportCardService getReportCardService() {
        return ecReportCardService;
    }

    /**
     * Builds the token on first use. If no login is active it returns null and rebuilds on the
     * next call.
     */
    protected Token getToken(Context context) {
        if (token == null) {
            token = createTokenFromActiveLogin(context);
        }
        return token;
    }

    /**
     * Rebuilds at once and may store null when there is no active login.
     */
    protected void renewToken(Context context) {
        token = createTokenFromActiveLogin(context);
    }

    protected void clearToken() {
        token = null;
    }

    protected EcLogin loadLoginTypeAnonymous() {
        return ecContentDb.loadLoginTypeAnonymous();
    }

    /**
     * With login disabled, the anonymous login row is always used, even if another login is
     * stored.
     */
    protected EcLogin loadActiveLogin(Context context) {
        EcLogin ecLogin;
        if (Config.getDisableLogin(context)) {
            ecLogin = ecContentDb.loadLoginTypeAnonymous();
        } else {
            ecLogin = ecContentDb.loadActiveLogin();
        }
        return ecLogin;
    }

    protected EcLogin detachLogin(EcLogin ecLogin) {
        return ecContentDb.detachLogin(ecLogin);
    }

    protected EcLogin detachAndloadLogin(EcLogin ecLogin) {
        return ecContentDb.detachAndloadLogin(ecLogin);
    }

    /**
     * A new validator for each call; its EcException propagates, and callers such as
     * isActiveLoginTokenValid filter it by code.
     */
    protected boolean isLoginTokenValid(Context context, EcLogin ecLogin) throws EcException {
        EcTokenValidatorProcessor ecTokenValidator = new EcTokenValidatorProcessor(context, this);
        return ecTokenValidator.isLoginTokenValid(ecLogin);
    }

    /**
     * Sends the shared cached token, building it first if needed.
     */
    protected String loadApplicationLicenseKey(Context context) throws EcException {
        String applicationLicenseKey;
        EcApplicationLicenseKeyProcessor ecApplicationLicenseKeyProcessor =
                new EcApplicationLicenseKeyProcessor(context, this);

        applicationLicenseKey = ecApplicationLicenseKeyProcessor.loadApplicationLicenseKey(getToken(context));
        return applicationLicenseKey;
    }

    /**
     * Three rules: context not null; an active login exists; and its account id is not 0, the last
     * two applying only while login is enabled. For example, an anonymous login with id 0 while
     * login is enabled throws NO_ACTIVE_LOGIN.
     */
    protected void checkConditions(Context context) throws EcException {
        if (context == null) {
            throw new EcException(EcException.Code.ASSERT,
                    "Context must not be null.");
        }
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin == null && !Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN,
                    "Expecting for an active login. Please re-authenticate.");
        }
        if (activeEcLogin != null && activeEcLogin.getAccountId() == 0 && !Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN,
                    "Expecting for non-anonymous active login. Please re-authenticate.");
        }
    }

    /**
     * Same login rules, but checks the dialog for null instead of the context.
     */
    protected void checkConditions(Context context, EcDialog ecDialog) throws EcException {
        if (ecDialog == null) {
            throw new EcException(EcException.Code.ASSERT, "Expecting the ecDialog to be not null.");
        }
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin == null && !Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN,
                    "Expecting for an active login. Please re-authenticate.");
        }
        if (activeEcLogin != null && activeEcLogin.getAccountId() == 0 && !Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN,
                    "Expecting for non-anonymous active login. Please re-authenticate.");
        }
    }

    /**
     * Only a null list is rejected; an empty list passes.
     */
    protected void checkConditions(Context context, List<EcDialog> ecDialogs) throws EcException {
        if (ecDialogs == null) {
            throw new EcException(EcException.Code.ASSERT,
                    "Expecting the ecDialogs to be not null.");
        }
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin == null && !Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN,
                    "Expecting for an active login. Please re-authenticate.");
        }
        if (activeEcLogin != null && activeEcLogin.getAccountId() == 0 && !Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN,
                    "Expecting for non-anonymous active login. Please re-authenticate.");
        }
    }

    /**
     * Pairs the stored access token and secret; returns null when no login is active.
     */
    private Token createTokenFromActiveLogin(Context context) {
        Token token = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            token = new Token(activeEcLogin.getAccessToken(), activeEcLogin.getAccessSecret());
        }
        return token;
    }


    /**
     * Returns the shared post office service.
     */
    public EcPostOfficeService getPostOfficeService() {
        return ecPostOfficeService;
    }
}
