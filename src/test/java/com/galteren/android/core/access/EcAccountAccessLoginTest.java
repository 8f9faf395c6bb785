package com.galteren.android.core.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.EcConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * The splash screen's anonymous login against the replacement bridge server: request token,
 * login for a verifier, access token, and the login stored for later signed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class EcAccountAccessLoginTest {

	@Before
	public void setUp() {
		StubServers.start();
	}

	@Test
	public void loginAnonymousGetsAnAccessTokenAndStoresTheLogin() throws Exception {
		Context context = RuntimeEnvironment.getApplication();

		EcLogin login = EcAccountAccess.loginAnonymous(context);

		assertNotNull(login);
		// The server hands out access tokens "at..." only for a request token with a valid verifier
		assertTrue(login.getAccessToken(), login.getAccessToken().startsWith("at"));
		assertNotNull(login.getAccessSecret());
		EcLogin stored = EcContentManager.getInstance().getContentDb().loadLoginTypeAnonymous();
		assertEquals(login.getAccessToken(), stored.getAccessToken());
		assertEquals(EcConstants.LoginType.ANONYMOUS.getValue(), stored.getType().intValue());
		// Login is disabled in this app, so the anonymous login is the session's valid login
		assertEquals(EcSessionManager.TOKEN_STATE.VALID, EcSessionManager.getInstance().getTokenState());

		// A second start logs in again as the same visitor (the stored identity is sent along)
		EcLogin again = EcAccountAccess.loginAnonymous(context);
		assertEquals(login.getAccountId(), again.getAccountId());
	}

	@Test
	public void aTeacherRegistersAsATeacher() {
		Context context = RuntimeEnvironment.getApplication();

		assertNotNull(AccountAccess.registerNewAccount(context, "Tess", "tess@example.com", "secret1", "zh", true));

		assertTrue(AccountAccess.isTeacherAccount(context));
	}
}
