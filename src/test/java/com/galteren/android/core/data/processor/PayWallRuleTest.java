package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcPayWallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The paywall rule as EcAccountManager applies it (content rows are set up here, where the
 * content database can be written directly).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayWallRuleTest {

    private Context context;
    private EcContentDb content;

    @Before
    public void setUp() throws Exception {
        ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
        context = RuntimeEnvironment.getApplication();
        content = EcContentDb.getInstance();
        content.init(context);
        EcProgressDb.getInstance().init(context);
        EcLogin login = new EcLogin();
        login.setType(EcConstants.LoginType.EMAIL.getValue());
        login.setAccountId(7L);
        login.setIsActive(true);
        content.upsertLogin(login);
        EcAccount account = new EcAccount(7L);
        account.setLoginId(login.getLoginId());
        content.upsertAccount(account);
    }

    private EcDialog dialog(long id) {
        EcDialog ecDialog = new EcDialog();
        ecDialog.setDialogId(id);
        ecDialog.setLanguage("en");
        content.upsertDialog(ecDialog);
        return content.loadDialog(id);
    }

    /** Without a subscription, dialogs beyond the free allowance hit the paywall; opened ones stay free; clearing restarts it. */
    @Test
    public void freeAllowanceThenPaywall() {
        EcAccountManager manager = EcAccountManager.getInstance();
        int free = context.getResources().getInteger(com.galteren.android.core.R.integer.paywall_free_dialog_count);
        for (int i = 1; i <= free; i++) {
            assertFalse("dialog " + i, manager.isPayWallHit(context, dialog(i)));
        }
        EcDialog beyond = dialog(free + 1);
        assertTrue(manager.isPayWallHit(context, beyond));
        assertTrue(manager.isPayWallHit(context, beyond));
        assertFalse(manager.isPayWallHit(context, dialog(1)));

        EcPayWallUtils.getInstance().clearDialogsToSkip(context);
        assertFalse(manager.isPayWallHit(context, beyond));
    }
}
