/*
 * Logs in with email and password using the same request-token, login-post, verifier and
 * access-token exchange as the anonymous path. EcLoginByEmailPersistTx runs through
 * ecContentDb.callInTx and does several steps in order: it marks all stored logins inactive,
 * builds and saves the login, then saves the account from the reply's "account" object. It then
 * reconciles that account's role-type, partner and class links. Only after the task returns is the
 * logged-in date written to Preferences, and only then may a new GA session start.
 */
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
import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;

public class EcLoginEmailProcessor extends EcBaseProcessor {

	public EcLoginEmailProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}

	public EcLogin loginByEmail(String email, String password, boolean isStartNewGaSession) throws EcException {
		// Null when no login is stored for this email; the parameter builder then omits the
		// identity id.
		EcLogin ecLogin = ecContentDb.loadLoginByEmail(email);
		ecLogin = loginByEmailFromNetwork(ecLogin, email, password);
		// Reached only when the network login and persist task succeed, because every failure
		// leaves as an exception.
		if (isStartNewGaSession) {
			startNewGaSession(ecLogin);
		}
		return ecLogin;
	}

	private EcLogin loginByEmailFromNetwork(EcLogin ecLogin, String email, String password) throws EcException {
		try {
			Map<EcConstants.QueryParamKey, String> parameters = createLoginByEmailParameters(ecLogin, email, password);

			Token requestToken = ecBridgeService.getRequestToken();
			JSONObject loginJson = ecBridgeService.postLogin(context, parameters);
			String verifierString = loginJson.getString("verifier");
			Verifier verifier = new Verifier(verifierString);
			Token accessToken = ecBridgeService.getAccessToken(requestToken, verifier);

			EcLoginByEmailPersistTx ecLoginByEmailPersistTx = new EcLoginByEmailPersistTx(ecLogin, loginJson, password, accessToken);
			EcLogin login = ecContentDb.callInTx(ecLoginByEmailPersistTx);

			// Written only after the transaction task has returned, so a failed save leaves the
			// previous logged-in date in place.
			Preferences prefs = new Preferences(context);
			prefs.setLoggedInDate(new Date());

			return login;

		} catch (JSONException e) {
			throw new EcException(EcException.Code.UNHANDLED, "Failed parsing verifier from loginJson by email.", e);
		} catch (OAuthConnectionException e) {
			throw new EcException(EcException.Code.CONNECTION_FAILED, "Failed to connect to the remote service using Scribe.");
		} catch (EcException e) {
			// HTTP_404_LOGIN_EMAIL_FAILED passes through unchanged so callers can react to that
			// code; every other EcException is rewrapped as UNHANDLED.
			if (e.getCode() == EcException.Code.HTTP_404_LOGIN_EMAIL_FAILED) {
				throw e;
			} else {
				throw new EcException(EcException.Code.UNHANDLED, "Failed to login by email.", e);
			}
		}
	}

	/**
	 * Email and password are always sent; the identity id is added only when a stored login
	 * exists.
	 */
	private Map<EcConstants.QueryParamKey, String> createLoginByEmailParameters(EcLogin ecLogin, String email, String password) {
		Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();

		if (ecLogin != null) {
			parameters.put(EcConstants.QueryParamKey.IDENTITY_ID, ecLogin.getIdentityId());
			parameters.put(EcConstants.QueryParamKey.EMAIL, email);
			parameters.put(EcConstants.QueryParamKey.PASSWORD, password);
		} else {
			parameters.put(EcConstants.QueryParamKey.EMAIL, email);
			parameters.put(EcConstants.QueryParamKey.PASSWORD, password);
		}

		parameters = addRequiredLoginParameters(parameters);
		return parameters;
	}


	private class EcLoginByEmailPersistTx extends ContentPersistTx<EcLogin> {
		private EcLogin ecLogin;
		private JSONObject loginJson;
		private String password;
		private Token accessToken;

		EcLoginByEmailPersistTx(EcLogin ecLogin, JSONObject loginJson, String password, Token accessToken) {
			this.ecLogin = ecLogin;
			this.loginJson = loginJson;
			this.password = password;
			this.accessToken = accessToken;
		}

		@Override
		public EcLogin call() throws Exception {
			ecLogin = createAndPersistLogin();
			return ecLogin;
		}

		private EcLogin createAndPersistLogin() throws JSONException, EcException {
			// Runs inside the same task, before the new login is built and saved.
			EcLoginEmailProcessor.this.ecContentDb.makeAllLoginsInactive();

			ecLogin = createLogin(ecLogin, loginJson, accessToken, EcConstants.LoginType.EMAIL, true);
			ecLogin = persistLogin(ecLogin);
			// The account is created only after persistLogin, because it is keyed to
			// ecLogin.getLoginId().
			createAndPersistAccount(ecLogin);
			return ecLogin;
		}

		private void createAndPersistAccount(EcLogin ecLogin) throws JSONException, EcException {
			// getJSONObject throws JSONException when "account" is missing, which aborts the task
			// before any account data is saved.
			JSONObject accountJson = loginJson.getJSONObject("account");
			// The raw password is used only here; the account receives the result of the outer
			// processor's encryptPassword.
			String passwordHash = EcLoginEmailProcessor.this.encryptPassword(password);
			EcAccount ecAccount = createAccount(accountJson, passwordHash, ecLogin.getLoginId());
			ecAccount = persistAccount(ecAccount);
			// "roleTypeIDs" and "partnerIDs" are required, because getJSONArray throws when either
			// is absent. "studentClassIDs" is optional, read with optJSONArray.
			createAndPersistRoleTypes(ecAccount, accountJson);
			createAndPersistPartners(ecAccount, accountJson);
			createAndPersistClasses(ecAccount, accountJson);
		}

		private void createAndPersistRoleTypes(EcAccount ecAccount, JSONObject accountJson) throws JSONException, EcException {
			List<EcRoleType> ecRoleTypes = new ArrayList<EcRoleType>();
			JSONArray roleTypesJson = accountJson.getJSONArray("roleTypeIDs");
			// Each id in the array gets its own role type, created and persisted before the links
			// are reconciled.
			for (int roleTypeCounter = 0; roleTypeCounter < roleTypesJson.length(); roleTypeCounter++) {
				int roleTypeId = roleTypesJson.getInt(roleTypeCounter);
				EcRoleType ecRoleType = createRoleType(roleTypeId);
				ecRoleType = persistRoleType(ecRoleType);
				ecRoleTypes.add(ecRoleType);
			}
			createAndPersistAccountRoleTypeMatches(ecAccount, ecRoleTypes);
			ecAccount.resetAccountRoleTypeMatches();
		}

		/**
		 * Reuses existing links by position and deletes or adds the rest. Each existing match is
		 * paired in order with the next role type and rebuilt through createAccountRoleTypeMatch.
		 * Existing matches beyond the role-type count are deleted, and role types beyond the
		 * existing matches get new links (null passed). Example: 3 existing matches and 2 role
		 * types leave two rebuilt and one deleted; 1 existing and 3 role types give one rebuilt
		 * and two new. An empty list deletes every existing match.
		 */
		private void createAndPersistAccountRoleTypeMatches(EcAccount ecAccount, List<EcRoleType> ecRoleTypes) {
			List<EcAccountRoleTypeMatch> ecAccountRoleTypeMatches = new ArrayList<EcAccountRoleTypeMatch>();

			Iterator<EcRoleType> roleTypesIterator = ecRoleTypes.iterator();

			Iterable<EcAccountRoleTypeMatch> matchesIterable = ecAccount.getAccountRoleTypeMatches();
			if (matchesIterable != null) {
				Iterator<EcAccountRoleTypeMatch> matchesIterator = matchesIterable.iterator();
				while (matchesIterator.hasNext()) {
					EcAccountRoleTypeMatch ecAccountRoleTypeMatch = matchesIterator.next();
					if (roleTypesIterator.hasNext()) {
						ecAccountRoleTypeMatches.add(createAccountRoleTypeMatch(ecAccountRoleTypeMatch, ecAccount, roleTypesIterator.next()));
					} else {
						ecAccountRoleTypeMatch.delete();
					}
				}
			}
			while (roleTypesIterator.hasNext()) {
				ecAccountRoleTypeMatches.add(createAccountRoleTypeMatch(null, ecAccount, roleTypesIterator.next()));
			}

			// All rebuilt and new links are saved together in one call.
			persistAccountRoleTypeMatchesInTx(ecAccountRoleTypeMatches);
		}

		private void createAndPersistPartners(EcAccount ecAccount, JSONObject accountJson) throws JSONException, EcException {
			List<EcPartner> ecPartners = new ArrayList<EcPartner>();
			JSONArray partnersJson = accountJson.getJSONArray("partnerIDs");
			for (int partnerCounter = 0; partnerCounter < partnersJson.length(); partnerCounter++) {
				int partnerId = partnersJson.getInt(partnerCounter);
				EcPartner ecPartner = createPartner(partnerId);
				ecPartner = persistPartner(ecPartner);
				ecPartners.add(ecPartner);
			}
			createAndPersistAccountPartnerMatches(ecAccount, ecPartners);
			ecAccount.resetAccountPartnerMatches();
		}

		/**
		 * Same positional reconciliation as for role types. Existing partner matches are rebuilt
		 * in order, surplus ones are deleted, and leftover partners get new links.
		 */
		private void createAndPersistAccountPartnerMatches(EcAccount ecAccount, List<EcPartner> ecPartners) {
			List<EcAccountPartnerMatch> ecAccountPartnerMatches = new ArrayList<EcAccountPartnerMatch>();

			Iterator<EcPartner> partnersIterator = ecPartners.iterator();

			Iterable<EcAccountPartnerMatch> matchesIterable = ecAccount.getAccountPartnerMatches();
			if (matchesIterable != null) {
				Iterator<EcAccountPartnerMatch> matchesIterator = matchesIterable.iterator();
				while (matchesIterator.hasNext()) {
					EcAccountPartnerMatch ecAccountPartnerMatch = matchesIterator.next();
					if (partnersIterator.hasNext()) {
						ecAccountPartnerMatches.add(createAccountPartnerMatch(ecAccountPartnerMatch, ecAccount, partnersIterator.next()));
					} else {
						ecAccountPartnerMatch.delete();
					}
				}
			}
			while (partnersIterator.hasNext()) {
				ecAccountPartnerMatches.add(createAccountPartnerMatch(null, ecAccount, partnersIterator.next()));
			}

			persistAccountPartnerMatchesInTx(ecAccountPartnerMatches);
		}

		private void createAndPersistClasses(EcAccount ecAccount, JSONObject accountJson) throws JSONException, EcException {
			List<EcClass> ecClasses = new ArrayList<EcClass>();
			JSONArray classesJson = accountJson.optJSONArray("studentClassIDs");
			// When "studentClassIDs" is absent, class links are left as they are. When it is
			// present but empty, the reconciliation below deletes every existing class link.
			if (classesJson != null) {
				for (int classCounter = 0; classCounter < classesJson.length(); classCounter++) {
					long classId = classesJson.getLong(classCounter);
					EcClass ecClass = createClass(classId);
					ecClass = persistClass(ecClass);
					ecClasses.add(ecClass);
				}
				createAndPersistAccountClassMatches(ecAccount, ecClasses, accountJson);
				ecAccount.resetAccountClassMatches();
			}
		}

		/**
		 * Pairs existing class matches with classes by position, like the role-type and partner
		 * versions. Surplus matches are deleted and leftover classes get new links, then
		 * everything is saved with persistAccountClassMatchesInTx.
		 */
		private void createAndPersistAccountClassMatches(EcAccount ecAccount, List<EcClass> ecClasses, JSONObject accountJson) {
			List<EcAccountClassMatch> ecAccountClassMatches = new ArrayList<EcAccountClassMatch>();

			Iterator<EcClass> classesIterator = ecClasses.iterator();

			Iterable<EcAccountClassMatch> matchesIterable = ecAccount.getAccountClassMatches();
			if (matchesIterable != null) {
				Iterator<EcAccountClassMatch> matchesIterator = matchesIterable.iterator();
				while (matchesIterator.hasNext()) {
					EcAccountClassMatch ecAccountClassMatch = matchesIterator.next();
					if (classesIterator.hasNext()) {
						EcClass ecClass = classesIterator.next();
						ecAccountClassMatches.add(createAccountClassMatch(ecAccountClassMatch, ecAccount, ecClass));
					} else {
						ecAccountClassMatch.delete();
					}
				}
			}
			while (classesIterator.hasNext()) {
				EcClass ecClass = classesIterator.next();
				ecAccountClassMatches.add(createAccountClassMatch(null, ecAccount, ecClass));
			}

			persistAccountClassMatchesInTx(ecAccountClassMatches);
		}

	}
}
