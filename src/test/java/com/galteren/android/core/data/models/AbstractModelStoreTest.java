/*
 * Exercises ReflectionDB directly with two small AbstractModel subclasses: Shelf, whose children
 * are Books, and Book, whose fields serve as columns. The first test links books to a shelf
 * through addLink. It checks that getChildren follows those links and that updateChild keeps the
 * cached child list in step with the database. The second test checks id assignment, duplicate
 * ids, updates, filters and deletes keyed by a column, and table creation after a transaction that
 * rolls back.
 */
package com.galteren.android.core.data.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.db.ReflectionDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The old content store as AbstractModel uses it: rows per model class, children reached through
 * the parent's links in the order they were linked, and the child cache kept in step with updates.
 */
@RunWith(RobolectricTestRunner.class)
// Plain application: the store needs none of the app's start-up.
@Config(application = Application.class)
public class AbstractModelStoreTest {

	static class Shelf extends AbstractModel {
		String label;

		Shelf() {
			// Tells the model which class its linked ids belong to, so getChildren returns Book
			// rows.
			setChildClass(Book.class);
		}
	}

	static class Book extends AbstractModel {
		String title;
		int pages;
		boolean read;

		/**
		 * Sets only id and title, so pages stays 0 and read stays false.
		 */
		static Book of(int id, String title) {
			Book b = new Book();
			b.setId(id);
			b.title = title;
			return b;
		}
	}

	private Context ctx;
	private ReflectionDB db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		db = ReflectionDB.getInstance(ctx);
	}

	@Test
	public void childrenComeThroughTheLinksAndTheCacheFollowsUpdates() {
		Shelf shelf = new Shelf();
		shelf.setId(1);
		db.insert(shelf);
		// The ids are linked as 30, 10, 20, which is not sorted order, so the expected list shows
		// that children follow link order.
		for (int id : new int[] { 30, 10, 20 }) {
			db.insert(Book.of(id, "b" + id));
			db.addLink(shelf, 1, id);
		}
		// Links 10 a second time; getChildren still returns it once, at its first position.
		db.addLink(shelf, 1, 10);

		List<AbstractModel> books = shelf.getChildren(ctx);
		assertEquals("link order, a repeated link kept once", Arrays.asList(30, 10, 20), ids(books));
		assertEquals("b10", ((Book) books.get(1)).title);

		Book read = Book.of(10, "b10");
		read.read = true;
		// Writes the new row and puts this very instance into the cached list at the old child's
		// position, which assertSame checks.
		shelf.updateChild(read, db);
		assertSame(read, shelf.getChildren(ctx).get(1));
		assertTrue(((Book) db.retrieveById(Book.class, 10)).read);

		Book stranger = Book.of(99, "not on the shelf");
		db.insert(stranger);
		// Id 99 was never linked, so updateChild has no position for it. It sets the cache to
		// null, and the next getChildren reloads the three linked books.
		shelf.updateChild(stranger, db);
		assertNull("an unknown child drops the cache", shelf.children);
		assertEquals(3, shelf.getChildren(ctx).size());
	}

	@Test
	public void idsColumnsAndTransactions() {
		// Id 0 asks the store for a new id, which is written back into the object; the second
		// insert gets the next id.
		Book first = Book.of(0, "new");
		db.insert(first);
		Book second = Book.of(0, "newer");
		db.insert(second);
		assertEquals(first.getId() + 1, second.getId());

		// Inserting an id that is already taken returns -1 and leaves the stored row as it was.
		assertEquals(-1, db.insert(Book.of(first.getId(), "duplicate")));
		assertEquals("new", ((Book) db.retrieveById(Book.class, first.getId())).title);

		second.pages = 120;
		// The column name picks which row to update, here the one whose title is newer.
		db.update(second, "title");
		assertEquals(120, db.retrieve(Book.class, "title", "newer").pages);
		// Filters on pages = 120 and orders the result by id.
		assertEquals(1, db.retrieveAllFiltered(Book.class, "pages", "120", "id").size());
		// Deletes the row whose title matches second's.
		db.delete(second, "title");
		assertFalse(db.retrieveAll(Book.class).contains(second));

		// A table first made inside a transaction that rolls back is made again afterwards.
		SQLiteDatabase sql = db.openDB();
		sql.beginTransaction();
		Shelf shelf = new Shelf();
		shelf.setId(5);
		db.insert(sql, shelf);
		// endTransaction without setTransactionSuccessful rolls back, taking the Shelf row with
		// it.
		sql.endTransaction();
		sql.close();
		// retrieveAll must cope with the rolled-back table and return an empty list.
		assertTrue(db.retrieveAll(Shelf.class).isEmpty());
		// Inserting again after the rollback must create the table rather than assume the earlier
		// one still exists.
		db.insert(shelf);
		assertEquals(1, db.retrieveAll(Shelf.class).size());
	}

	/**
	 * Maps models to their ids in list order, so assertions can compare plain lists.
	 */
	private static List<Integer> ids(List<AbstractModel> models) {
		Integer[] ids = new Integer[models.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = models.get(i).getId();
		}
		return Arrays.asList(ids);
	}
}
