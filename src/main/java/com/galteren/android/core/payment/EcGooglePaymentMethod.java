/*
 * Adapts in-app billing through IabHelper to the generic payment-method contract, for a single
 * subscription product. startSetup loads the license key and builds and starts the helper on a
 * background task, and the helper's callback reports to the setup listener. launchPaymentFlow then
 * opens the purchase UI, and the host activity must forward its results through onActivityResult
 * so the purchase listener can report to the flow listener. validatePayment sends a receipt to
 * EcPurchaseManager on another background task. Listeners are kept in fields set by the call that
 * starts each phase, and onDestroy disposes the helper.
 */
package com.galteren.android.core.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.galteren.android.core.billing.util.IabHelper;
import com.galteren.android.core.billing.util.IabResult;
import com.galteren.android.core.billing.util.Inventory;
import com.galteren.android.core.billing.util.Purchase;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcPurchaseManager;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;

/**
 * BillingWrapper for vending real purchases from google play
 */
public class EcGooglePaymentMethod extends BasePaymentMethod {

	/**
	 * Used both as the Context for managers and as the Activity that hosts the purchase UI.
	 */
	private Activity activity;

	// The helper object
	private IabHelper mHelper;
	/**
	 * Passed with each purchase launch; activity results carrying it must be forwarded through
	 * onActivityResult for the purchase listener to fire.
	 */
	private static final int PURCHASE_FLOW_REQUEST_CODE = 10001;
	private static final String SUBSCRIPTION_PRODUCT_ID = "com.galteren.mobile.80003";

	// This is the listener that is used by the library once the purchase flow
	// is finished. The onIabPurchaseFinished method has a parameter called
	// 'purchase'. To verify that this purchase was successful, verify that the
	// purchase is not null and the property 'getSku()' returns
	// 'SUBSCRIPTION_PRODUCT_ID'.
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			log("Purchase finished: " + result + ", purchase: " + purchase);

