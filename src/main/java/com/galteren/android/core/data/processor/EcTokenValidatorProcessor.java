package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcLogin;

import org.scribe.model.Token;

/**
 * Validates login tokens against the API server.
 */
public class EcTokenValidatorProcessor extends EcBaseProcessor
{
	public EcTokenValidatorProcessor(Context context, EcBaseManager ecBaseManager)
	{
		super(context, ecBaseManager);
	}
	
	/**
	 * Return true if the login token is still valid per the server.
	 * 
	 * @return true if valid token, false if the token needs to be refreshed.
	 * @throws EcException for connectivity issues.
	 */
	public boolean isLoginTokenValid(EcLogin ecLogin) throws EcException
	{
		// Network errors surface as EcException from validateToken rather than as false.
		boolean isValid=false;
		Token token = getToken(ecLogin);
		isValid = ecBridgeService.validateToken(context, token);
		return isValid;
	}
}
