package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.Config;

import org.scribe.model.Token;

public class EcApplicationLicenseKeyProcessor extends EcBaseProcessor {

	public EcApplicationLicenseKeyProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}
	
	/**
	 * Loads the license key for the current application by querying the API with the current application name and version name. 
	 * @return The license key for the current application name and version name. 
	 * @throws EcException
	 */
	public String loadApplicationLicenseKey(Token accessToken) throws EcException{
		// The package name serves as the application name in the license key lookup.
		String applicationName = context.getPackageName();  
		String applicationVersionName = Config.getApplicationVersionName(context);

		return ecBridgeService.loadApplicationLicenseKey(context, null, applicationName, applicationVersionName, accessToken);
	}	
}
