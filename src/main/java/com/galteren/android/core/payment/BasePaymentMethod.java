package com.galteren.android.core.payment;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the payment methods: by default a method ignores the lifecycle calls and handles no
 * activity result; a method overrides those it needs.
 */
public abstract class BasePaymentMethod implements PaymentMethod {

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// False tells the host the result is not the payment flow's, so the host goes on handling
		// it itself.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}
}
