/*
 * Registers a new email account with the backend under an anonymous login's token and stores the
 * returned account locally. registerByEmail first makes sure a usable anonymous login exists, then
 * builds form parameters from user input plus partner id, site language, time zone and device
 * details. It posts them and persists the account JSON, with a hashed password, inside a content
 * database transaction.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.DateHelper;
import com.galteren.android.core.util.DeviceInfoHelper;
import com.galteren.android.core.util.EcConstants.QueryParamKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EcRegisterEmailProcessor extends EcBaseProcessor {
	
	public EcRegisterEmailProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}
	
	/**
	 * A new anonymous login is performed when none is stored or when hasSameIdentityId returns
	 * true for the stored one. Otherwise the stored login's token is reused for the request.
	 */
	public EcAccount registerByEmail(String email, String password, String name, String nativeLanguage, boolean isTeacher) throws EcException {
		EcLogin anonLogin = ecContentDb.loadLoginTypeAnonymous();
		if(anonLogin == null || ecContentDb.hasSameIdentityId(anonLogin)) {
			EcLoginAnonymousProcessor ecLoginProcessor = new EcLoginAnonymousProcessor(context, ecBaseManager);
			anonLogin = ecLoginProcessor.loginAnonymous();
		}
		EcAccount ecAccount = registerByEmailFromNetwork(anonLogin, email, password, name, nativeLanguage, isTeacher);
		return ecAccount;
	}
	
	private EcAccount registerByEmailFromNetwork(EcLogin anonLogin, String email, String password, String name, 
			String nativeLanguage, boolean isTeacher) throws EcException {
		
		Map<QueryParamKey, String> params = createRegisterByEmailParameters(email, password, name, nativeLanguage, isTeacher);
		// The network post runs before the transaction, so a failed request writes nothing
		// locally.
		JSONObject accountJson = ecBridgeService.postAccount(context, params, getToken(anonLogin));
		EcAccountPersistTx ecAccountPersistTx = new EcAccountPersistTx(accountJson, password);
		EcAccount ecAccount = ecContentDb.callInTx(ecAccountPersistTx);
		return ecAccount;
	}
	
	private Map<QueryParamKey, String> createRegisterByEmailParameters(String email, String password,
			String name, String nativeLanguage, boolean isTeacher) {
		
		Map<QueryParamKey, String> params = new HashMap<QueryParamKey, String>();
		params.put(QueryParamKey.EMAIL, email);
		params.put(QueryParamKey.PASSWORD, password);
		params.put(QueryParamKey.NAME, name);
		params.put(QueryParamKey.NATIVE_LANGUAGE, nativeLanguage);
		params.put(QueryParamKey.IS_TEACHER, String.valueOf(isTeacher));
		params.put(QueryParamKey.PARTNER_ID, String.valueOf(Config.getPartnerID(context)));
		return putOtherRegisterByEmailParameters(params);
	}

	/**
	 * Optional device fields are added only when usable: the device id when the UUID is non-empty,
	 * and the phone when the SIM number is non-null and passes isValidPhoneNumber. Keys that fail
	 * these checks are simply not sent.
	 */
	private Map<QueryParamKey, String> putOtherRegisterByEmailParameters(Map<QueryParamKey, String> params) {
		params.put(QueryParamKey.SITE_LANGUAGE, Config.getSiteLanguage(context));
		params.put(QueryParamKey.TIMEZONE, DateHelper.getInstance().getTimeZoneId());
		DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper();
		String uuid = deviceInfoHelper.getDeviceUUID(context);
		String phone = deviceInfoHelper.getSimNumber(context);
		if(uuid.length() > 0) {
			params.put(QueryParamKey.DEVICE_ID, uuid);
		}
		if(phone != null && deviceInfoHelper.isValidPhoneNumber(phone)) {
			params.put(QueryParamKey.PHONE, phone);
		}
		return params;
	}

	private class EcAccountPersistTx extends ContentPersistTx<EcAccount> {
		
		private JSONObject accountJson;
		private String password;
		
		EcAccountPersistTx(JSONObject accountJson, String password) {
			this.accountJson = accountJson;
			this.password = password;
		}
		
		@Override
		public EcAccount call() throws Exception {
			EcAccount ecAccount = createAndPersistAccount();
			return ecAccount;
		}
		
		/**
		 * The plain password is hashed with encryptPassword before the account is built, and only
		 * the hash reaches createAccount. The account is then persisted within the transaction
		 * that call() runs in.
		 */
		private EcAccount createAndPersistAccount() throws JSONException, EcException {
			String passwordHash = encryptPassword(password);
			EcAccount ecAccount = createAccount(accountJson, passwordHash, 0L);
			return persistAccount(ecAccount);
		}
		
	}
	
}
