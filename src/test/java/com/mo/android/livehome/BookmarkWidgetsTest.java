/*
 * Robolectric tests of the bookmark widgets. They fill the registered browser provider with
 * bookmarks, place the list and grid styles through BookmarkChooseActivity, recreate the launcher,
 * and check content, order and clicks. The Kept subclass records every cursor it hands out and can
 * stop answering, so the first test can check that refreshes close replaced cursors and that a
 * null answer empties the views. The second test drives AddBookmarkPage from the widget's add
 * button, through its validation errors, to a saved bookmark. Kept's static state is shared by all
 * tests, so sGone is reset at the end of the test that sets it.
 */
package com.mo.android.livehome;

import static com.mo.android.livehome.CalendarWidgetsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mo.android.livehome.stubs.BrowserProvider;
import com.mo.android.livehome.widget.bookmark.AddBookmarkPage;
import com.mo.android.livehome.widget.bookmark.BookMarkWidgetFactory;
import com.mo.android.livehome.widget.bookmark.BookmarkChooseActivity;
import com.mo.android.livehome.widget.bookmark.BookmarkGridView;
import com.mo.android.livehome.widget.bookmark.BookmarkListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarkWidgetsTest {
	@Before
	public void setUp() {
		BrowserProvider.register();
	}

	/** The bookmarks stand-in, keeping the cursors it gives; once gone it answers no query. */
	public static class Kept extends BrowserProvider {
		/**
		 * Static so the test can read cursors made in the provider instance Robolectric creates;
		 * null answers are recorded too.
		 */
		static final List<Cursor> sCursors = new ArrayList<Cursor>();
		static boolean sGone;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// With sGone set, every query answers null, as a provider that returns no cursor
			// would.
			Cursor c = sGone ? null : super.query(uri, projection, selection, selectionArgs, sortOrder);
			sCursors.add(c);
			return c;
		}
	}

	/**
	 * bookmark 1 marks a saved bookmark, and 0 a visited-only entry the widgets must leave out, as
	 * the count of 2 below checks.
	 */
	private static void bookmark(String title, String url, int bookmark) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("url", url);
		v.put("bookmark", bookmark);
		RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserProvider.BOOKMARKS_URI, v);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Places the style of the chooser's preview index on the launcher's screen. */
	private static void place(Launcher launcher, int screen, int preview) {
		((Workspace) launcher.findViewById(R.id.workspace)).setCurrentScreen(screen);
		BookmarkChooseActivity chooser = Robolectric.setupActivity(BookmarkChooseActivity.class);
		// Each next tap moves the chooser's preview on by one, so preview 0 applies the first
		// style and 1 the second.
		for (int i = 0; i < preview; i++) {
			chooser.findViewById(R.id.next_img).performClick();
		}
		chooser.findViewById(R.id.btn_apply).performClick();
		CalendarWidgetsTest.place(launcher, chooser);
	}

	@Test
	public void listAndGridShowTheBookmarksNewestFirstAndOpenThemAfterARestart() {
		// Registered under "browser" so the widgets' bookmark queries reach Kept.
		Robolectric.setupContentProvider(Kept.class, "browser");
		bookmark("Alpha", "http://a.example/", 1);
		bookmark("Beta", "http://b.example/", 1);
		bookmark("Visited", "http://v.example/", 0);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		// Screen 0 gets the list style and screen 1 the grid style, so after the restart both
		// widgets can be found in the decor view.
		place(controller.get(), 0, 0);
		place(controller.get(), 1, 1);

		// recreate rebuilds the launcher, so the widgets found below were restored, not the ones
		// just placed.
		Launcher launcher = controller.recreate().get();
		BookmarkListView list = find(launcher.getWindow().getDecorView(), BookmarkListView.class);
		// The count is two because Visited has bookmark 0. Beta is row 0 because the newest insert
		// comes first.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Beta", text(row, R.id.title));
		row.performClick();
		// Clicking a row starts an activity whose data is that bookmark's URL.
		assertEquals("http://b.example/", shadowOf(launcher).getNextStartedActivity().getDataString());
		BookmarkGridView grid = find(launcher.getWindow().getDecorView(), BookmarkGridView.class);
		ListAdapter cells = grid.getAdapter();
		assertEquals(2, cells.getCount());
		// Position 1 in newest-first order is Alpha, the first insert.
		View cell = cells.getView(1, null, grid);
		assertEquals("Alpha", text(cell, R.id.label));
		grid.performItemClick(cell, 1, 1);
		assertEquals("http://a.example/", shadowOf(launcher).getNextStartedActivity().getDataString());

		// A refresh closes the cursor it replaces; a refresh that gets no answer empties list and grid.
		Kept.sCursors.clear();
		// Two rounds give four cursors in the order list, grid, list, grid. The first two are
		// replaced by the third and fourth from the same views and must be closed, while the third
		// is the list's current cursor and stays open.
		for (int i = 0; i < 2; i++) {
			list.notifyChanged();
			grid.notifyChanged();
		}
		assertTrue(Kept.sCursors.get(0).isClosed() && Kept.sCursors.get(1).isClosed());
		assertFalse(Kept.sCursors.get(2).isClosed());
		// From here Kept answers null, and both adapters must report zero rows.
		Kept.sGone = true;
		list.notifyChanged();
		grid.notifyChanged();
		assertEquals(0, list.getAdapter().getCount() + grid.getAdapter().getCount());
		// Reset so later tests running in the same process get answers again.
		Kept.sGone = false;
	}

	@Test
	public void addBookmarkPageRefusesAnEmptyTitleAndSavesABookmarkTheWidgetShows() {
		Activity host = Robolectric.setupActivity(Activity.class);
		// The widget is built straight from an intent with style 3 and hosted in a plain activity,
		// without the launcher.
		View widget = BookMarkWidgetFactory.getBookmarkWidgetByIntent(new Intent().putExtra("style", 3), host, null);
		host.setContentView(widget);
		widget.findViewById(R.id.bookmarkAdd).performClick();
		AddBookmarkPage page = Robolectric.buildActivity(AddBookmarkPage.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		EditText title = (EditText) page.findViewById(R.id.title);
		EditText address = (EditText) page.findViewById(R.id.address);

		// An address without a title is refused with the title error.
		address.setText("example.org");
		page.findViewById(R.id.OK).performClick();
		assertEquals(page.getString(R.string.bookmark_needs_title), String.valueOf(title.getError()));
		title.setText("Example");
		// A title with an unparsable address gives the URL error, and the page stays open.
		address.setText("not a url");
		page.findViewById(R.id.OK).performClick();
		assertEquals(page.getString(R.string.bookmark_url_not_valid), String.valueOf(address.getError()));
		assertFalse(page.isFinishing());
		address.setText("example.org");
		page.findViewById(R.id.OK).performClick();
		assertTrue(page.isFinishing());

		// Pending main-looper work runs first, so the widget's list sees the insert before it is
		// counted.
		ShadowLooper.idleMainLooper();
		BookmarkListView list = find(widget, BookmarkListView.class);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Example", text(row, R.id.title));
		assertEquals("http://example.org/", text(row, R.id.url));
	}
}
