/*
 * Decides whether sync work for a SyncService may continue. Four conditions must all hold: an
 * active login exists, the service is not marked for termination, the service reports a valid
 * active login, and the session token state is VALID.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcSessionManager;

public class ContinueWorkCondition {

	private SyncService service;
	
	public ContinueWorkCondition(SyncService service){
		this.service = service;
	}
	
	/**
	 * The checks run in order and stop at the first failure, so the token state is read only when
	 * the first three pass.
	 */
	public boolean canContinue(){
		boolean canContinue = (EcAccountManager.getInstance().getActiveLogin(service) != null);
		if(canContinue){
			canContinue = !service.isForTermination();
		}
		
		if(canContinue){
			canContinue = service.hasValidActiveLogin();
		}
		
		if(canContinue){
			EcSessionManager.TOKEN_STATE tokenState = EcSessionManager.getInstance().getTokenState();
			canContinue = (tokenState == EcSessionManager.TOKEN_STATE.VALID) ;
		}

		return canContinue;
	}
}
