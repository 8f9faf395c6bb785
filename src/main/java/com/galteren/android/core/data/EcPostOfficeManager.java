/*
 * Lazily created singleton that registers the device for GCM messages through
 * EcRegisterGcmProcessor, passing the token from the base manager. init must run first because
 * registerForGcm uses the stored context.
 */
package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.processor.EcRegisterGcmProcessor;
import com.galteren.android.core.util.Config;

public class EcPostOfficeManager extends EcBaseManager {
	private Context context;
	private static EcPostOfficeManager instance;
	
	private EcPostOfficeManager(){
		
	}
	
	@Override
	public void init(Context context){
		this.context = context;
	}

	public static EcPostOfficeManager getInstance(){
		if(null == EcPostOfficeManager.instance){
			EcPostOfficeManager.instance = new EcPostOfficeManager();
		}
		return EcPostOfficeManager.instance;
	}
	
	public void registerForGcm() throws EcException{
		// When the configuration disables login, registration is skipped without an error.
		if (Config.getDisableLogin(this.context)) {
			return;
		}
		
		EcRegisterGcmProcessor processor = new EcRegisterGcmProcessor(this.context, this);
		processor.registerForGcm(getToken(this.context));
	}
}
