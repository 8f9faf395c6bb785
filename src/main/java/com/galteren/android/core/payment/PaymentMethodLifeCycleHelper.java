package com.galteren.android.core.payment;

import android.content.Intent;
import android.os.Bundle;

/**
 * The hosting activity forwards its lifecycle calls and activity results to the payment method,
 * so the method can bind and release its store connection with the screen.
 */
public interface PaymentMethodLifeCycleHelper {

	/**
	 * @return true if the result belonged to the payment flow and was handled
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Each call is to be forwarded from the matching callback of the hosting activity, in the
	 * activity's own order.
	 */
	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
