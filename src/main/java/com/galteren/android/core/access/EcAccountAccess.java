package com.galteren.android.core.access;

import android.content.Context;

import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcLogin;

/**
 * Static facade that hands account calls to the EcAccountManager singleton.
 */
public class EcAccountAccess {

    /**
     * Logs user into anonymous account (if they are not logged in already).
     *
     * @param context The application Context
     * @return Returns an EcLogin as proof of a successful login
     * @throws EcException
     */
    public static EcLogin loginAnonymous(Context context) throws EcException {
        return EcAccountManager.getInstance().loginAnonymous(context);
    }
}
