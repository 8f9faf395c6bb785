/*
 * Requests a password reset email using an anonymous login's token, first creating a new anonymous
 * login when none is stored or when hasSameIdentityId reports true.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.EcConstants.QueryParamKey;

import java.util.HashMap;
import java.util.Map;

public class EcResetPasswordProcessor extends EcBaseProcessor {

    public EcResetPasswordProcessor(Context context, EcBaseManager baseManager) {
        super(context, baseManager);
    }

    /**
     * Reset password. If existing anonymous login is stale, new ones will be generated
     *
     * @param email login destination email
     * @throws EcException if operation failed
     */
    public void resetPassword(String email) throws EcException {
        EcLogin anonLogin = ecContentDb.loadLoginTypeAnonymous();
        // The stored login is replaced when it is null or hasSameIdentityId returns true for it,
        // and the fresh login is the one whose token is used.
        if (anonLogin == null || ecContentDb.hasSameIdentityId(anonLogin)) {
            EcLoginAnonymousProcessor ecLoginProcessor = new EcLoginAnonymousProcessor(context, ecBaseManager);
            anonLogin = ecLoginProcessor.loginAnonymous();
        }

        Map<QueryParamKey, String> parameters = new HashMap<QueryParamKey, String>();
        parameters.put(QueryParamKey.EMAIL, email);
        // Only EMAIL is sent as a parameter, signed with the token from the chosen anonymous
        // login.
        ecBridgeService.postResetPassword(context, parameters, getToken(anonLogin));

    }
}
