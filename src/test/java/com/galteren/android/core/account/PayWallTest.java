package com.galteren.android.core.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models.Dialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old paywall in front of Learn and Speak: a learner without an activated account may start
 * three dialogs; the next one hits the wall, which then stays until the account is activated.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWallTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Dialogs with ids 1 to 5 exist before each test, and none has a status set yet.
		for (int id = 1; id <= 5; id++) {
			ReflectionDB.getInstance(ctx).insert(ModelHelper.buildDialog(new JSONObject().put("dialogID", id)));
		}
	}

	/**
	 * This gives one dialog a status and writes it back by id.
	 */
	private void start(int dialogId, int status) {
		ReflectionDB db = ReflectionDB.getInstance(ctx);
		Dialog d = (Dialog) db.retrieveById(Dialog.class, dialogId);
		d.setDialogStatus(status);
		db.updateById(d);
	}

	@Test
	public void theFourthDialogHitsTheWallUntilTheAccountIsActivated() {
		start(1, 1);
		start(2, 0);
		// Before dialog 3 is given a status, it does not hit the wall.
		assertFalse(AccountAccess.isPayWallHit(ctx, 3));
		start(3, 0);
		assertFalse("a started dialog does not count against itself", AccountAccess.isPayWallHit(ctx, 3));
		// With three dialogs given a status, the fourth hits the wall.
		assertTrue(AccountAccess.isPayWallHit(ctx, 4));
		assertTrue("once hit, the wall stays", AccountAccess.isPayWallHit(ctx, 1));

		// Activation lifts the wall. Taking it back brings the wall back, here for dialog 5.
		AccountAccess.setIsAccountActivated(ctx, true);
		assertFalse(AccountAccess.isPayWallHit(ctx, 4));
		AccountAccess.setIsAccountActivated(ctx, false);
		assertTrue(AccountAccess.isPayWallHit(ctx, 5));
	}
}
