/*
 * Refreshes a locally stored account from the network account-info call and pushes native-language
 * changes back to the server. updateIdentityAccountMacro builds the query parameters, fetches one
 * account JSON object through ecBridgeService, adds any missing role-type links, then copies the
 * account fields onto the EcAccount and persists it through ecContentDb. postAccountNativeLanguage
 * goes the other way: it changes the in-memory account and sends the new value without touching
 * the database. Both paths share the ecContentDb and ecBridgeService fields inherited from
 * EcBaseProcessor.
 */
package com.galteren.android.core.data.processor;

import static com.galteren.android.core.util.JsonUtil.optBoolean;
import static com.galteren.android.core.util.JsonUtil.optInt;
import static com.galteren.android.core.util.JsonUtil.optLong;
import static com.galteren.android.core.util.JsonUtil.optString;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcRoleType;
import com.galteren.android.core.util.EcConstants.QueryParamKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

public class EcAccountInfoProcessor extends EcBaseProcessor {

	public EcAccountInfoProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}

	/**
	 * Updates fields in the EcAccount DB object with the account info loaded from the network.
	 */
	public boolean updateIdentityAccountMacro(EcAccount ecAccount, Token accessToken) throws EcException {
		//TODO: Unit test method
		Map<QueryParamKey, String> accountInfoRoleTypeIdsParameters = createIdentityAccountMacroParameters(ecAccount);
		// The JSON fetched here is read twice: first for role types, then for the plain account
		// fields.
		JSONObject accountsJson = getAccountInfoFromNetwork(accessToken, accountInfoRoleTypeIdsParameters);
		// Role types are handled before the field update, so the role-type match rows are inserted
		// before updateAccount saves the account.
		boolean hasChanged = roleTypeHasChangedBasedOnJson(ecAccount, accountsJson);
		// Because |= evaluates its right side, the field update and save run whether or not a role
		// type was added.
		hasChanged |= updateAccountInfo(ecAccount, accountsJson);
		return hasChanged;
	}

	/**
	 * Updates the fields of the EcAccount from the account JSON and persists the account.
	 */
	private boolean updateAccountInfo(EcAccount ecAccount, JSONObject accountJson) throws EcException{
		boolean hasChanged = false;
		try{
			ecAccount.setName(optString(accountJson, "name", null));
			ecAccount.setTransliteratedName(optString(accountJson, "transliteratedName",null));
			ecAccount.setEmail(optString(accountJson, "email", null));
			ecAccount.setSiteLanguage(optString(accountJson, "siteLanguage",null));
			ecAccount.setNativeLanguage(optString(accountJson, "nativeLanguage",null));
			ecAccount.setPhone(optString(accountJson, "phone",null));
			ecAccount.setSkypeId(optString(accountJson, "skypeID",null));
			
			// The quoted 'Z' is matched as literal text, so the time zone comes only from the UTC
			// zone set on the next line.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// has() only checks that the key exists, while the isNull() checks below also skip
			// keys whose value is JSON null.
			if(accountJson.has("datePremiumStart")) {
				ecAccount.setDatePremiumStart(sdf.parse(accountJson.getString("datePremiumStart")));
			}
			if(accountJson.has("datePremiumEnd")) {
				ecAccount.setDatePremiumEnd(sdf.parse(accountJson.getString("datePremiumEnd")));
			}
			if(!accountJson.isNull("dateLastAcceptTermsOfUse")) {
				ecAccount.setDateLastAcceptTermsOfUse(sdf.parse(accountJson.getString("dateLastAcceptTermsOfUse")));
			}
			ecAccount.setGeolocatorCountry(optString(accountJson, "geolocatorCountry", null));
			// Unlike the other fields, which fall back to null or false, this passes the account's
			// current Facebook id as the fallback.
			ecAccount.setFacebookId(optLong(accountJson, "facebookID",ecAccount.getFacebookId()));
			ecAccount.setTimezone(optString(accountJson, "timezone", null));
			ecAccount.setIsTeacher(optBoolean(accountJson, "isTeacher", false));
			ecAccount.setIsStudent(optBoolean(accountJson, "isStudent", false));
			
			ecAccount.setAvatarUrl(optString(accountJson, "avatarURL", null));
			
			ecAccount.setCountry(optString(accountJson, "country", null));
			
			if(!accountJson.isNull("dateAdded")) {
				ecAccount.setDateAdded(sdf.parse(accountJson.getString("dateAdded")));
			}
			if(!accountJson.isNull("dateDeactivated")) {
				ecAccount.setDateDeactivated(sdf.parse(accountJson.getString("dateDeactivated")));
			}
			
			if(accountJson.has("dateSubscriptionExpiration")) {
				ecAccount.setDateSubscriptionExpiration(sdf.parse(accountJson.getString("dateSubscriptionExpiration")));
			}
			
			// The fallback here is null, so these ids may be stored as null Integers.
			ecAccount.setSignupChannelId(optInt(accountJson, "signupChannelID", null));
			ecAccount.setAccountRegistrationTagId(optInt(accountJson, "accountRegistrationTagID", null));
			ecAccount.setRegisterOrigin(optString(accountJson, "registerOrigin", null));
			
			ecAccount.setHasStudents(optBoolean(accountJson, "hasStudents", false));
			
			if(!accountJson.isNull("lastVisitDate")) {
				// The pattern switches to date-only just for this last field, so all earlier dates
				// are parsed with the full timestamp pattern; the parsed date lands at midnight
				// UTC.
				sdf.applyLocalizedPattern("yyyy-MM-dd");
				ecAccount.setLastVisitDate(sdf.parse(accountJson.getString("lastVisitDate")));
			}
			
			// update the account
			ecContentDb.updateAccount(ecAccount);
		}catch(JSONException e){
			// Any failure escapes before updateAccount runs, so nothing is saved, but the setters
			// already applied stay on the in-memory ecAccount.
			throw new EcException(EcException.Code.ASSERT, "Unable to parse account JSON.", e);
		} catch (ParseException e) {
			throw new EcException(EcException.Code.ASSERT, "Unable to parse date time field.", e);
		}
		
		return hasChanged;
	}
	/**
	 * Only adds links for ids in roleTypeIDs and never removes existing ones. A JSONException,
	 * such as a missing roleTypeIDs array or a non-numeric element, is printed and swallowed, and
	 * whatever was added before it still counts.
	 */
	private boolean roleTypeHasChangedBasedOnJson(EcAccount ecAccount,
			JSONObject accountJson){
		boolean roleTypeHasChanged = false;
		try { 
			JSONArray roleTypeIds = accountJson.getJSONArray("roleTypeIDs");
			for( int roleTypeIndex = 0 ; roleTypeIndex < roleTypeIds.length() ; ++roleTypeIndex ){ 
				long roleTypeId = roleTypeIds.getLong(roleTypeIndex);
				roleTypeHasChanged |= addRoleTypeIfNotAdded(ecAccount, roleTypeId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return roleTypeHasChanged;
	}
	
	/**
	 * Returns true only when it inserts a new match. For example, with CSV "3,7": id 7 is found
	 * and returns false, while id 5 creates role type 5 if it is unknown, links it and returns
	 * true.
	 */
	private boolean addRoleTypeIfNotAdded(EcAccount ecAccount,
			final long roleTypeId) { 
		//TODO: unit test method
		boolean roleTypeAdded = false;
		
		boolean roleTypeFound = false;
		// Each non-empty CSV entry must parse as an integer; an empty CSV splits into one empty
		// string, which is skipped.
		String[] stringRoleTypeList = ecAccount.getRoleTypeIdsCsv().split(",");
		for(String stringRoleType: stringRoleTypeList){
			if(stringRoleType.length() == 0){
				continue;
			}
			// A non-numeric entry throws NumberFormatException, which the caller's JSONException
			// catch does not stop.
			int roleType = Integer.parseInt(stringRoleType);
			if(roleTypeId == roleType){
				roleTypeFound = true;
				break;
			}
		}

		
		// The role-type row must exist before the match that refers to it is inserted.
		if( !roleTypeFound ){
			// get role type
			EcRoleType ecRoleType = ecContentDb.loadRoleType(roleTypeId);
			
			// create if doesn't exist
			if (ecRoleType == null) {
				ecRoleType = new EcRoleType(roleTypeId);
				ecContentDb.insertRoleType(ecRoleType);
			}

			// create role type match
			EcAccountRoleTypeMatch match = new EcAccountRoleTypeMatch();
			match.setRoleTypeId(ecRoleType.getRoleTypeId());
			match.setAccountId(ecAccount.getAccountId());
			
			// persist
			match = ecContentDb.insertAccountRoleTypeMatch(match);
			
			// add to role type matches
			ecAccount.getAccountRoleTypeMatches().add(match);
			roleTypeAdded = true;
		}
		
		return roleTypeAdded;
	}
	
	private JSONObject getAccountInfoFromNetwork(Token accessToken, Map<QueryParamKey, String> accountInfoParameters) throws EcException {
		JSONObject accountsJson =  ecBridgeService.getAccountInfoFromNetwork(context, accessToken, accountInfoParameters);
		return accountsJson;
	}

	private Map<QueryParamKey, String> createIdentityAccountMacroParameters(EcAccount ecAccount) {
		Map<QueryParamKey, String> param = new HashMap<QueryParamKey, String>();
		// getAccountId() is unboxed here, so a null account id throws NullPointerException.
		param.put(QueryParamKey.ACCOUNT_ID, Long.toString(ecAccount.getAccountId().longValue()));
		// The comma-separated field list is sent as the FIELDS parameter; roleTypeIDs in it
		// supplies the array read by roleTypeHasChangedBasedOnJson.
		param.put(QueryParamKey.FIELDS,
		"accountID,name,transliteratedName,email,siteLanguage,nativeLanguage,phone,skypeID,roleTypeIDs," +
		"partnerIDs,channelIDs,datePremiumStart,datePremiumEnd,dateLastAcceptTermsOfUse,geolocatorCountry,facebookID," +
		"loggedInThroughFacebookAPI,timezone,studentClassIDs,isTeacher,isStudent,classStatus,avatarURL,country,dateAdded," +
		"dateDeactivated,dateSubscriptionExpiration,signupChannelID,accountRegistrationTagID,registerOrigin,hasStudents,isAnonymous");
		return param;
	}

	/**
	 * The new value is set on the in-memory account before the call and is not saved to the
	 * database here, so if the post throws, the object still holds the new language.
	 */
	public void postAccountNativeLanguage(Context context, EcAccount ecAccount, String siteLanguage, Token accessToken) throws EcException {
		// apply local change
		ecAccount.setNativeLanguage(siteLanguage);
		
		// post native language
		Map<QueryParamKey, String> parameters = createPostNativeLanguageParameters(ecAccount.getAccountId(), siteLanguage);
		
		ecBridgeService.setAccountNativeLanguage(context, parameters, accessToken);
	}
	
	private Map<QueryParamKey, String> createPostNativeLanguageParameters(long accountId, String siteLanguage) {
		Map<QueryParamKey, String> parameters = new HashMap<QueryParamKey, String>();
		parameters.put(QueryParamKey.ACCOUNT_ID, Long.toString(accountId));
		parameters.put(QueryParamKey.NATIVE_LANGUAGE, siteLanguage);
		return parameters;
	}
}
