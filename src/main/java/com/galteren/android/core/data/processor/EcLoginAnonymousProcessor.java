/*
 * Logs in anonymously. loginAnonymous loads the stored anonymous login, if any, and passes it to
 * loginAnonymousFromNetwork. That method gets a request token, posts the login parameters, reads
 * "verifier" from the reply and trades both for an access token. EcLoginAnonymousPersistTx then
 * builds and saves the login through ecContentDb.callInTx. startNewGaSession runs only after this
 * whole chain succeeds.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;
import org.scribe.model.Verifier;

public class EcLoginAnonymousProcessor extends EcBaseProcessor {

	public EcLoginAnonymousProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}

	public EcLogin loginAnonymous() throws EcException {
		// Yields null when nothing is stored; the parameter builder allows that null.
		EcLogin ecLogin = ecContentDb.loadLoginTypeAnonymous();
		try {
			ecLogin = loginAnonymousFromNetwork(ecLogin);
		} catch (EcException e) {
			// The failure is logged and rethrown unchanged, so startNewGaSession is skipped and
			// the caller sees the same exception.
			EcLogger.warn(getClass(), "Failed login anonymous from network.", e);
			throw e;
		}
		startNewGaSession(ecLogin);

		return ecLogin;
	}

	private EcLogin loginAnonymousFromNetwork(EcLogin ecLogin) throws EcException {
		try {
			Map<EcConstants.QueryParamKey, String> parameters = createLoginAnonymousParameters(ecLogin);
			// The request token is fetched before the login post because the verifier from that
			// post is paired with this token in getAccessToken.
			Token requestToken = ecBridgeService.getRequestToken();
			JSONObject loginJson = ecBridgeService.postLogin(context, parameters);
			String verifierString = loginJson.getString("verifier");
			Verifier verifier = new Verifier(verifierString);
			Token accessToken = ecBridgeService.getAccessToken(requestToken, verifier);

			EcLoginAnonymousPersistTx ecLoginAnonymousPersistTx = new EcLoginAnonymousPersistTx(ecLogin, loginJson, accessToken);
			ecLogin = ecContentDb.callInTx(ecLoginAnonymousPersistTx);

		} catch (JSONException e) {
			throw new EcException(EcException.Code.UNHANDLED, "Failed parsing verifier from loginJson anonymous.", e);
		} catch (Exception e) {
			throw new EcException(EcException.Code.UNHANDLED, "Failed to login anonymous.", e);
		}
		return ecLogin;
	}

	private Map<EcConstants.QueryParamKey, String> createLoginAnonymousParameters(EcLogin ecLogin) {
		Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
		// The stored identity id is sent only when Config.getDisableLogin is true and a stored
		// login exists; otherwise only the required login parameters go out.
		if (Config.getDisableLogin(context)) {
			if (ecLogin != null) {
				parameters.put(EcConstants.QueryParamKey.IDENTITY_ID, ecLogin.getIdentityId());
			}
		}
		parameters = addRequiredLoginParameters(parameters);
		return parameters;
	}

	private class EcLoginAnonymousPersistTx extends ContentPersistTx<EcLogin> {
		private EcLogin ecLogin;
		private JSONObject loginJson;
		private Token accessToken;

		EcLoginAnonymousPersistTx(EcLogin ecLogin, JSONObject loginJson, Token accessToken) {
			this.ecLogin = ecLogin;
			this.loginJson = loginJson;
			this.accessToken = accessToken;
		}

		@Override
		public EcLogin call() throws Exception {
			ecLogin = createAndPersistLogin();
			return ecLogin;
		}

		private EcLogin createAndPersistLogin() throws JSONException, EcException {
			ecLogin = createLogin(ecLogin, loginJson, accessToken, EcConstants.LoginType.ANONYMOUS, false);
			ecLogin = persistLogin(ecLogin);
			return ecLogin;
		}

	}

}
