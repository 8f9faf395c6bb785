/*
 * Singleton that fronts in-app purchase checks. Each validate or sync call checks preconditions,
 * takes the active login's account and the token from the base manager, and hands them to a new
 * EcPurchaseProcessor. Processor failures are logged as warnings and rethrown unchanged, so
 * callers still receive the EcException. The two isLatestSubscription queries read the first
 * stored subscription purchase for the account and judge it by validation status and expiration
 * date.
 */
package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.processor.EcPurchaseProcessor;
import com.galteren.android.core.payment.PaymentReceipt;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import java.util.Date;
import java.util.List;

import org.scribe.model.Token;

public class EcPurchaseManager extends EcBaseManager {
	private static EcPurchaseManager instance = null;
	
	private EcPurchaseManager(){
		
	}
	
	public static EcPurchaseManager getInstance() {
		if(null == EcPurchaseManager.instance){
			EcPurchaseManager.instance = new EcPurchaseManager();
		}
		
		return EcPurchaseManager.instance;
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
	}
	
	@Override
	public String loadApplicationLicenseKey(Context context) throws EcException{
		checkConditions(context);
		
		return super.loadApplicationLicenseKey(context);
	}
	
	/**
	 * The receipt and purchase type are passed through as given. Any EcException from fetching the
	 * token or from the processor is logged here and rethrown.
	 */
	public EcInAppPurchase validateInAppPurchase(Context context, PaymentReceipt paymentReceipt, EcConstants.PurchaseType type) throws EcException {
		checkConditions(context);
		EcLogin ecLogin = loadActiveLogin(context);
		EcAccount ecAccount = ecLogin.getEcAccount();
		
		EcPurchaseProcessor ecPurchaseProcessor = new EcPurchaseProcessor(context, this);
		try{
			Token token = getToken(context);
			EcInAppPurchase ecInAppPurchase =
					ecPurchaseProcessor.validateInAppPurchase(ecAccount, paymentReceipt, type, token);
			return ecInAppPurchase;
		}catch(EcException ee){
			EcLogger.warn(getClass(), "Failed validating in app purchase.", ee);
			throw ee;
		}
	}
	
	/**
	 * Unlike validateInAppPurchase, this takes no receipt; the processor works from the billing
	 * method read from Config.
	 */
	public EcInAppPurchase validateLastFailedInAppPurchase(Context context) throws EcException {
		checkConditions(context);
		EcLogin ecLogin = loadActiveLogin(context);
		EcAccount ecAccount = ecLogin.getEcAccount();
		
		EcPurchaseProcessor ecPurchaseProcessor = new EcPurchaseProcessor(context, this);
		String billingMethod = Config.getPaymentMethod(context);
		try{
			Token token = getToken(context);
			EcInAppPurchase ecInAppPurchase =
					ecPurchaseProcessor.validateLastFailedInAppPurchase(ecAccount, token, billingMethod);
			
			return ecInAppPurchase;
		}catch(EcException ee){
			EcLogger.warn(getClass(), "Failed validating last failed in app purchase.", ee);
			throw ee;
		}
	}
	
	/**
	 * Same flow as validateLastFailedInAppPurchase but calls the processor's sync operation, with
	 * its own warning text on failure.
	 */
	public EcInAppPurchase syncLastInAppPurchase(Context context) throws EcException {
		checkConditions(context);
		EcLogin ecLogin = loadActiveLogin(context);
		EcAccount ecAccount = ecLogin.getEcAccount();
		
		EcPurchaseProcessor ecPurchaseProcessor = new EcPurchaseProcessor(context, this);
		String billingMethod = Config.getPaymentMethod(context);
		try{
			Token token = getToken(context);
			EcInAppPurchase ecInAppPurchase =
					ecPurchaseProcessor.syncLastInAppPurchase(ecAccount, token, billingMethod);
			return ecInAppPurchase;
		}catch(EcException ee){
			EcLogger.warn(getClass(), "Failed sync last in app purchase.", ee);
			throw ee;
		}
	}
	
	/**
	 * Tolerates a missing login by answering false. It answers true only when the latest
	 * subscription's validation status equals PASSED.
	 */
	public boolean isLatestSubscriptionValidated(Context context){
		EcLogin ecLogin = loadActiveLogin(context);
		EcAccount ecAccount = ecLogin == null ? null : ecLogin.getEcAccount();
		EcInAppPurchase ecInAppPurchase = getLatestSubscriptionPurchase(context, ecAccount);
		return ecInAppPurchase != null && ecInAppPurchase.getValidationStatus() == EcConstants.ValidationStatus.PASSED.getValue();
	}
	
	/**
	 * True when a latest subscription exists and either its validation status is FAILED or its
	 * expiration date is still after now. For example, a PASSED purchase expiring tomorrow counts
	 * as usable, while one that expired yesterday does not.
	 */
	public boolean isLatestSubscriptionUsable(Context context){
		EcLogin ecLogin = loadActiveLogin(context);
		EcAccount ecAccount = ecLogin == null ? null : ecLogin.getEcAccount();
		EcInAppPurchase ecInAppPurchase = getLatestSubscriptionPurchase(context, ecAccount);
		return ecInAppPurchase != null && 
				(ecInAppPurchase.getValidationStatus() == EcConstants.ValidationStatus.FAILED.getValue()
				|| new Date(System.currentTimeMillis()).before(ecInAppPurchase.getExpirationDate()));
	}
	
	/**
	 * Takes element 0 as the latest, which relies on the processor's list order. An empty list
	 * gives null, and so does no account (no login, or the anonymous one: the app's learners).
	 */
	private EcInAppPurchase getLatestSubscriptionPurchase(Context context, EcAccount ecAccount){
		if(ecAccount == null){
			return null;
		}
		EcPurchaseProcessor ecPurchaseProcessor = new EcPurchaseProcessor(context, this);
		List<EcInAppPurchase> ecInAppPurchaseList = ecPurchaseProcessor.loadInAppSubscriptionPurchases(ecAccount.getAccountId());
		// Guards get(0) against an empty list.
		if(ecInAppPurchaseList.size() <1){
			return null;
		}
		return ecInAppPurchaseList.get(0);
	}
}
