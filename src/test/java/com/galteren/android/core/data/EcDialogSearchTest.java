package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galteren.android.core.access.EcAccountAccess;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogSearch;
import com.galteren.android.core.data.db.content.EcDialogSearchDialogMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * Dialog search on the open endpoint (the manifest's OpenEndPoint): the server encrypts the
 * unsigned answer with CipherUtil, the client decrypts it and stores the search page.
 */
@RunWith(RobolectricTestRunner.class)
public class EcDialogSearchTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		context = RuntimeEnvironment.getApplication();
		// Anonymous login, so the search goes to the unsigned open endpoint.
		EcAccountAccess.loginAnonymous(context);
	}

	@Test
	public void anOpenSearchIsDecryptedAndPaged() throws Exception {
		EcContentManager manager = EcContentManager.getInstance();

		// Travel is goal 1: its two dialogs, newest first
		EcDialogSearch travel = manager.searchTravelDialogs(context, EcDialog.DifficultyLevel.ALL, "zh", 0, 10);
		assertEquals(Arrays.asList(1104L, 1101L), ids(travel));
		assertEquals("Ordering Coffee", travel.getDialogSearchDialogMatches().get(1).getEcDialog().getTitle());

		// All topics, second page of two
		assertEquals(Arrays.asList(1104L, 1103L), ids(manager.searchMostRecentDialogs(context,
				EcDialog.DifficultyLevel.ALL, "zh", 1, 2)));
	}

	/**
	 * Ids are kept in the server's order, so the asserts also check ordering.
	 */
	private static List<Long> ids(EcDialogSearch search) {
		List<Long> ids = new ArrayList<Long>();
		for (EcDialogSearchDialogMatch match : search.getDialogSearchDialogMatches()) {
			ids.add(match.getEcDialog().getDialogId());
		}
		return ids;
	}
}