			// A null purchase is checked before the result, so a failed result that also has no
			// purchase reports "Purchase is null." rather than the failure text.
			if (mHelper == null || purchase == null) {
				paymentFlowListener.onError(new PaymentResult(PaymentResult.FAILED_FLOW, "Purchase is null."));
			} else {
				if (result.isFailure()) {
					paymentFlowListener.onError(new PaymentResult(PaymentResult.FAILED_FLOW, "Error purchasing: " + result));
				} else {
					// Only the expected subscription counts as a completed purchase
					if (purchase.getSku().equals(getSubscriptionProductId())) {
						paymentFlowListener.onComplete(new PaymentResult(PaymentResult.OK, purchase.getOriginalJson()));
					} else {
						paymentFlowListener.onError(new PaymentResult(PaymentResult.FAILED_FLOW_SUBSCRIPTION_NOT_FOUND,
								"The expected subscription was not found."));
					}
				}
			}
		}
	};
	/**
	 * Each listener is overwritten by the next call that starts its phase, and the async callbacks
	 * read whichever listener is current when they finish.
	 */
	private PaymentSetupListener paymentSetupListener;
	private PaymentFlowListener paymentFlowListener;
	private PaymentValidationListener paymentValidationListener;
	private PurchaseVerificationAsyncTask validationTask;
	private PurchaseLicenseKeyAsyncTask licenseKeyTask;

	// This is an optional listener to initiate the inventory lookup
	// asynchronously.
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null || result.isFailure()) {
				return;
			}
			// Only logs the outcome; nothing is reported to any listener.
			Purchase subscriptionPurchase = inventory.getPurchase(getSubscriptionProductId());
			if (subscriptionPurchase != null) {
				log("Purchase Receipt: " + subscriptionPurchase.getOriginalJson());
				log("First subscription: " + inventory.getSkuDetails(getSubscriptionProductId()));
			} else {
				log("Not subscribed.");
			}
		}
	};

	public EcGooglePaymentMethod(Context context) {
		// Throws ClassCastException if the context is not an Activity.
		this.activity = (Activity) context;
	}

	@Override
	public void startSetup(PaymentSetupListener paymentSetupListener) {
		this.paymentSetupListener = paymentSetupListener;
		setupIabHelper();
	}

	@Override
	public void launchPaymentFlow(PaymentFlowListener paymentFlowListener) {
		this.paymentFlowListener = paymentFlowListener;
		// Requires startSetup to have built mHelper first; the account-based payload is attached
		// so it comes back with the purchase.
		mHelper.launchPurchaseFlow(activity, getSubscriptionProductId(), "subs", PURCHASE_FLOW_REQUEST_CODE,
				mPurchaseFinishedListener, getDeveloperPayload());
	}

	// Load the license key and set up the helper in the background
	private void setupIabHelper() {
		licenseKeyTask = new PurchaseLicenseKeyAsyncTask();
		licenseKeyTask.execute();
	}

	private String getLicenseKey() throws EcException {
		try {
			String licenseKey = EcPurchaseManager.getInstance().loadApplicationLicenseKey(activity);
			return licenseKey;
		} catch (EcException e) {
			throw e;
		}
	}

	private String getSubscriptionProductId() {
		return SUBSCRIPTION_PRODUCT_ID;
	}

	private String getDeveloperPayload() {
		EcAccount ecAccount = EcAccountManager.getInstance().getActiveAccount(activity);
		if (ecAccount == null) {
			return null;
		}
		// Account id 42 gives "accountId=42:applicationVersionName=" followed by the version name;
		// with no active account the payload is null.
		String developerPayload = "accountId=" + String.valueOf(ecAccount.getAccountId() + ":applicationVersionName=" + Config.getApplicationVersionName(activity));
		return developerPayload;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// Returns false when the helper was never built or was already disposed, so the caller
			// handles the result itself.
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			// Nulling the helper makes the purchase and inventory callbacks treat any late result
			// as a failure or ignore it.
			mHelper = null;
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	private void log(String msg) {
		Log.i("PURCHASE", msg);
	}

	// //////////////////////////////////////////////
	// Validation/////////////////////////////////////
	// //////////////////////////////////////////////
	@Override
	public void validatePayment(PaymentReceipt paymentReceipt, PaymentValidationListener paymentValidationListener) {
		// Launch Validation Task
		this.paymentValidationListener = paymentValidationListener;
		validationTask = new PurchaseVerificationAsyncTask();
		validationTask.execute(paymentReceipt);
	}

	private class PurchaseLicenseKeyAsyncTask extends AsyncTask<String, Void, EcResult<Boolean, EcException>> {
		@Override
		protected EcResult<Boolean, EcException> doInBackground(String... params) {
			try {
				// A helper built by an earlier setup is reused, so the license key is loaded only
				// once.
				if (mHelper == null) {
					String licenseKey = getLicenseKey();
					// Construct the IabHelper with the loaded license key
					mHelper = new IabHelper(activity, licenseKey);
				}
				// On the normal path the outcome reaches paymentSetupListener through this
				// callback, and doInBackground returns false, so onPostExecute adds nothing.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							// Response 3: billing unavailable
							if (result.getResponse() == 3) {
								paymentSetupListener.onError(new PaymentResult(PaymentResult.FAILED_SETUP_NOT_SUPPORTED, result.getMessage()));
							} else {
								// Other failures pass the library's own response code through, not
								// one of the PaymentResult constants.
								paymentSetupListener.onError(new PaymentResult(result.getResponse(), result.getMessage()));
							}
						} else {
							paymentSetupListener.onComplete(new PaymentResult(PaymentResult.OK, "Setup Complete"));
						}
					}
				});
			} catch (IllegalStateException illegalStateException) {
				// An IllegalStateException from startSetup yields true, which onPostExecute
				// reports as a completed setup.
				return new EcResult<Boolean, EcException>(true);
			} catch (EcException ex) {
				return new EcResult<Boolean, EcException>(null, ex);
			}
			return new EcResult<Boolean, EcException>(false);
		}

		@Override
		protected void onPostExecute(EcResult<Boolean, EcException> paymentValidationResult) {
			super.onPostExecute(paymentValidationResult);
			if (Boolean.TRUE.equals(paymentValidationResult.getResult())) {
				paymentSetupListener.onComplete(new PaymentResult(PaymentResult.OK, "Setup Complete"));
				return;
			}
			if (paymentValidationResult.getException() != null) {
				int responseCode = PaymentResult.FAILED_SETUP;
				EcException paymentException = paymentValidationResult.getException();
				// The code is null-checked before equals; only OFFLINE maps to
				// FAILED_SETUP_OFFLINE, and every other code gets FAILED_SETUP.
				if (paymentException.getCode() != null && paymentException.getCode().equals(EcException.Code.OFFLINE)) {
					responseCode = PaymentResult.FAILED_SETUP_OFFLINE;
					paymentSetupListener.onError(new PaymentResult(responseCode, paymentException.getMessage()));
				} else {
					paymentSetupListener.onError(new PaymentResult(responseCode, paymentException.getMessage()));
				}
			}
		}
	}

	private class PurchaseVerificationAsyncTask extends AsyncTask<PaymentReceipt, Void, EcResult<EcInAppPurchase, EcException>> {
		@Override
		protected EcResult<EcInAppPurchase, EcException> doInBackground(PaymentReceipt... paymentReceiptResult) {
			EcResult<EcInAppPurchase, EcException> paymentValidationResult = null;
			// Only the first receipt is used; a null receipt leaves the result null, which
			// onPostExecute reports as "No payment receipt to validate."
			PaymentReceipt receipt = paymentReceiptResult[0];
			if (receipt != null) {
				try {
					EcInAppPurchase ecInAppPurchase = EcPurchaseManager.getInstance().validateInAppPurchase(activity, receipt, EcConstants.PurchaseType.SUBSCRIPTION);
					paymentValidationResult = new EcResult<EcInAppPurchase, EcException>(ecInAppPurchase);
				} catch (EcException ex) {
					paymentValidationResult = new EcResult<EcInAppPurchase, EcException>(null, ex);
				}
			}
			return paymentValidationResult;
		}

		@Override
		protected void onPostExecute(EcResult<EcInAppPurchase, EcException> paymentValidationResult) {
			super.onPostExecute(paymentValidationResult);
			if (paymentValidationResult == null) {
				paymentValidationListener.onError(new PaymentResult(PaymentResult.FAILED_VALIDATE, "No payment receipt to validate."));
			} else if (paymentValidationResult.getException() != null) {
				EcException paymentException = paymentValidationResult.getException();
				// Enum identity comparison; only a missing purchase token maps to
				// FAILED_VALIDATE_INVALID_TOKEN.
				if (paymentException.getCode() == EcException.Code.HTTP_500_PURCHASE_TOKEN_NOT_FOUND) {
					paymentValidationListener.onError(new PaymentResult(PaymentResult.FAILED_VALIDATE_INVALID_TOKEN, paymentException.getMessage()));
				} else {
					paymentValidationListener.onError(new PaymentResult(PaymentResult.FAILED_VALIDATE, paymentException.getMessage()));
				}
			} else {
				// A validation that ran without an exception is treated as
				// the SUCCESS case
				paymentValidationListener.onComplete(new PaymentResult(PaymentResult.OK, "Payment validation was successful"));
			}
		}
	}
}
