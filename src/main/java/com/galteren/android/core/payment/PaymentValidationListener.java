package com.galteren.android.core.payment;

/**
 * Receives the outcome of the server's validation of a payment receipt.
 */
public interface PaymentValidationListener {

	void onComplete(PaymentResult paymentResult);

	/**
	 * Receives the result when validation of the receipt fails.
	 */
	void onError(PaymentResult paymentResult);
}
