/*
 * Checks the greenDAO content schema against an in-memory SQLite database that is built fresh for
 * each test. Every table DaoMaster creates must line up with its DAO. Each round-trip test writes
 * through one DaoSession and reads through a new one from the same DaoMaster, so the reads come
 * from the database rather than from the first session's cached entities. The round trips cover
 * relation loading (dialog lines, words and activities), a flag query from a login to its account,
 * and the unique index on preferences.
 */
package com.galteren.android.core.data.db.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Schema level: needs no app start, so a plain Application hosts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentSchemaTest {

    /**
     * A new in-memory database is made before every test and closed after it, so no test sees
     * another's rows; daoMaster wraps this same handle.
     */
    private SQLiteDatabase db;
    private DaoMaster daoMaster;

    @Before
    public void setUp() {
        // Passing null asks Android for an in-memory database that disappears on close, so no file
        // is left behind.
        db = SQLiteDatabase.create(null);
        // The tables must exist before DaoMaster is used. False gives plain CREATE TABLE
        // statements without IF NOT EXISTS, which is fine because the database starts empty.
        DaoMaster.createAllTables(db, false);
        daoMaster = new DaoMaster(db);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /** Every DAO of the session has its table, with exactly the columns its Properties name. */
    @Test
    public void createAllTablesMatchesEveryDao() throws Exception {
        DaoSession session = daoMaster.newSession();
        int daos = 0;
        // DAOs are found by reflection rather than from a fixed list, so a DAO added to DaoSession
        // is checked here automatically; only the count below then has to change.
        for (Method getter : DaoSession.class.getDeclaredMethods()) {
            // Only no-argument methods named like getEcDialogDao count, so the invoke call below
            // never receives a method that needs arguments.
            if (getter.getName().matches("get\\w+Dao") && getter.getParameterTypes().length == 0) {
                AbstractDao<?, ?> dao = (AbstractDao<?, ?>) getter.invoke(session);
                List<String> columns = new ArrayList<String>();
                Cursor cursor = db.rawQuery("PRAGMA table_info('" + dao.getTablename() + "')", null);
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
                cursor.close();
                // Comparing lists checks order as well as names, so the table must have exactly
                // getAllColumns in the same order; the table name serves as the failure message.
                assertEquals(dao.getTablename(), Arrays.asList(dao.getAllColumns()), columns);
                daos++;
            }
        }
        // Adding or dropping a DAO changes the 33, and a schema bump changes the 10; either number
        // must be updated here on purpose.
        assertEquals(33, daos);
        assertEquals(10, daoMaster.getSchemaVersion());
    }

    /** A dialog with its activities, lines (in cue order) and line words comes back from a fresh session. */
    @Test
    public void dialogWithLinesWordsAndActivitiesRoundTrips() {
        DaoSession session = daoMaster.newSession();
        session.getEcDialogDao().insert(new EcDialog(7001L));
        EcActivity watch = new EcActivity(9001L);
        watch.setTypeId(9);
        session.getEcActivityDao().insert(watch);
        EcDialogActivityMatch activityMatch = new EcDialogActivityMatch();
        activityMatch.setDialogId(7001L);
        activityMatch.setEcActivity(watch);
        session.getEcDialogActivityMatchDao().insert(activityMatch);
        // The lines are inserted second before first, and their third values (1 and 2) run against
        // the expected order. The check below therefore passes only if the relation sorts by the
        // cue values, 0 before 2500.
        EcLine second = new EcLine(501L, 7001L, 1, 2500, 4000, "Nice to meet you.", null);
        EcLine first = new EcLine(502L, 7001L, 2, 0, 2400, "Hello, I'm Anna.", null);
        session.getEcLineDao().insertInTx(second, first);
        EcWord hello = new EcWord();
        hello.setOrthography("hello");
        session.getEcWordDao().insert(hello);
        EcLineWordMatch wordMatch = new EcLineWordMatch();
        wordMatch.setLineId(502L);
        wordMatch.setEcWord(hello);
        wordMatch.setSequence(0);
        session.getEcLineWordMatchDao().insert(wordMatch);

        // A new session has an empty identity scope, so load reads the rows back instead of
        // returning the objects inserted above.
        EcDialog loaded = daoMaster.newSession().getEcDialogDao().load(7001L);
        assertEquals(Arrays.asList(502L, 501L), Arrays.asList(loaded.getLines().get(0).getLineId(), loaded.getLines().get(1).getLineId()));
        EcLine line = loaded.getLines().get(0);
        assertEquals("hello", line.getLineWordMatches().get(0).getEcWord().getOrthography());
        // No featured-word match was inserted, so this list must be empty rather than null.
        assertTrue(line.getLineFeaturedWordMatches().isEmpty());
        assertEquals(Long.valueOf(9001L), loaded.getWatchActivity().getActivityId());
        // No activity of the speak type was linked to this dialog, so this getter yields null.
        assertEquals(null, loaded.getSpeakActivity());
    }

    /** The active login is found by its boolean flag and leads to its account and back. */
    @Test
    public void activeLoginIsFoundByFlagAndLeadsToItsAccount() {
        DaoSession session = daoMaster.newSession();
        // This login has false as its last value, so the flag query below must skip it. A null key
        // lets the DAO assign one on insert.
        session.getEcLoginDao().insert(new EcLogin(null, 0, "anon-1", 11L, "t1", "s1", "a1", false));
        EcLogin active = new EcLogin(null, 1, "id-2", 12L, "t2", "s2", "a2", true);
        session.getEcLoginDao().insert(active);
        EcAccount account = new EcAccount(12L);
        // Reads the key that the DAO wrote back into active during insert; the account refers to
        // its login by this key.
        account.setLoginId(active.getLoginId());
        account.setEmail("anna@example.org");
        session.getEcAccountDao().insert(account);

        // unique() allows at most one match, so a second row with the flag set would make it throw
        // instead of picking one.
        EcLogin loaded = daoMaster.newSession().getEcLoginDao().queryBuilder()
                .where(EcLoginDao.Properties.IsActive.eq(true)).unique();
        assertEquals("t2", loaded.getAccessToken());
        assertEquals("anna@example.org", loaded.getEcAccount().getEmail());
        // Goes from login to account and back to login, checking that both directions of the
        // relation resolve to the same key.
        assertEquals(loaded.getLoginId(), loaded.getEcAccount().getEcLogin().getLoginId());
    }

    /** Setting a preference again for the same account and key replaces the row (unique index). */
    @Test
    public void preferenceIsUniquePerAccountAndKey() {
        // All three rows go through insertOrReplace with a null key, so any replacement can only
        // come from the unique index on account and key.
        EcPreferenceDao dao = daoMaster.newSession().getEcPreferenceDao();
        dao.insertOrReplace(new EcPreference(null, 5L, "lastCourse", "1"));
        // Same account 5 and same key: this replaces the row holding 1 instead of adding a new
        // one.
        dao.insertOrReplace(new EcPreference(null, 5L, "lastCourse", "2"));
        // Account 6 with the same key is a different pair, so this adds a row.
        dao.insertOrReplace(new EcPreference(null, 6L, "lastCourse", "3"));
        List<EcPreference> prefs = dao.queryBuilder().where(EcPreferenceDao.Properties.AccountId.eq(5L),
                EcPreferenceDao.Properties.Key.eq("lastCourse")).list();
        assertEquals(1, prefs.size());
        assertEquals("2", prefs.get(0).getValue());
        // Two rows remain in all: one for account 5 with value 2 and one for account 6.
        assertEquals(2, dao.count());
    }
}
