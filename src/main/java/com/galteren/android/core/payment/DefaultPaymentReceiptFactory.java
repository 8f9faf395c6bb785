package com.galteren.android.core.payment;

import com.galteren.android.core.data.db.content.EcInAppPurchase;

/**
 * Rebuilds the receipt of a stored purchase, so that it can be sent for validation again.
 */
public class DefaultPaymentReceiptFactory {

	/**
	 * A null stored method gives a receipt without a method name; a name that matches no constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	public PaymentReceipt getPaymentReceipt(EcInAppPurchase ecInAppPurchase) {
		// The payment method is stored by name, upper case (as EcContentDb compares it)
		PaymentMethod.Name name = ecInAppPurchase.getPaymentMethod() == null ? null
				: PaymentMethod.Name.valueOf(ecInAppPurchase.getPaymentMethod().toUpperCase());
		return new PaymentReceipt(ecInAppPurchase.getVersionName(), ecInAppPurchase.getInvoiceNumber(), name,
				ecInAppPurchase.getOriginalReceipt());
	}
}
