/*
 * Runs the app's content screens end to end against the stub servers. AppRun's static helpers open
 * activities, click views, wait for conditions, follow started intents and check toasts, while
 * DBHelper, shared preferences and the stub servers show what the screens stored or sent. The
 * tests cover the hot list and banner, course levels paged one group per pull, a channel's videos,
 * the books of whoever signs in with their units and files, unbinding a book, and what screens do
 * when replies arrive off the main thread or the server is stopped. setUp resets the app through
 * AppRun before each test.
 */
package com.tortator.ngl.ui;

import static com.tortator.ngl.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortator.ngl.AppRun;
import com.tortator.ngl.R;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.util.AppConfig;
import com.tortator.ngl.view.MyGallery;
import com.tortator.ngl.view.MyListView;
import com.tortator.ngl.view.pullExpandable.PullToRefreshExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/** J13 hot list and adverts, J14 courses by level, J15 channels, J16 my books (loaded for who signs in), J17 playing a lesson. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
	/**
	 * Given by name and compared with the started component's class name.
	 */
	private static final String PLAYER =
			"com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_";

	@Before
	public void setUp() {
		AppRun.setUp();
	}

	private static void tab(NewMain main, int id) {
		click(main, id);
	}

	@Test
	public void hotListAndAdvertsLoadAndOpen() throws Exception {
		NewMain main = main(0);
		// A null action bar means the layout's header is the only title shown.
		assertNull(main.getActionBar()); // the layout's own header is the only title bar
		MyListView hot = (MyListView) main.findViewById(R.id.list_hot);
		MyGallery banner = (MyGallery) main.findViewById(R.id.banner_gallery);
		// Waits until the hot list and the banner gallery both hold three items.
		await(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3
				&& banner.getAdapter().getCount() == 3);
		// A banner item opens its advert page through a VIEW intent.
		banner.performItemClick(null, 0, 0);
		Intent link = next(main);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:9082/media/advert1.html", link.getDataString());
		// J17: the lesson player opens on the item's dialog, history and the action are recorded
		hot.performItemClick(null, 0, 0);
		// The hot item opens the player on dialog 1101 and adds one history row; the server's play
		// count is awaited because it is reported separately.
		Intent play = next(main);
		assertEquals(PLAYER, play.getComponent().getClassName());
		assertEquals(1101L, play.getLongExtra("dialogId", 0));
		assertEquals(909091, play.getIntExtra("playerOrigin", 0));
		assertEquals(1, DBHelper.getInstance().getHistoryList(0).size());
		await(() -> StubServers.playCount(501) == 1);
	}

	@Test
	public void coursesByLevelShowOneGroupMorePerPull() throws Exception {
		NewMain main = main(0);
		tab(main, R.id.tab_hotcourse);
		PullToRefreshExpandableListView list = (PullToRefreshExpandableListView) main
				.findViewById(R.id.pull_refresh_expandable_list);
		// The first load shows a single level group.
		await(() -> list.mRefreshableView.getExpandableListAdapter() != null
				&& list.mRefreshableView.getExpandableListAdapter().getGroupCount() == 1);
		ExpandableListView elv = list.mRefreshableView;
		assertEquals("入门", elv.getExpandableListAdapter().getGroup(0));
		// Each pull adds one group: two after the first, three after the second.
		list.setRefreshing();
		await(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
		list.setRefreshing();
		await(() -> elv.getExpandableListAdapter().getGroupCount() == 3);
		// A third pull finds nothing more, shows the all-loaded toast, and the count stays at 3.
		list.setRefreshing();
		toast("数据全部加载完毕");
		assertEquals(3, elv.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void channelListsItsVideos() throws Exception {
		NewMain main = main(0);
		tab(main, R.id.tab_offline);
		// The channel tile opens the channel screen with id 16, which follow then starts.
		click(main, R.id.iv_ngl);
		Intent i = next(main);
		assertEquals(16, i.getIntExtra("id", 0));
		Channel_Info channel = follow(i);
		assertEquals("美国国家地理", ((TextView) channel.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) channel.findViewById(R.id.my_grid);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The second video in the list opens the lesson player.
		list.performItemClick(null, 1, 1);
		assertEquals(PLAYER, next(channel).getComponent().getClassName());
	}

	/**
	 * Signs in through the login screen and expects the login-succeeded toast.
	 */
	private static void signIn(String name, String password) {
		Activity_Login login = open(Activity_Login.class);
		type(login, R.id.et_name, name);
		type(login, R.id.et_pwd, password);
		click(login, R.id.btn_save);
		toast("登录成功");
	}

	private static String title(GridView books, int position) {
		// Builds a fresh cover view for the position and reads its title text.
		View cover = books.getAdapter().getView(position, null, books);
		return ((TextView) cover.findViewById(R.id.tv_main_title)).getText().toString();
	}

	@Test
	public void myBooksLoadForWhoSignsInAndOpenUnitsAndTheirFiles() throws Exception {
		NewMain main = main(0);
		tab(main, R.id.tab_myec);
		TextView empty = (TextView) main.findViewById(R.id.tv_work);
		GridView books = (GridView) main.findViewById(R.id.book_grid);
		// A guest gets the no-data message.
		await(() -> "暂无数据".equals(empty.getText().toString())); // a guest has no books
		signIn("lily", "123456");
		// After lily signs in, her two books load.
		await(() -> books.getAdapter().getCount() == 2);
		assertEquals("English Book One", title(books, 0));
		assertEquals("English Book Two", title(books, 1));
		assertEquals(View.GONE, empty.getVisibility());
		// Signing in as tom reloads the shelf with his single book.
		signIn("tom", "abc123");
		await(() -> books.getAdapter().getCount() == 1);
		assertEquals(1, DBHelper.getInstance().getUnboundInfo().size());
		// The book opens its units screen with id 41 and the book's name.
		books.performItemClick(null, 0, 0);
		Intent i = next(main);
		assertEquals(41L, i.getLongExtra("id", 0));
		assertEquals("English Book One", i.getStringExtra("name"));
		Activity_BookShelfInfo units = follow(i);
		PullToRefreshExpandableListView list = (PullToRefreshExpandableListView) units
				.findViewById(R.id.pull_refresh_expandable_list);
		ExpandableListView elv = list.mRefreshableView;
		await(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
		// Clicking group 0 expands it and loads its two files.
		elv.performItemClick(null, 0, 0);
		await(() -> elv.isGroupExpanded(0) && elv.getExpandableListAdapter().getChildrenCount(0) == 2);
		// the song (type 2) plays in MyVideoPlayActivity
		View child = elv.getExpandableListAdapter().getChildView(0, 1, true, null, elv);
		// The second file plays in MyVideoPlayActivity with the song's address as videourl.
		child.performClick();
		Intent file = next(units);
		assertEquals(MyVideoPlayActivity.class.getName(), file.getComponent().getClassName());
		assertEquals("http://127.0.0.1:9082/media/song.mp3", file.getStringExtra("videourl"));
		follow(file);
		// the dialog (type 1) opens the lesson player
		elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv).performClick();
		assertEquals(1101L, next(units).getLongExtra("dialogId", 0));
		// opening the other unit closes the first
		elv.performItemClick(null, 1 + 2, 1);
		await(() -> elv.isGroupExpanded(1) && !elv.isGroupExpanded(0));
	}

	/** A book's units and a unit's videos reach the list the screen draws only on the main thread. */
	@Test
	public void unitsAndTheirVideosChangeOnlyOnTheMainThread() throws Exception {
		// Dropping the cached units makes the screen fetch them from the server.
		main(0);
		forgetBook(42);
		// Only create() runs, so the screen asks for its units while the main looper is left idle.
		ActivityController<Activity_BookShelfInfo> units = Robolectric.buildActivity(Activity_BookShelfInfo.class, book(42)).create();
		ExpandableListView elv = unitList(units.get());
		Thread.sleep(1500); // the reply comes while the main thread is still busy
		// The reply has had time to arrive, but with no main-thread pass the list is still empty.
		assertEquals(0, elv.getExpandableListAdapter().getGroupCount());
		// Resuming lets the main looper run, and the posted units then reach the list.
		units.start().resume().visible();
		await(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
		elv.performItemClick(null, 0, 0);
		// The same holds for the unit's videos after expanding the group.
		Thread.sleep(1500);
		assertEquals(0, elv.getExpandableListAdapter().getChildrenCount(0));
		await(() -> elv.getExpandableListAdapter().getChildrenCount(0) == 2);
	}

	@Test
	public void aFailedUnitRequestEndsTheLoading() throws Exception {
		main(0);
		forgetBook(42);
		ExpandableListView elv = unitList(open(Activity_BookShelfInfo.class, book(42)));
		await(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
		// Stopping the servers after the units load makes only the video request fail.
		StubServers.stop();
		// Kept so that a newly shown loading dialog can be told apart.
		Dialog before = ShadowDialog.getLatestDialog();
		elv.performItemClick(null, 0, 0);
		// A new dialog appeared and has been dismissed, so the failure ended the loading.
		await(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		// the book's units, asked for again
		forgetBook(42);
		Activity_BookShelfInfo units = open(Activity_BookShelfInfo.class, book(42));
		// With the server still down, the ll_view view ends up GONE.
		await(() -> units.findViewById(R.id.ll_view).getVisibility() == View.GONE);
	}

	private static Intent book(long id) {
		return new Intent(app(), Activity_BookShelfInfo.class).putExtra("id", id).putExtra("name", "English Book");
	}

	/** Drops the day's cached units of a book and the videos of its first unit, so they are fetched. */
	private static void forgetBook(int id) {
		// Clears the book's unit cache and key 1010 for its first unit, id * 10000 + 1; book 42
		// gives 420001.
		DBHelper.getInstance().delete_cache(AppConfig.BOOK_UNIT, id);
		DBHelper.getInstance().delete_cache(1010, id * 10000 + 1);
	}

	private static ExpandableListView unitList(Activity_BookShelfInfo units) {
		return ((PullToRefreshExpandableListView) units.findViewById(R.id.pull_refresh_expandable_list)).mRefreshableView;
	}

	@Test
	public void unbindingABookRemovesItEverywhere() throws Exception {
		NewMain main = main(1001);
		tab(main, R.id.tab_myec);
		GridView books = (GridView) main.findViewById(R.id.book_grid);
		await(() -> books.getAdapter().getCount() == 2);
		// Opening book 41 makes it the current book.
		books.performItemClick(null, 0, 0); // book 41 becomes the current book
		Activity_Nnbound unbind = open(Activity_Nnbound.class);
		GridView grid = (GridView) unbind.findViewById(R.id.unbound_listview);
		assertEquals(2, grid.getAdapter().getCount());
		// The id argument, 41, picks the book to unbind.
		grid.performItemClick(null, 0, 41);
		// The unbinding grid and the shelf both drop to one book.
		await(() -> grid.getAdapter().getCount() == 1 && books.getAdapter().getCount() == 1);
		assertEquals("English Book Two", title(books, 0));
		assertEquals(1, DBHelper.getInstance().getUnboundInfo().size());
		// The stored current book id is reset to 0; the -1 default tells a missing key apart.
		assertEquals(0L, app().getSharedPreferences("bookinfo", 0).getLong("id", -1));
	}

	@Test
	public void aFailedShelfRequestSaysSo() throws Exception {
		NewMain main = main(1003);
		// Servers stop before the tab opens, so the shelf request fails and the network-connection
		// message shows.
		StubServers.stop();
		tab(main, R.id.tab_myec);
		TextView empty = (TextView) main.findViewById(R.id.tv_work);
		await(() -> "请检查您的网络连接".equals(empty.getText().toString()));
	}
}
