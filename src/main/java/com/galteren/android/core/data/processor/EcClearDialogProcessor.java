package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;

/**
 * Drops a dialog from the content cache so that the next load fetches it again.
 */
public class EcClearDialogProcessor extends EcBaseProcessor {

    public EcClearDialogProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * Returns the dialog that was removed, or null when it was not cached.
     */
    public EcDialog clearDialog(long dialogId) throws EcException {
        // Loading first means an id that is not cached returns null without calling deleteDialog.
        EcDialog ecDialog = ecContentDb.loadDialog(dialogId);
        if (ecDialog != null) {
            // The caller gets whatever deleteDialog returns, not the loaded row.
            ecDialog = ecContentDb.deleteDialog(ecDialog);
        }
        return ecDialog;
    }
}
