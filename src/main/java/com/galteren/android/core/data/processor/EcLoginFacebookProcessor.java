package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountClassMatch;
import com.galteren.android.core.data.db.content.EcAccountPartnerMatch;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcClass;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.content.EcPartner;
import com.galteren.android.core.data.db.content.EcRoleType;
import com.galteren.android.core.util.DateHelper;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;
import org.scribe.model.Verifier;

/**
 * Processor for login by facebook.
 */
public class EcLoginFacebookProcessor extends EcBaseProcessor
{
    /**
     * Constructor - create and initialize EcLoginFacebookProcessor instance.
     * 
     * @param context that owns this processor.
     * @param ecBaseManager that manages this instance.
     */
    public EcLoginFacebookProcessor(Context context, EcBaseManager ecBaseManager)
    {
        super(context, ecBaseManager);
    }

    /**
     * Determine if the data store contains a login with id equal to the facebook argument, if yes,
     * update the login from network with token; otherwise obtain the login from network with
     * token.
     * 
     * @param facebookId is the user's facebook identity numeric id (not name).
     * @param facebookAccessToken facebook access token, validate the user using the facebook token.
     * @param isStartNewGaSession true to start a new google analytics session.
     * @return is an EcLogin instance.
     * @throws EcException is thrown when network error occur, or when database can't be updated.
     */
    public EcLogin loginByFacebook(String facebookId, String facebookAccessToken, boolean isStartNewGaSession) throws EcException {
        // Load login by facebook id.
        EcLogin ecLogin = ecContentDb.loadLoginByFacebookId(Long.valueOf(facebookId));
        // Load login from network based on facebook login.
        ecLogin = loginByFacebookFromNetwork(ecLogin, facebookId, facebookAccessToken);
        // If requested start new Google Analytics session.
        if (isStartNewGaSession) {
            startNewGaSession(ecLogin);
        }
        return ecLogin;
    }

    /**
     * Log in by facebook through the network and persist the resulting login.
     * 
     * @throws EcException when network transaction fails.
     */
    private EcLogin loginByFacebookFromNetwork(EcLogin ecLogin, String facebookId, String facebookAccessToken)
    throws EcException
    {
        // Failures are split in two: a JSONException, such as a missing verifier, gets its own
        // message. Everything else is wrapped as UNHANDLED, including EcException from the bridge
        // or the persist transaction.
        try {
            Map<EcConstants.QueryParamKey, String> parameters = createLoginByFacebookParameters(ecLogin, facebookId, facebookAccessToken);
            // The order matters. A request token is taken first, then the login post returns a
            // verifier, and the verifier is exchanged together with this same request token for
            // the access token.
            Token requestToken = ecBridgeService.getRequestToken();
            JSONObject loginJson = ecBridgeService.postLoginFacebook(context, parameters);
            // getString throws JSONException when "verifier" is absent, so that case is reported
            // by the first catch.
            String verifierString = loginJson.getString("verifier");
            Verifier verifier = new Verifier(verifierString);
            Token accessToken = ecBridgeService.getAccessToken(requestToken, verifier);
            // The facebook id is parsed as a Long again. A non-numeric id has already failed in
            // loginByFacebook with a NumberFormatException, outside this try block.
            EcLoginByFacebookPersistTx ecLoginByFacebookPersistTx = new EcLoginByFacebookPersistTx(ecLogin, loginJson, accessToken, Long.valueOf(facebookId));
            // Login, account, role types, partners and classes are written through a single
            // callInTx call. The logged-in date below is recorded only after that call returns.
            EcLogin login = ecContentDb.callInTx(ecLoginByFacebookPersistTx);
            Preferences prefs = new Preferences(context);
            prefs.setLoggedInDate(new Date());
            return login;
        } catch (JSONException e) {
            throw new EcException(EcException.Code.UNHANDLED, "Failed parsing verifier from loginJson by facebook.", e);
        } catch (Exception e) {
            throw new EcException(EcException.Code.UNHANDLED, "Failed to login by facebook.", e);
        }
    }

