package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.EcLogger;

/**
 * Processor for logout.
 */
public class EcLogoutProcessor extends EcBaseProcessor
{
    
    /**
     * Constructor - create and initialize EcLogoutProcessor instance.
     * 
     * @param context that owns this processor.
     * @param ecBaseManager that manages this instance.
     */
    public EcLogoutProcessor(Context context, EcBaseManager ecBaseManager)
    {
        super(context, ecBaseManager);
    }

    /**
     * Log out the active login, if any, and make all logins inactive.
     * 
     * @return the login that was active, or null.
     */
    public EcLogin logout()
    {
        // Load active login, if eLogin is null we are already logged out.
        EcLogin ecLogin = ecContentDb.loadActiveLogin();
        // A null active login means the user is already logged out, so no call is made and nothing
        // changes.
        if (ecLogin != null) {
            try {
                // Logout if already logged in.
                ecBridgeService.postLogout(context, getToken(ecLogin));
            } catch (EcException e) {
                // A failed service call is only logged. The finally block still deactivates every
                // login, so the local state ends up logged out either way.
                EcLogger.warn(getClass(), "Failed logout service call.", e);
             } finally {
                // Make all logins inactive.
                ecContentDb.makeAllLoginsInactive();
            }
        }
        // Returns the login that was active, even when the logout call failed, or null.
        return ecLogin;
    }
    
}
