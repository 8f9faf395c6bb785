package com.galteren.android.core.payment;

/**
 * A purchase receipt to be validated with the server: the store's original receipt (for Google,
 * the purchase JSON with orderId and purchaseToken), its invoice number (the store's order id),
 * the payment method it was made with and the app version it was made in.
 */
public class PaymentReceipt {

	private final String versionName;
	private final String invoiceNumber;
	private final PaymentMethod.Name paymentMethodName;
	private final String originalReceipt;

	/**
	 * Values are kept as given and never checked, so any of them may be null; the method name is
	 * null when the stored purchase has none. All fields are final, so a receipt never changes
	 * once built.
	 */
	public PaymentReceipt(String versionName, String invoiceNumber, PaymentMethod.Name paymentMethodName,
			String originalReceipt) {
		this.versionName = versionName;
		this.invoiceNumber = invoiceNumber;
		this.paymentMethodName = paymentMethodName;
		this.originalReceipt = originalReceipt;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public PaymentMethod.Name getPaymentMethodName() {
		return paymentMethodName;
	}

	public String getOriginalReceipt() {
		return originalReceipt;
	}
}
