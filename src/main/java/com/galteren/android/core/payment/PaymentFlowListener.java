package com.galteren.android.core.payment;

/**
 * Receives the outcome of the purchase flow (on completion the message holds the store's purchase JSON).
 */
public interface PaymentFlowListener {

	void onComplete(PaymentResult paymentResult);

	/**
	 * Receives the result when the purchase flow fails.
	 */
	void onError(PaymentResult paymentResult);
}
