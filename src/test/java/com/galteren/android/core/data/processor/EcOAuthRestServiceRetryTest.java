/*
 * Drives EcBridgeService.retryOrThrow directly with hand-built EcException and IOException inputs
 * and a chosen retry count. Each check looks at either its true return (retry again) or the Code
 * on the EcException it throws. Some checks also read the EcSessionManager token state to see
 * which failures expire the session. setUp marks the token VALID before each test, so any later
 * change of state can only come from the call under test.
 */
package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcException.Code;
import com.galteren.android.core.data.EcSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.scribe.exceptions.OAuthConnectionException;

/**
 * The retry rule every REST call goes through: which answers are retried (and how often), which
 * fail at once with which code, and which expire the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcOAuthRestServiceRetryTest {

	/**
	 * Obtained once per test instance; every test calls retryOrThrow on this one object.
	 */
	private final EcBridgeService service = EcBridgeService.getInstance();

	@Before
	public void setUp() {
		// The session manager gets the application before its token state is set, and VALID gives
		// the expiry checks a known starting point.
		EcSessionManager.getInstance().init(RuntimeEnvironment.getApplication());
		EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.VALID);
	}

	@Test
	public void unavailableAndUnknownAnswersAreRetriedUntilTheLimit() throws Exception {
		// retryCount 2 is the last retry allowed (limit 3)
		assertTrue(service.retryOrThrow(503, "busy", new EcException(503, "Service Unavailable"), 2));
		assertTrue(service.retryOrThrow(418, "odd", new EcException(418, "I'm a teapot"), 2));
		// Transport exceptions use the overload that takes no HTTP status, and they follow the
		// same count limit.
		assertTrue(service.retryOrThrow("io", new java.io.IOException("reset"), 2));
		// Count 3 reaches the limit, so the 503 is thrown with its own code instead of being
		// retried.
		assertThrows(Code.HTTP_503_SERVICE_UNAVAILABLE, 503, "Service Unavailable", 3);
		// An unmapped status such as 418 is retried below the limit, but at the limit it ends as
		// UNHANDLED rather than as a status-specific code.
		assertThrows(Code.UNHANDLED, 418, "I'm a teapot", 3);
	}

	@Test
	public void answersAreMatchedByCodeAndBodyAndFailAtOnce() throws Exception {
		assertThrows(Code.HTTP_500_PURCHASE_TOKEN_NOT_FOUND, 500, "{\"error\":\"purchaseTokenNotFound\"}", 0);
		// A 404 whose body carries the identity error maps to the login failure, while any other
		// 404 body (next line) falls back to the plain not-found code.
		assertThrows(Code.HTTP_404_LOGIN_EMAIL_FAILED, 404, "IDENTITY_EMAILPASSWORDINCORRECT", 0);
		assertThrows(Code.HTTP_404_NOT_FOUND, 404, "no such dialog", 0);
		assertThrows(Code.HTTP_405_EMAIL_ALREADY_EXISTS, 405, "Account with Email already exists", 0);
		// None of these failures touches the session token.
		assertEquals(EcSessionManager.TOKEN_STATE.VALID, EcSessionManager.getInstance().getTokenState());
	}

	@Test
	public void tokenRejectionsExpireTheSession() throws Exception {
		// A 401 with the invalid-token body both throws and switches the token state to EXPIRED.
		assertThrows(Code.HTTP_401_INVALID_ACCESS_TOKEN, 401, "IDENTITY_INVALIDACCESSTOKEN", 0);
		assertEquals(EcSessionManager.TOKEN_STATE.EXPIRED, EcSessionManager.getInstance().getTokenState());
	}

	@Test
	public void aConnectionFailureIsNeverRetried() {
		try {
			// Count 0 would still allow retries for other errors, so getting ASSERT here shows
			// that connection failures skip the retry rule; this overload takes a Code instead of
			// an int status.
			service.retryOrThrow(Code.UNHANDLED, "down", new OAuthConnectionException(new java.net.ConnectException()), 0);
			fail("expected an EcException");
		} catch (EcException e) {
			assertEquals(Code.ASSERT, e.getCode());
		}
	}

	/**
	 * Wraps the status and body in an EcException and passes them with the given count. The test
	 * fails unless retryOrThrow throws with the expected code, so any normal return counts as a
	 * failure.
	 */
	private void assertThrows(Code expected, int httpCode, String body, int retryCount) {
		try {
			service.retryOrThrow(httpCode, "failed", new EcException(httpCode, body), retryCount);
			fail("expected " + expected);
		} catch (EcException e) {
			assertEquals(expected, e.getCode());
		}
	}
}
