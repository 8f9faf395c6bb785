package com.galteren.android.core.payment;

/**
 * Receives the outcome of the billing setup.
 */
public interface PaymentSetupListener {

	void onComplete(PaymentResult paymentResult);

	/**
	 * Receives the result when billing setup fails.
	 */
	void onError(PaymentResult paymentResult);
}
