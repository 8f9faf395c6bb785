package com.galteren.android.core.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcPurchaseManager;
import com.galteren.android.core.data.processor.EcContentDb;
import com.galteren.android.core.data.processor.EcProgressDb;
import com.galteren.android.core.data.processor.ProgressRulesTest;
import com.galteren.android.core.util.Config;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * The store purchase path: setup with the server's store key, a purchase flow on the stand-in
 * store (which answers unpaid), and a receipt validated by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EcGooglePaymentMethodTest {

	/**
	 * The same SKU goes into the receipt and into the server's purchase record, so validation can
	 * only pass when the two match.
	 */
	private static final String SKU = "com.galteren.mobile.80003";

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		// Purchases left by earlier tests, on the server or in the store, could let a flow succeed
		// or a token validate here.
		StubServers.clearPurchases();
		StandInBillingService.clearPurchases();
		Application app = RuntimeEnvironment.getApplication();
		// Purchases belong to an account: an app that enables login, signed in by email (with login
		// disabled, as in this app's manifest, only the account-less anonymous login exists)
		Field disableLogin = Config.class.getDeclaredField("disableLogin");
		disableLogin.setAccessible(true);
		// This static stays FALSE after the test. tearDown relies on the next app start reading
		// the manifest's settings.
		disableLogin.set(null, Boolean.FALSE);
		EcAccountManager.getInstance().loginByEmail(app, "anna@example.com", StubServers.libraryPassword("anna@example.com"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		EcAccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
		// The next test's app start reads the manifest's settings and opens fresh databases
		ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
	}

	@Test
	public void aPurchaseOnTheStandInStoreIsRefusedWhileUnpaid() throws Exception {
		installStandInStore();
		EcGooglePaymentMethod method = new EcGooglePaymentMethod(activity);

		Result setup = new Result();
		method.startSetup(setup);
		assertEquals(PaymentResult.OK, setup.await().getResponseCode());

		Result flow = new Result();
		method.launchPaymentFlow(flow);
		assertEquals(PaymentResult.FAILED_FLOW, flow.await().getResponseCode());
		assertFalse(EcPurchaseManager.getInstance().isLatestSubscriptionValidated(activity));
	}

	@Test
	public void aReceiptIsValidatedWithTheServer() throws Exception {
		EcGooglePaymentMethod method = new EcGooglePaymentMethod(activity);
		// The purchase token here must match the one registered with setPurchase below.
		String receipt = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.tortator.ngl\",\"productId\":\"" + SKU
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"tok-1\"}";
		PaymentReceipt paymentReceipt = new PaymentReceipt("1.0", "GPA.1", PaymentMethod.Name.GOOGLE, receipt);

		// The store never sold this token: the server refuses it and nothing is unlocked
		Result refused = new Result();
		// This runs before setPurchase. Swapping the two steps would make the first validation
		// pass.
		method.validatePayment(paymentReceipt, refused);
		assertEquals(PaymentResult.FAILED_VALIDATE_INVALID_TOKEN, refused.await().getResponseCode());
		assertFalse(EcPurchaseManager.getInstance().isLatestSubscriptionValidated(activity));

		// Once the store has the purchase, the same receipt passes and is stored as validated
		StubServers.setPurchase("tok-1", SKU);
		Result validated = new Result();
		method.validatePayment(paymentReceipt, validated);
		assertEquals(PaymentResult.OK, validated.await().getResponseCode());
		assertTrue(EcPurchaseManager.getInstance().isLatestSubscriptionValidated(activity));
	}

	/** Makes the stand-in store the device's billing service (the host has no store app). */
	private void installStandInStore() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(StandInBillingService.BIND_ACTION).setPackage(StandInBillingService.PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = StandInBillingService.PACKAGE;
		info.serviceInfo.name = StandInBillingService.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(StandInBillingService.PACKAGE, StandInBillingService.class.getName()),
				new StandInBillingService());
	}

	/** Collects one listener answer, running the main looper while it waits. */
	private static class Result implements PaymentSetupListener, PaymentFlowListener, PaymentValidationListener {
		/**
		 * The listener may be called on another thread while await polls on the test thread.
		 */
		private volatile PaymentResult result;

		@Override
		public void onComplete(PaymentResult paymentResult) {
			// Both success and error store the answer. await returns whichever comes first, and
			// the tests check its response code.
			result = paymentResult;
		}

		@Override
		public void onError(PaymentResult paymentResult) {
			result = paymentResult;
		}

		PaymentResult await() throws InterruptedException {
			// Waits up to 20 s. Each pass idles the main looper so callbacks posted there can run.
			// If nothing arrives by then, the assert below fails with a message.
			long end = System.currentTimeMillis() + 20000;
			while (result == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertNotNull("no answer from the payment method", result);
			return result;
		}
	}
}