    private Map<EcConstants.QueryParamKey, String> createLoginByFacebookParameters(EcLogin ecLogin, String facebookId, String facebookAccessToken)
    {
        // Create parameter map.
        Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
        // When a login for this facebook id already exists, its identity id is sent too. Otherwise
        // only the facebook credentials go out.
        if (ecLogin != null) {
            parameters.put(EcConstants.QueryParamKey.IDENTITY_ID, ecLogin.getIdentityId());
            parameters.put(EcConstants.QueryParamKey.FACEBOOK_ID, facebookId);
            parameters.put(EcConstants.QueryParamKey.FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
        } else {
            parameters.put(EcConstants.QueryParamKey.FACEBOOK_ID, facebookId);
            parameters.put(EcConstants.QueryParamKey.FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
        }
        // Create timezone parameter and add to parameter map.
        parameters.put(EcConstants.QueryParamKey.TIMEZONE, DateHelper.getInstance().getTimeZoneId());
        // The timezone is put in before the required login parameters are added.
        return addRequiredLoginParameters(parameters);
    }

    /**
      * Nested Login Tx class encapsulates persist transactions for login, account, role types, partners and classes.
     */
    private class EcLoginByFacebookPersistTx extends EcBaseProcessor.ContentPersistTx<EcLogin>
    {
        private EcLogin ecLogin;
        private JSONObject loginJson;
        private Token accessToken;
        private Long facebookId;

        /**
         * Holds the values the transaction needs, because call() takes no arguments.
         */
        EcLoginByFacebookPersistTx(EcLogin ecLogin, JSONObject loginJson, Token accessToken, Long facebookId)
        {
            super();
            this.ecLogin=ecLogin;
            this.loginJson=loginJson;
            this.accessToken=accessToken;
            this.facebookId=facebookId;
        }
        
        /**
         * Create and persist login, account, role types, partners and classes.
         * 
         * @return the EcLogin instance created.
         */
        @Override
        public EcLogin call() throws Exception
        {
            // Worker creates, persists, and returns login.
            EcLogin ecLogin = createAndPersistLogin();
            return ecLogin;
        }

        /**
         * Create and persist login.
         * 
         * @return the EcLogin instance created.
         * @throws EcException when persist fails.
         */
        private EcLogin createAndPersistLogin()
        throws JSONException, EcException
        {
            // Make all existing EcLogins inactive.
            EcLoginFacebookProcessor.this.ecContentDb.makeAllLoginsInactive();
            // Create login.
            ecLogin = createLogin(ecLogin, loginJson, accessToken, EcConstants.LoginType.FACEBOOK, true);
            // Persist login.
            ecLogin = persistLogin(ecLogin);
            // Create and persist account.
            createAndPersistAccount(ecLogin);
            return ecLogin;
        }

        /**
         * Create and persist account.
         * 
         * @throws EcException when account persist fails.
         */
        private void createAndPersistAccount(EcLogin ecLogin)
        throws JSONException, EcException
        {
            // Get JSONObject containing account data.
            JSONObject accountJson = loginJson.getJSONObject("account");
            // Create EcAccount and set account data.
            EcAccount ecAccount = createAccount(accountJson, null, ecLogin.getLoginId());
            // The facebook id on the account comes from the caller, not from the account JSON.
            ecAccount.setFacebookId(facebookId);
            // Persist account.
            ecAccount = persistAccount(ecAccount);
            // Create and persist roles.
            createAndPersistRoleTypes(ecAccount, accountJson);
            // Create and persist partners.
            createAndPersistPartners(ecAccount, accountJson);
            // Create and persist classes.
            createAndPersistClasses(ecAccount, accountJson);
        }

        /**
         * Create and persist the role types listed in the account JSON.
         */
        private void createAndPersistRoleTypes(EcAccount ecAccount, JSONObject accountJson)
        throws JSONException, EcException
        {
            // Create EcRoleType list.
            List<EcRoleType> ecRoleTypes = new ArrayList<EcRoleType>();
            // Get JSONArray for role type id list.
            JSONArray roleTypesJson = accountJson.getJSONArray("roleTypeIDs");
            // Iterate role type list.
            for (int roleTypeCounter = 0; roleTypeCounter < roleTypesJson.length(); roleTypeCounter++) {
                // Get role type id.
                int roleTypeId = roleTypesJson.getInt(roleTypeCounter);
                // Create role type.
                EcRoleType ecRoleType = createRoleType(roleTypeId);
                // Persist the role type.
                ecRoleType = persistRoleType(ecRoleType);
                // Add role type to list.
                ecRoleTypes.add(ecRoleType);
            }
            // Create and persist account role type matches.
            createAndPersistAccountRoleTypeMatches(ecAccount, ecRoleTypes);
            // Reset cached account role type matches.
            ecAccount.resetAccountRoleTypeMatches();
        }

        /**
         * Create and persist account role type matches.
         */
        private void createAndPersistAccountRoleTypeMatches(EcAccount ecAccount, List<EcRoleType> ecRoleTypes)
        {
            // Create account role type match list to persist.
            List<EcAccountRoleTypeMatch> ecAccountRoleTypeMatches = new ArrayList<EcAccountRoleTypeMatch>();
            // Get roles iterator.
            Iterator<EcRoleType> roleTypesIterator = ecRoleTypes.iterator();
            // Updated existing role type matches.
            Iterable<EcAccountRoleTypeMatch> matchesIterable = ecAccount.getAccountRoleTypeMatches();
            // Existing matches are reused in order. The first ones are rewritten with the new role
            // types, extra ones are deleted, and leftover role types get new rows. Example: 3
            // existing and 2 role types gives 2 updated and 1 deleted. 1 existing and 3 role types
            // gives 1 updated and 2 new.
            if (matchesIterable != null) {
                // Get iterator for existing EcAccountRoleTypeMatch instances.
                Iterator<EcAccountRoleTypeMatch> matchesIterator = matchesIterable.iterator();
                while (matchesIterator.hasNext()) {
                    // Get existing EcAccountRole type match.
                    EcAccountRoleTypeMatch ecAccountRoleTypeMatch = matchesIterator.next();
                    // Both iterators advance together, so the pairing of old rows with new role
                    // types depends only on list order.
                    if (roleTypesIterator.hasNext()) {
                        // Add role type match to be persisted.
                        ecAccountRoleTypeMatches.add(createAccountRoleTypeMatch(ecAccountRoleTypeMatch, ecAccount, roleTypesIterator.next()));
                    } else {
                        // Delete remaining EcAccountRoleTypeMatch instances.
                        ecAccountRoleTypeMatch.delete();
                    }
                }
            }
            // Create new EcAccountRoleTypeMatch instances.
            while (roleTypesIterator.hasNext()) {
                // Passing null instead of an existing match creates a fresh row.
                ecAccountRoleTypeMatches.add(createAccountRoleTypeMatch(null, ecAccount, roleTypesIterator.next()));
            }
            // Persist account role type match list in transaction.
            persistAccountRoleTypeMatchesInTx(ecAccountRoleTypeMatches);
        }

        /**
         * Create and persist the partners listed in the account JSON, if any.
         */
        private void createAndPersistPartners(EcAccount ecAccount, JSONObject accountJson)
        throws JSONException, EcException
        {
            // Create EcPartner list.
            List<EcPartner> ecPartners = new ArrayList<EcPartner>();
            // Get JSONArray for partner id list.
            JSONArray partnersJson = accountJson.optJSONArray("partnerIDs");
            // partnerIDs is optional. When it is absent, existing partner matches are left
            // untouched. An empty array deletes them all. roleTypeIDs, by contrast, is read with
            // getJSONArray and must be present.
            if (partnersJson != null) {
                // Iterate partner list.
                for (int PartnerCounter = 0; PartnerCounter < partnersJson.length(); PartnerCounter++) {
                    // Get partner id.
                    int partnerId = partnersJson.getInt(PartnerCounter);
                    // Create partner.
                    EcPartner ecPartner = createPartner(partnerId);
                    // Persist the partner.
                    ecPartner = persistPartner(ecPartner);
                    // Add partner to list.
                    ecPartners.add(ecPartner);
                }
                // Create and persist account partner matches.
                createAndPersistAccountPartnerMatches(ecAccount, ecPartners);
                // Reset cached account partner matches.
                ecAccount.resetAccountPartnerMatches();
            }
        }

        /**
         * Create and persist account partner matches.
         */
        private void createAndPersistAccountPartnerMatches(EcAccount ecAccount, List<EcPartner> ecPartners)
        {
            // Create account partner match list to persist.
            List<EcAccountPartnerMatch> ecAccountPartnerMatches = new ArrayList<EcAccountPartnerMatch>();
            // Get partners iterator.
            Iterator<EcPartner> partnersIterator = ecPartners.iterator();
            // Updated existing partner matches.
            Iterable<EcAccountPartnerMatch> matchesIterable = ecAccount.getAccountPartnerMatches();
            // This uses the same reuse, delete and append scheme as the role type matches.
            if (matchesIterable != null) {
                // Get iterator for existing EcAccountPartnerMatch instances.
                Iterator<EcAccountPartnerMatch> matchesIterator = matchesIterable.iterator();
                while (matchesIterator.hasNext()) {
                    // Get existing EcAccountPartnerMatch.
                    EcAccountPartnerMatch ecAccountPartnerMatch = matchesIterator.next();
                    if (partnersIterator.hasNext()) {
                        // Add partner match to be persisted.
                        ecAccountPartnerMatches.add(createAccountPartnerMatch(ecAccountPartnerMatch, ecAccount, partnersIterator.next()));
                    } else {
                        // Delete remaining EcAccountPartnerMatch instances.
                        ecAccountPartnerMatch.delete();
                    }
                }
            }
            // Create new EcAccountPartnerMatch instances.
            while (partnersIterator.hasNext()) {
                ecAccountPartnerMatches.add(createAccountPartnerMatch(null, ecAccount, partnersIterator.next()));
            }
            // Persist account partner match list in transaction.
            persistAccountPartnerMatchesInTx(ecAccountPartnerMatches);
        }

        /**
         * Create and persist the classes listed in the account JSON, if any.
         */
        private void createAndPersistClasses(EcAccount ecAccount, JSONObject accountJson)
        throws JSONException, EcException
        {
            // Create EcClass list.
            List<EcClass> ecClasses = new ArrayList<EcClass>();
            // Get JSONArray for class id list.
            JSONArray classesJson = accountJson.optJSONArray("studentClassIDs");
            // studentClassIDs is optional. When it is absent, class matches stay as they are, and
            // an empty array removes them all.
            if (classesJson != null) {
                // Iterate class list.
                for (int classCounter = 0; classCounter < classesJson.length(); classCounter++) {
                    // Get class id.
                    long classId = classesJson.getLong(classCounter);
                    // Create class and persist EcClass.
                    EcClass ecClass = createClass(classId);
                    // Each class is persisted before being matched, so the match refers to a
                    // stored class.
                    ecClass = persistClass(ecClass);
                    // Add class to list.
                    ecClasses.add(ecClass);
                }
                // Create and persist account class matches.
                createAndPersistAccountClassMatches(ecAccount, ecClasses, accountJson);
                // Reset cached account class matches.
                ecAccount.resetAccountClassMatches();
            }
        }

        /**
         * Create and persist account class matches.
         */
        private void createAndPersistAccountClassMatches(EcAccount ecAccount, List<EcClass> ecClasses, JSONObject accountJson)
        {
            // Create account class match list to persist.
            List<EcAccountClassMatch> ecAccountClassMatches = new ArrayList<EcAccountClassMatch>();
            // Get class iterator.
            Iterator<EcClass> classesIterator = ecClasses.iterator();
            // Updated existing account class matches.
            Iterable<EcAccountClassMatch> matchesIterable = ecAccount.getAccountClassMatches();
            // This uses the same reuse, delete and append scheme as the role type matches, applied
            // to classes.
            if (matchesIterable != null) {
                // Get iterator for existing EcAccountClassMatch instances.
                Iterator<EcAccountClassMatch> matchesIterator = matchesIterable.iterator();
                while (matchesIterator.hasNext()) {
                    // Get existing EcAccountClassMatch.
                    EcAccountClassMatch ecAccountClassMatch = matchesIterator.next();
                    if (classesIterator.hasNext()) {
                        // Update EcClass instance.
                        EcClass ecClass = classesIterator.next();
                        // Add class match to be persisted.
                        ecAccountClassMatches.add(createAccountClassMatch(ecAccountClassMatch, ecAccount, ecClass));
                    } else {
                        // Delete remaining EcAccountClassMatch instances.
                        ecAccountClassMatch.delete();
                    }
                }
            }
            // Create new EcAccountClassMatch instances.
            while (classesIterator.hasNext()) {
                EcClass ecClass = classesIterator.next();
                ecAccountClassMatches.add(createAccountClassMatch(null, ecAccount, ecClass));
            }
            // Persist account class match list in transaction.
            persistAccountClassMatchesInTx(ecAccountClassMatches);
        }
        
    }

}
