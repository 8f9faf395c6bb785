/*
 * Tracks the dialogs at which an account hit the paywall. Adding runs a task through
 * ecProgressDb.callInTx that loads all hits for the account and creates and saves a hit only if
 * none exists for the dialog, then returns the full list. Clearing loads only the active hits,
 * marks each inactive and saves them together; reading loads the hits directly.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;

import java.util.List;

public class EcDialogPaywallHitProcessor extends EcProgressProcessor {

    public EcDialogPaywallHitProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * Adding the same dialog again leaves the stored hits unchanged and returns them as loaded.
     */
    public List<EcDialogPaywallHit> addDialogPaywallHits(final EcDialog ecDialog,
                                                         final long accountId)
            throws EcException {
        EcAddDialogPaywallHitPersistTx ecAddDialogPaywallHitPersistTx =
                new EcAddDialogPaywallHitPersistTx(ecDialog, accountId);
        List<EcDialogPaywallHit> ecDialogPaywallHits = ecProgressDb.callInTx(ecAddDialogPaywallHitPersistTx);
        return ecDialogPaywallHits;
    }

    /**
     * Unlike the other two methods, this read does not go through callInTx.
     */
    public List<EcDialogPaywallHit> getDialogPaywallHits(final long accountId) {
        return ecProgressDb.loadDialogPaywallHits(accountId);
    }

    public List<EcDialogPaywallHit> clearDialogPaywallHits(final long accountId)
            throws EcException {
        EcClearDialogPaywallHitPersistTx ecClearDialogPaywallHitPersistTx =
                new EcClearDialogPaywallHitPersistTx(accountId);
        List<EcDialogPaywallHit> ecDialogPaywallHits = ecProgressDb.callInTx(ecClearDialogPaywallHitPersistTx);
        return ecDialogPaywallHits;
    }

    /**
     * transaction unit
     */
    private class EcAddDialogPaywallHitPersistTx extends ProgressPersistTx<List<EcDialogPaywallHit>> {

        private EcDialog ecDialog;
        private long accountId;

        EcAddDialogPaywallHitPersistTx(EcDialog ecDialog, long accountId) {
            this.ecDialog = ecDialog;
            this.accountId = accountId;
        }

        @Override
        public List<EcDialogPaywallHit> call() throws Exception {
            List<EcDialogPaywallHit> ecDialogPaywallHits =
                    ecProgressDb.loadDialogPaywallHits(accountId);

            // check if already exists
            boolean found = false;
            for (EcDialogPaywallHit ecDialogPaywallHit : ecDialogPaywallHits) {
                // The dialog id is unboxed with longValue, so a dialog with a null id throws
                // NullPointerException here; matching is by dialog id alone.
                if (ecDialogPaywallHit.getDialogId() == ecDialog.getDialogId().longValue()) {
                    found = true;
                    break;
                }
            }

            // create if not exists
            if (!found) {
                EcDialogPaywallHit ecDialogPaywallHit =
                        createDialogPaywallHit(null, ecDialog, accountId);
                ecDialogPaywallHit = persistDialogPaywallHit(ecDialogPaywallHit);

                // The persisted hit is appended to the loaded list, so the caller gets every hit
                // including the new one without a reload.
                ecDialogPaywallHits.add(ecDialogPaywallHit);
            }
            return ecDialogPaywallHits;
        }
    }

    /**
     * transaction unit
     */
    private class EcClearDialogPaywallHitPersistTx extends ProgressPersistTx<List<EcDialogPaywallHit>> {
        private long accountId;

        EcClearDialogPaywallHitPersistTx(long accountId) {
            this.accountId = accountId;
        }

        @Override
        public List<EcDialogPaywallHit> call() throws Exception {
            // load active dialog paywall hits
            List<EcDialogPaywallHit> ecDialogPaywallHits =
                    ecProgressDb.loadActiveDialogPaywallHits(accountId);

            // set to inactive
            for (EcDialogPaywallHit ecDialogPaywallHit : ecDialogPaywallHits) {
                // Only hits returned by loadActiveDialogPaywallHits are changed, and the result
                // holds just those now-inactive hits as returned by persistDialogPaywallHitsInTx;
                // with none active, an empty list is passed on.
                ecDialogPaywallHit.setActive(false);
            }

            // persist
            return persistDialogPaywallHitsInTx(ecDialogPaywallHits);
        }
    }
}
