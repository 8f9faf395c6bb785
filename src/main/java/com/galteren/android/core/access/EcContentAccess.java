package com.galteren.android.core.access;

import android.content.Context;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;

/**
 * Static facade over the EcContentManager singleton; each call passes the site language through
 * unchanged.
 */
public class EcContentAccess {

    /**
     * Loads dialog metadata from the dialog id.
     *
     * @param context       The application Context
     * @param dialogId      The dialogId
     * @param siteLanguage  The site language.
     * @return Returns the EcDialog
     * @throws EcException
     */
    public static EcDialog loadDialogMetadata(Context context, long dialogId, String siteLanguage) throws EcException {
        return EcContentManager.getInstance().loadDialogMetadata(context, dialogId, siteLanguage);
    }

    /**
     * Loads a dialog from the dialog id.
     *
     * @param context       The application Context
     * @param dialogId      The dialogId
     * @param siteLanguage  The site language.
     * @return Returns the EcDialog
     * @throws EcException
     */
    public static EcDialog loadDialog(Context context, long dialogId, String siteLanguage) throws EcException {
        return EcContentManager.getInstance().loadDialog(context, dialogId, siteLanguage);
    }
}
