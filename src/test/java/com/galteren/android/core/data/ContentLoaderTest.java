package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels.Line;
import com.galteren.android.core.data.models.Models.Course;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.server.ContentService;
import com.galteren.android.core.util.ECStringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServers;

/**
 * The old loaders (Content, Loader, ContentService over Service/OAuth) fetch dialogs, dialog
 * lists and courses from the replacement server and keep them in the content store.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {

	private Context ctx;

	@Before
	public void setUp() {
		StubServers.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aDialogIsFetchedWithItsActivitiesLinesAndWords() throws Exception {
		// signed in: the dialog's vocabulary quiz is fetched with it, over the signed API
		AccountAccess.logout(ctx, false);
		assertNotNull(AccountAccess.getDefaultAccount(ctx));
		// Not stored yet, so getDialog has to fetch it.
		assertFalse(Content.hasDialog(ctx, 1101));
		Dialog d = Content.getDialog(ctx, 1101);
		assertNotNull(d);
		assertEquals("Ordering Coffee", d.getName());
		assertEquals("the duration is in the form the detail screen parses", 24000L, ECStringUtils.parseStringTimeToLong(d.getDuration()));
		assertTrue(Content.hasDialog(ctx, 1101));
		assertTrue("watch, learn and speak are stored", Content.hasWLSActivities(ctx, 1101));
		// The speak activity's child id is the dialog's own id.
		assertEquals(1101, Content.getSpeakActivity(ctx, 1101).getChildId());

		List<AbstractModel> lines = d.getLines(ctx);
		assertEquals(4, lines.size());
		Line first = (Line) lines.get(0);
		assertEquals("Good morning, what can I get for you?", first.getText());
		assertEquals(5200, first.getEndTime());
		assertFalse(first.getWords(ctx).isEmpty());

		// the next video, not stored yet, is fetched with its activities
		assertFalse(Content.hasDialog(ctx, 1102));
		assertNotNull(Content.getDialogWithActivities(ctx, 1102));
		assertTrue(Content.hasWLSActivities(ctx, 1102));
	}

	/** The open endpoint answers the search encrypted (CipherUtil shared with the server); the loader decrypts it. */
	@Test
	public void popularDialogsAreKeptUnderTheirRequest() {
		List<Dialog> dialogs = Content.getPopularNowDialogs(ctx, null, Content.DifficultyLevel.ALL, 0, 5);
		assertNotNull(dialogs);
		assertEquals(5, dialogs.size());
		assertNotNull(dialogs.get(0).getName());
		// The stored request key matches only with the last argument true.
		assertTrue(Content.isServiceKeyAleadyInDb(ctx, null, Content.DifficultyLevel.ALL, 0, 5, true));
		assertFalse(Content.isServiceKeyAleadyInDb(ctx, null, Content.DifficultyLevel.ALL, 0, 5, false));
		assertNotNull("each listed dialog is stored", ReflectionDB.getInstance(ctx).retrieveById(Dialog.class, dialogs.get(0).getId()));
	}

	/** A signed-in user's search goes to the closed endpoint, which answers in plain JSON. */
	@Test
	public void popularDialogsComeForASignedInUser() {
		AccountAccess.logout(ctx, false);
		// The password comes from the test server for this address, so the login is known to
		// succeed.
		assertNotNull(AccountAccess.login(ctx, "anna@example.com", StubServers.libraryPassword("anna@example.com")));
		List<Dialog> dialogs = Content.getPopularNowDialogs(ctx, null, Content.DifficultyLevel.ALL, 0, 5);
		assertNotNull(dialogs);
		assertEquals(5, dialogs.size());
	}

	/** When the server no longer knows the token, the retry is signed with the token that the new login stored. */
	@Test
	public void aRequestWithAForgottenTokenIsRetriedWithTheNewOne() throws Exception {
		AccountAccess.logout(ctx, false);
		assertNotNull(AccountAccess.login(ctx, "anna@example.com", StubServers.libraryPassword("anna@example.com")));
		assertNotNull(ContentService.getCourse(ctx, 2001));
		// Each reset makes the server forget the tokens it issued. The next call must log in again
		// and retry with the newly stored token, once for a course and once for a dialog.
		StubServers.reset();
		assertNotNull(ContentService.getCourse(ctx, 2001));
		StubServers.reset();
		assertNotNull(ContentService.getDialog(ctx, 1101, false));
	}

	@Test
	public void aCourseIsFetchedForTheSignedInAccount() throws Exception {
		AccountAccess.logout(ctx, false);
		assertNotNull(AccountAccess.getDefaultAccount(ctx));
		Course c = Content.getCourse(ctx, 2001);
		assertNotNull(c);
		assertEquals("Everyday English", c.getName());
		// Course 2001 has two units.
		assertEquals(2, c.getUnits(ctx).size());
		assertTrue(Content.hasCourse(ctx, 2001));
	}
}
