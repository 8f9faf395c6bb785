package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;

import java.util.List;

/**
 * The free allowance of dialogs. Each dialog started is recorded (ProgressUtil.addDialogPaywallHit)
 * as an active EcDialogPaywallHit (a dialog to skip: starting it again costs nothing); this class
 * only checks. Once R.integer.paywall_free_dialog_count
 * dialogs are recorded, any other dialog hits the paywall. Whether a subscription lifts the
 * paywall is decided by EcAccountManager.isPayWallHit.
 */
public class EcPayWallUtils {

    private static EcPayWallUtils instance;

    private EcPayWallUtils() {
    }

    public static synchronized EcPayWallUtils getInstance() {
        if (instance == null) {
            instance = new EcPayWallUtils();
        }
        return instance;
    }

    public boolean isPayWallHit(Context context, EcDialog ecDialog) throws EcException {
        if (ecDialog == null) {
            throw new EcException(EcException.Code.ASSERT, "Expecting the ecDialog to be not null.");
        }
        EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        List<EcDialogPaywallHit> hits = ecProgressManager.getDialogPaywallHits(context);
        int activeHits = 0;
        for (EcDialogPaywallHit hit : hits) {
            // Inactive hits count neither as a skip nor toward the allowance.
            if (hit.getActive()) {
                // A dialog already recorded never hits the paywall, even after the allowance is
                // used up.
                if (hit.getDialogId() == ecDialog.getDialogId().longValue()) {
                    return false;
                }
                activeHits++;
            }
        }
        int freeDialogs = context.getResources().getInteger(R.integer.paywall_free_dialog_count);
        // E.g. with an allowance of 3, three other active dialogs put a fourth one behind the
        // paywall.
        if (activeHits >= freeDialogs) {
            Preferences preferences = new Preferences(context);
            // Only the first hit is stamped; 0 means not yet hit, and clearDialogsToSkip sets it
            // back to 0.
            if (preferences.getPayWallHitTimeStamp() == 0) {
                preferences.setPayWallHitTimeStamp(System.currentTimeMillis());
            }
            return true;
        }
        return false;
    }

    /**
     * Starts a new allowance: the recorded dialogs no longer count (after a purchase is
     * validated or the account is activated).
     */
    public void clearDialogsToSkip(Context context) {
        try {
            EcProgressManager.getInstance().clearDialogPaywallHits(context);
        } catch (EcException e) {
            EcLogger.warn(EcPayWallUtils.class, "Unable to clear the dialog paywall hits.", e);
        }
        // Runs even when clearing fails, so the stamp is reset either way.
        new Preferences(context).setPayWallHitTimeStamp(0);
    }
}
