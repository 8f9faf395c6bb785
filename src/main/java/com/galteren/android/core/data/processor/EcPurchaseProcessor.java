/*
 * Validates in-app subscription purchases with the backend and keeps the local content database in
 * step with the result. Public entry points either take a new receipt or load a stored purchase,
 * then build query parameters from the app package name and a version name. They call the bridge
 * service and pass the response to one of two inner transaction objects. Each transaction has
 * prepare() called first, before ecContentDb.callInTx, to build the purchase entity and parse the
 * role type id, and its call() relies on that state when it writes rows. A role type granted by
 * the backend is linked to the account in the database and also in the account's in-memory match
 * list.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcException.Code;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.data.db.content.EcRoleType;
import com.galteren.android.core.payment.DefaultPaymentReceiptFactory;
import com.galteren.android.core.payment.PaymentMethod.Name;
import com.galteren.android.core.payment.PaymentReceipt;
import com.galteren.android.core.util.EcConstants.PurchaseType;
import com.galteren.android.core.util.EcConstants.QueryParamKey;
import com.galteren.android.core.util.EcConstants.ValidationStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

public class EcPurchaseProcessor extends EcBaseProcessor {
	
	public EcPurchaseProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}
	
	/**
	 * Returns null when no failed purchase is stored for this account and payment method.
	 * Otherwise it rebuilds a receipt and purchase type from the stored row and runs them through
	 * validateInAppPurchase, so the caller gets the newly persisted entity and any network error
	 * propagates.
	 */
	public EcInAppPurchase validateLastFailedInAppPurchase(EcAccount ecAccount, Token accessToken, String paymentMethodName) throws EcException {
		EcInAppPurchase ecInAppPurchase = ecContentDb.loadLastFailedInAppSubscriptionPurchase(ecAccount.getAccountId(), paymentMethodName); 
		if (ecInAppPurchase != null) {
			PaymentReceipt paymentReceipt = new DefaultPaymentReceiptFactory().getPaymentReceipt(ecInAppPurchase);
			PurchaseType type = PurchaseType.toEnum(ecInAppPurchase.getType());
			ecInAppPurchase = validateInAppPurchase(ecAccount, paymentReceipt, type, accessToken);
		}
		return ecInAppPurchase;
	}
	
	/**
	 * Returns null when nothing is stored. Otherwise it queries the backend with the stored
	 * purchase's version name and returns either the refreshed entity or, when offline or when
	 * nothing matches, the stored one unchanged.
	 */
	public EcInAppPurchase syncLastInAppPurchase(EcAccount ecAccount, Token accessToken, String paymentMethodName) throws EcException {
		EcInAppPurchase ecInAppPurchase = ecContentDb.loadLastInAppSubscriptionPurchase(ecAccount.getAccountId(), paymentMethodName);
		if (ecInAppPurchase != null) {
			String versionName = ecInAppPurchase.getVersionName();
			Map<QueryParamKey, String> params = createLoadInAppPurchaseParameters(versionName);
			ecInAppPurchase = syncLastInAppPurchase(accessToken, params, ecInAppPurchase);
		}
		return ecInAppPurchase;
	}
	
	public List<EcInAppPurchase> loadInAppSubscriptionPurchases(long accountId) {
		return ecContentDb.loadInAppSubscriptionPurchases(accountId);
	}
	
	private void removeInAppPurchase(long accountId, String invoiceNumber, String paymentMethodName) throws EcException {
		ecContentDb.removeInAppPurchase(accountId, invoiceNumber, paymentMethodName);
	}
	
	/**
	 * Adds cleanup for one server error. On HTTP_500_PURCHASE_TOKEN_NOT_FOUND, the local row for
	 * this invoice number and payment method is deleted, and for Google receipts the orderId and
	 * purchaseToken are attached to a non-fatal Crashlytics report. The original exception is then
	 * rethrown. A receipt that is not valid JSON, or that lacks either key, replaces it with an
	 * UNHANDLED EcException, and an error from the delete propagates instead.
	 */
	public EcInAppPurchase validateInAppPurchase(EcAccount ecAccount, PaymentReceipt paymentReceipt, PurchaseType type, Token accessToken) throws EcException {
		Map<QueryParamKey, String> params = createValidateInAppPurchaseParameters(paymentReceipt.getVersionName());
		EcInAppPurchase ecInAppPurchase;
		try {
			ecInAppPurchase = validateInAppPurchaseFromNetwork(ecAccount, paymentReceipt, type, accessToken, params);
		} catch (EcException e) {
			if (e.getCode() == Code.HTTP_500_PURCHASE_TOKEN_NOT_FOUND) {
				try {
					removeInAppPurchase(ecAccount.getAccountId(), paymentReceipt.getInvoiceNumber(), paymentReceipt.getPaymentMethodName().name());
					if (paymentReceipt.getPaymentMethodName() == Name.GOOGLE) {
						final JSONObject jsonObject = new JSONObject(paymentReceipt.getOriginalReceipt());
						Crashlytics.setString("orderId", jsonObject.getString("orderId"));
						Crashlytics.setString("purchaseToken", jsonObject.getString("purchaseToken"));
						Crashlytics.logException(new EcException(Code.HTTP_500_PURCHASE_TOKEN_NOT_FOUND, "Purchase token was invalid."));
					}
				} catch (JSONException je) {
					throw new EcException(Code.UNHANDLED, "Failed parsing json.", je);
				}
			}
			throw e;
		}
		return ecInAppPurchase;
	}
	
	/**
	 * Writes the outcome to the database whether or not the network call succeeds. A non-null
	 * response is stored as PASSED together with its JSON, a null response is stored as FAILED,
	 * and a thrown error is stored as FAILED before it is rethrown.
	 */
	private EcInAppPurchase validateInAppPurchaseFromNetwork(EcAccount ecAccount, PaymentReceipt paymentReceipt, PurchaseType type, Token accessToken,
			Map<QueryParamKey, String> params) throws EcException {
		boolean validated = false;
		JSONObject validateInAppPurchaseJson = null;
		String receipt = paymentReceipt.getOriginalReceipt();
		try {
			// Normalises errors so that callers only see EcException: an EcException passes
			// through unchanged, and any other exception is wrapped as UNHANDLED.
			try {
				validateInAppPurchaseJson = validateInAppPurchaseFromNetwork(params, receipt, accessToken);
			} catch (EcException e) {
				throw e;
			} catch (Exception e) {
				throw new EcException(Code.UNHANDLED, "Failed validating in app purchase.", e);
			}
		} catch (Throwable t) {
			// Persist the purchase with its validation status before rethrowing
			EcInAppPurchase ecInAppPurchase;
			if (validated) {
				EcInAppPurchasePersistTx ecInAppPurchasePersistTx = new EcInAppPurchasePersistTx(ecAccount, paymentReceipt, type, validateInAppPurchaseJson, ValidationStatus.PASSED);
				ecInAppPurchasePersistTx.prepare();
				ecInAppPurchase = ecContentDb.callInTx(ecInAppPurchasePersistTx);
			} else {
				EcInAppPurchasePersistTx ecInAppPurchasePersistTx = new EcInAppPurchasePersistTx(ecAccount, paymentReceipt, type, null, ValidationStatus.FAILED);
				ecInAppPurchasePersistTx.prepare();
				ecInAppPurchase = ecContentDb.callInTx(ecInAppPurchasePersistTx);
			}
			// If the persist transaction above throws, that error propagates in place of t.
			throw t;
		} 
		EcInAppPurchase ecInAppPurchase;
		// A null response without an exception counts as a failed validation and is stored without
		// JSON, so no role type is granted.
		if (validateInAppPurchaseJson != null) {
			EcInAppPurchasePersistTx ecInAppPurchasePersistTx = new EcInAppPurchasePersistTx(ecAccount, paymentReceipt, type, validateInAppPurchaseJson, ValidationStatus.PASSED);
			ecInAppPurchasePersistTx.prepare();
			ecInAppPurchase = ecContentDb.callInTx(ecInAppPurchasePersistTx);
		} else {
			EcInAppPurchasePersistTx ecInAppPurchasePersistTx = new EcInAppPurchasePersistTx(ecAccount, paymentReceipt, type, null, ValidationStatus.FAILED);
			ecInAppPurchasePersistTx.prepare();
			ecInAppPurchase = ecContentDb.callInTx(ecInAppPurchasePersistTx);
		}
		return ecInAppPurchase;
		
	}
	
	/**
	 * Only an OFFLINE EcException is swallowed here, and every other error propagates. A null list
	 * from the backend also leaves the passed purchase untouched.
	 */
	private EcInAppPurchase syncLastInAppPurchase(Token accessToken, 
			Map<QueryParamKey, String> params, EcInAppPurchase ecInAppPurchase) throws EcException {
		try {
			JSONArray loadInAppPurchaseJson = loadInAppPurchaseFromNetwork(params, accessToken);
			if (loadInAppPurchaseJson != null) {
				EcSyncInAppPurchasePersistTx ecSyncInAppPurchasePersistTx = new EcSyncInAppPurchasePersistTx(loadInAppPurchaseJson, ecInAppPurchase);
				ecSyncInAppPurchasePersistTx.prepare();
				ecInAppPurchase = ecContentDb.callInTx(ecSyncInAppPurchasePersistTx);
			}
		} catch (EcException e) {
			if (e.getCode() != Code.OFFLINE) {
				throw e;
			}
		}
		return ecInAppPurchase;
	} 
	
	/**
	 * Both parameter builders send the package name as the store app id and the version name from
	 * the stored purchase or receipt, and each call builds a new map.
	 */
	private Map<QueryParamKey, String> createLoadInAppPurchaseParameters(String versionName) {
		Map<QueryParamKey, String> params = new HashMap<QueryParamKey, String>();
		params.put(QueryParamKey.MOBILE_STORE_APP_ID, context.getPackageName());
		params.put(QueryParamKey.MOBILE_STORE_APP_VERSION, versionName);
		return params;
	}

	private Map<QueryParamKey, String> createValidateInAppPurchaseParameters(String versionName) {
		Map<QueryParamKey, String> params = new HashMap<QueryParamKey, String>();
		params.put(QueryParamKey.MOBILE_STORE_APP_ID, context.getPackageName());
		params.put(QueryParamKey.MOBILE_STORE_APP_VERSION, versionName);
		return params;
	}
	
	private JSONArray loadInAppPurchaseFromNetwork(Map<QueryParamKey, String> params, Token accessToken) throws EcException {
		return ecBridgeService.loadInAppPurchases(context, params, accessToken);	
	}
	
	private JSONObject validateInAppPurchaseFromNetwork(Map<QueryParamKey, String> params, String receipt, Token accessToken) throws EcException {
		return ecBridgeService.validateInAppPurchase(context, params, receipt, accessToken);
	}
	
	/**
	 * Builds a purchase entity from a receipt plus optional validation JSON and, when that JSON
	 * carries a roleTypeId, grants that role to the account. prepare() must run before callInTx,
	 * because call() dereferences the entity that prepare() creates.
	 */
	private class EcInAppPurchasePersistTx extends ContentPersistTx<EcInAppPurchase> {

		private EcAccount ecAccount;
		private PaymentReceipt paymentReceipt;
		private PurchaseType type;
		private EcInAppPurchase ecInAppPurchase;
		private JSONObject validateInAppPurchaseJson;
		private Long roleTypeId;
		private ValidationStatus validationStatus;
		
		EcInAppPurchasePersistTx(EcAccount ecAccount, PaymentReceipt paymentReceipt, PurchaseType type, 
				JSONObject validateInAppPurchaseJson, ValidationStatus validationStatus) {
			this.ecAccount = ecAccount;
			this.paymentReceipt = paymentReceipt;
			this.type = type;
			this.validateInAppPurchaseJson = validateInAppPurchaseJson;
			this.validationStatus = validationStatus;
		}
		
		/**
		 * Runs before callInTx in this class, so a JSON parsing error surfaces before any database
		 * write starts.
		 */
		public void prepare() throws EcException {
			createInAppPurchase();
			createRoleTypeId();
		}
		
		@Override
		public EcInAppPurchase call() throws Exception {
			// A null id means the entity has not been stored yet, so it is inserted; otherwise the
			// existing row is updated. Role linking follows the purchase write inside the same
			// call.
			if (ecInAppPurchase.getInAppPurchaseId() == null) {
				ecInAppPurchase = insertInAppPurchase();
			} else {
				ecInAppPurchase = updateInAppPurchase();
			}
			updateAccount();
			return ecInAppPurchase;
		}
		
		private void createInAppPurchase() throws EcException {
			ecInAppPurchase = createInAppPurchase(ecAccount.getAccountId(), paymentReceipt, type, validateInAppPurchaseJson, validationStatus);
		}
		
		private void createRoleTypeId() throws EcException {
			try {
				// With no JSON (the FAILED cases), roleTypeId stays null and updateAccount does
				// nothing. A JSON without roleTypeId throws and aborts the persist.
				if (validateInAppPurchaseJson != null) {
					roleTypeId = validateInAppPurchaseJson.getLong("roleTypeId");
				}
			} catch (JSONException je) {
				throw new EcException(Code.UNHANDLED, "Failed parsing role type id from validate in app purchase json.", je);
			}
		}
		
		private EcInAppPurchase insertInAppPurchase() throws EcException {
			return insertInAppPurchase(ecInAppPurchase);
		}
		
		private EcInAppPurchase updateInAppPurchase() throws EcException {
			return updateInAppPurchase(ecInAppPurchase);
		}
		
		/**
		 * Links the account to roleTypeId only when no existing match has that id. Otherwise it
		 * loads the role type row, creating one with that id if absent, inserts a match row, and
		 * appends the returned match to the account's list so a later call on the same account
		 * object finds it. Example: an account with matches for roles 3 and 7 gets one new match
		 * when roleTypeId is 5, and nothing is written when it is 7.
		 */
		private void updateAccount() throws EcException {
			if (roleTypeId != null) {
				List<EcAccountRoleTypeMatch> accountRoleTypeMatches = ecAccount.getAccountRoleTypeMatches();
				boolean found = false;
				for (EcAccountRoleTypeMatch accountRoleTypeMatch : accountRoleTypeMatches) {
					if (roleTypeId == accountRoleTypeMatch.getRoleTypeId()) {
						found = true;
						break;
					}
				}
				if (!found) {
					EcRoleType ecRoleType = ecContentDb.loadRoleType(roleTypeId);
					if (ecRoleType == null) {
						ecRoleType = new EcRoleType(roleTypeId);
						ecContentDb.insertRoleType(ecRoleType);
					}
					EcAccountRoleTypeMatch accountRoleTypeMatch = new EcAccountRoleTypeMatch();
					accountRoleTypeMatch.setRoleTypeId(ecRoleType.getRoleTypeId());
					accountRoleTypeMatch.setAccountId(ecAccount.getAccountId());
					accountRoleTypeMatch = ecContentDb.insertAccountRoleTypeMatch(accountRoleTypeMatch);
					ecAccount.getAccountRoleTypeMatches().add(accountRoleTypeMatch);
				}
			}
		}
		
	}
	
	/**
	 * Refreshes a stored purchase from the backend's purchase list. prepare() picks the JSON entry
	 * whose productId equals the stored purchase's productId. call() updates the row only when
	 * such an entry was found, and otherwise returns the stored purchase unchanged.
	 */
	private class EcSyncInAppPurchasePersistTx extends ContentPersistTx<EcInAppPurchase> {
		
		private JSONArray loadInAppPurchaseJson;
		private EcInAppPurchase ecInAppPurchase;
		private Long roleTypeId;
			
		EcSyncInAppPurchasePersistTx(JSONArray loadInAppPurchaseJson, EcInAppPurchase ecInAppPurchase) {
			this.loadInAppPurchaseJson = loadInAppPurchaseJson;
			this.ecInAppPurchase = ecInAppPurchase;
		}
		
		public void prepare() throws EcException {
			findAndCreateInAppPurchaseMatch();
		}
		
		@Override
		public EcInAppPurchase call() throws Exception {
			if (roleTypeId != null) {
				ecInAppPurchase = updateInAppPurchase();
			}
			return ecInAppPurchase;
		}

		private void findAndCreateInAppPurchaseMatch() throws EcException {
			try {
				// Stops at the first matching entry. Every entry checked before it must have a
				// productId, or a JSONException aborts the whole sync as UNHANDLED. An empty array
				// leaves roleTypeId null.
				for (int i = 0; i < loadInAppPurchaseJson.length(); i++) {
					JSONObject inAppPurchaseJson = loadInAppPurchaseJson.getJSONObject(i);
					if (inAppPurchaseJson.getLong("productId") == ecInAppPurchase.getProductId()) {
						roleTypeId = inAppPurchaseJson.getLong("roleTypeId");
						ecInAppPurchase = createInAppPurchaseByJson(inAppPurchaseJson);
						break;
					}
				}
			} catch (JSONException je) {
				throw new EcException(Code.UNHANDLED, "Failed parsing loadInAppPurchasejson.", je);
			}
		}
		
		/**
		 * Rebuilds the entity from the matched JSON while carrying over the stored account id,
		 * receipt, purchase type and validation status. It also reassigns the field, which the
		 * caller sets again with the same value.
		 */
		private EcInAppPurchase createInAppPurchaseByJson(JSONObject inAppPurchaseJson) throws EcException {
			long accountId = ecInAppPurchase.getAccountId();
			PaymentReceipt paymentReceipt = new DefaultPaymentReceiptFactory().getPaymentReceipt(ecInAppPurchase);
			PurchaseType type = PurchaseType.toEnum(ecInAppPurchase.getType());
			ValidationStatus validationStatus = ValidationStatus.toEnum(ecInAppPurchase.getValidationStatus());
			ecInAppPurchase = createInAppPurchase(accountId, paymentReceipt, type, inAppPurchaseJson, validationStatus);
			return ecInAppPurchase;
		}
		
		private EcInAppPurchase updateInAppPurchase() throws EcException {
			return updateInAppPurchase(ecInAppPurchase);
		}
		
	}

}
