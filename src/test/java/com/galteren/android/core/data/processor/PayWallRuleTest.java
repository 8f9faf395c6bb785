package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.util.EcPayWallUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The paywall rule as EcAccountManager applies it, for the app's learners: login disabled (as in
 * the app's manifest) and no login, so the dialogs started are recorded under account id 0
 * (content rows are set up here, where the content database can be written directly).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayWallRuleTest {

    private Context context;
    private EcContentDb content;

    @Before
    public void setUp() throws Exception {
        // Clears Config's cached settings and the databases' isInited flags, so the init calls
        // below open them for this test's application.
        ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
        Field disableLogin = com.galteren.android.core.util.Config.class.getDeclaredField("disableLogin");
        disableLogin.setAccessible(true);
        // The field is static, so it is set with a null target.
        disableLogin.set(null, Boolean.TRUE);
        context = RuntimeEnvironment.getApplication();
        content = EcContentDb.getInstance();
        content.init(context);
        EcProgressDb.getInstance().init(context);
    }

    /** The next test opens its own databases, without the dialogs recorded here. */
    @After
    public void tearDown() throws Exception {
        ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
    }

    /**
     * Writes the dialog and returns it as the content database reads it back, so the checks see
     * the stored row.
     */
    private EcDialog dialog(long id) {
        EcDialog ecDialog = new EcDialog();
        ecDialog.setDialogId(id);
        ecDialog.setLanguage("en");
        content.upsertDialog(ecDialog);
        return content.loadDialog(id);
    }

    /** Without a subscription, dialogs beyond the free allowance hit the paywall; started ones stay free; clearing restarts it. */
    @Test
    public void freeAllowanceThenPaywall() {
        EcAccountManager manager = EcAccountManager.getInstance();
        int free = context.getResources().getInteger(com.galteren.android.core.R.integer.paywall_free_dialog_count);
        for (int i = 1; i <= free; i++) {
            assertFalse("dialog " + i, manager.isPayWallHit(context, dialog(i)));
            // Records the dialog as started, which uses up one of the free dialogs.
            ProgressUtil.addDialogPaywallHit(context, dialog(i));
        }
        EcDialog beyond = dialog(free + 1);
        assertTrue(manager.isPayWallHit(context, beyond));
        // Asked twice and still hit: checking a dialog does not record it as started.
        assertTrue(manager.isPayWallHit(context, beyond));
        // A dialog already recorded stays free after the allowance is spent.
        assertFalse(manager.isPayWallHit(context, dialog(1)));

        EcPayWallUtils.getInstance().clearDialogsToSkip(context);
        // Clearing the recorded dialogs restarts the allowance, so the same dialog is free again.
        assertFalse(manager.isPayWallHit(context, beyond));
    }
}
