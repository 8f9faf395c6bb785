package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountClassMatch;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.processor.EcContentDb;
import com.galteren.android.core.data.processor.EcProgressDb;
import com.galteren.android.core.data.processor.ProgressRulesTest;
import com.galteren.android.core.util.Config;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * A signed-in account's "my English": its content access, classes and their courses, course
 * metadata and a complete course, and its account info with the role types that decide premium.
 */
@RunWith(RobolectricTestRunner.class)
public class EcContentAccessLoadTest {

	private static final String EMAIL = "ben@example.com";

	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		context = RuntimeEnvironment.getApplication();
		// Set by reflection because the field is private and static; it is set before the login
		// below.
		setDisableLogin(Boolean.FALSE);
		EcAccountManager.getInstance().loginByEmail(context, EMAIL, StubServers.libraryPassword(EMAIL));
	}

	@After
	public void tearDown() throws Exception {
		EcAccountManager.getInstance().logout(context);
		// The next test's app start opens fresh databases, without this account's login
		ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
	}

	@Test
	public void contentAccessCoursesClassesAndRolesLoad() throws Exception {
		EcContentManager content = EcContentManager.getInstance();
		EcAccountManager accounts = EcAccountManager.getInstance();

		// Ben is a student (role 1) and a premium user (role 2) without a premium seat
		accounts.updateAccountInfo(context);
		EcAccount account = accounts.getActiveAccount(context);
		assertEquals(StubServers.libraryAccountId(EMAIL), account.getAccountId().longValue());
		// A premium user without a premium seat still counts as basic.
		assertTrue(accounts.isPremiumUser(context));
		assertFalse(accounts.isPremiumSeat(context));
		assertTrue(accounts.isBasic(context));

		// Must run before the cache reads below, which only see what this load stored.
		content.loadContentAccess(context, null);
		// As a premium user his courses are open past the paywall, and so are his classes' dialogs
		assertTrue(content.loadCourseAccessFromCache(context, 2001).getHasAccess());
		assertFalse(content.loadCourseAccessFromCache(context, 2001).getSubjectToPaywall());
		assertFalse(content.loadDialogAccessFromCache(context, 1105).getSubjectToPaywall());
		assertNull("not a dialog of his classes", content.loadDialogAccessFromCache(context, 1104));
		Set<Long> classIds = new HashSet<Long>();
		// The active account is loaded again so its class matches are read after the loads above.
		account = accounts.detachAndLoadActiveLogin(context).getEcAccount();
		for (EcAccountClassMatch match : account.getAccountClassMatches()) {
			classIds.add(match.getClassId());
		}
		// Classes 801 and 802, whose courses are 2001 and 2003.
		assertEquals(new HashSet<Long>(java.util.Arrays.asList(801L, 802L)), classIds);
		Set<Long> classCourses = new HashSet<Long>();
		for (EcCourse course : content.loadClassCoursesMetadata(context, "en")) {
			classCourses.add(course.getCourseId());
		}
		assertEquals(new HashSet<Long>(java.util.Arrays.asList(2001L, 2003L)), classCourses);

		assertEquals("Everyday English", content.loadCourseMetadata(context, 2001, "en").getName());
		// Course 2002 is loaded whole, not as metadata, and is not one of the class courses.
		EcCourse complete = content.loadCourse(context, 2002, "en");
		assertEquals(2, complete.getCourseUnits().size());
	}

	private static void setDisableLogin(Boolean value) throws Exception {
		Field disableLogin = Config.class.getDeclaredField("disableLogin");
		disableLogin.setAccessible(true);
		disableLogin.set(null, value);
	}
}
