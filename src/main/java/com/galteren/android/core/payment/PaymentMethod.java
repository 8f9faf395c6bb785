package com.galteren.android.core.payment;

/**
 * Each payment method goes setup, then payment flow, then validation, each step reporting through
 * its own listener.
 */
public interface PaymentMethod extends PaymentMethodLifeCycleHelper {
	
	enum Name {GOOGLE}
	
	/**
	 * Start the billing setup. paymentSetupListener is the callback for the result of the setup flow
	 * later.
	 */
	void startSetup(PaymentSetupListener paymentSetupListener);
	
	/**
	 * Launch the payment flow for users to purchase things in an implementation specific way
	 * @param paymentFlowListener 
	 */
	void launchPaymentFlow(PaymentFlowListener paymentFlowListener);
	
	/**
	 * Validate a payment receipt and report the outcome to the listener.
	 * @param paymentReceiptResult
	 * @param paymentValidationListener
	 */
	void validatePayment(PaymentReceipt paymentReceiptResult, PaymentValidationListener paymentValidationListener);
}
