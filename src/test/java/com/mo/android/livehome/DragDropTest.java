/*
 * Tests drag and drop on a 480x800 dp screen with desktop screen 2. Apps are seeded by
 * DrawerTest.installApps and dragged from the drawer. drag long-presses a view, then sends moves
 * and a release to the drag layer at the target's centre plus an offset, so drops can aim at
 * neighbouring cells. Results are checked in the views' cell layout params, in LauncherProvider
 * rows, and after recreate() to show they were saved.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Drag and drop between the drawer, the desktop, the dock, the delete zone and folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DragDropTest {
	/**
	 * Rebuilt per test; mLauncher is reassigned after each recreate so the helpers look at the new
	 * views.
	 */
	private ActivityController<Launcher> mController;
	private Launcher mLauncher;

	@Before
	public void start() {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		// Reuses DrawerTest's seeding, so Alpha, Beta, Zulu and Hidden exist before the launcher
		// loads apps.
		new DrawerTest().installApps();
		mController = Robolectric.buildActivity(Launcher.class).setup();
		mLauncher = mController.get();
	}

	private CellLayout screen() {
		return ((Workspace) mLauncher.findViewById(R.id.workspace)).getScreen(2);
	}

	/**
	 * Finds a screen 2 child by its label, or null. Only TextView children are matched, so widgets
	 * are skipped.
	 */
	private View desktopItem(String title) {
		for (int i = 0; i < screen().getChildCount(); i++) {
			View child = screen().getChildAt(i);
			if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) {
				return child;
			}
		}
		return null;
	}

	/** Long-presses the view and lets go over the target's centre, moved by (dx, dy) pixels. */
	private void drag(View view, View target, int dx, int dy) {
		// Queued layout and setup work must run before the long press, or no drag may start.
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must be handled, meaning a drag began.
		assertTrue(view.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// Window coordinates of the target's centre, moved by the offset. For example, dx = 2 *
		// cellPitch() lands two cells to the right.
		float x = at[0] + target.getWidth() / 2f + dx;
		float y = at[1] + target.getHeight() / 2f + dy;
		View dragLayer = mLauncher.findViewById(R.id.drag_layer);
		long t = SystemClock.uptimeMillis();
		dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void dragApp(String title, View target, int dx, int dy) {
		drag(DrawerTest.cell(DrawerTest.openDrawer(mLauncher), title), target, dx, dy);
	}

	/** The distance between two cells of a row on the desktop. */
	private int cellPitch() {
		// Music sits at (0, 3) and Settings at (1, 3), so the difference of their lefts is one
		// column step, gaps included.
		return desktopItem("Settings").getLeft() - desktopItem("Music").getLeft();
	}

	private int favorites(String selection, String... args) {
		Cursor c = mLauncher.getContentResolver().query(LauncherProvider.CONTENT_URI, null, selection, args, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private static CellLayout.LayoutParams cellOf(View view) {
		return (CellLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void appDroppedOnAFreeCellStaysThereAfterARestart() {
		// Settings sits at (1, 3), two cells left of the free cell (3, 3).
		dragApp("Alpha", desktopItem("Settings"), 2 * cellPitch(), 0);
		// A drop from the drawer closes the drawer.
		assertEquals(View.GONE, mLauncher.getApplicationsGrid().getVisibility());
		mLauncher = mController.recreate().get();
		View alpha = desktopItem("Alpha");
		assertEquals(3, cellOf(alpha).cellX);
		assertEquals(3, cellOf(alpha).cellY);
		alpha.performClick();
		assertEquals(DrawerTest.component("Alpha"), shadowOf(mLauncher).getNextStartedActivity().getComponent());
	}

	@Test
	public void dropOnAnOccupiedCellIsRefusedAndAMovedItemStaysPut() {
		int items = screen().getChildCount();
		dragApp("Alpha", desktopItem("Camera"), 0, 0);
		// A refused drop adds no view and no row.
		assertEquals(items, screen().getChildCount());
		assertEquals(0, favorites("title=?", "Alpha"));

		View music = desktopItem("Music");
		drag(music, desktopItem("Camera"), 0, 0);
		assertEquals(0, cellOf(music).cellX);
		assertEquals(3, cellOf(music).cellY);
		// The dragged item is shown again after the refused drop.
		assertEquals(View.VISIBLE, music.getVisibility());
	}

	@Test
	public void movedItemTakesTheCellUnderTheDrop() {
		View music = desktopItem("Music");
		// Near the far corner of the free cell (2, 3), right of Settings at (1, 3).
		drag(music, desktopItem("Settings"), cellPitch() + music.getWidth() * 4 / 10,
				music.getHeight() * 4 / 10);
		assertEquals(2, cellOf(music).cellX);
		assertEquals(3, cellOf(music).cellY);
		assertEquals(1, favorites("title=? AND cellX=2 AND cellY=3", "Music"));
	}

	@Test
	public void appDroppedOnADockButtonBecomesItsApp() {
		ActionButtonLayout dock = (ActionButtonLayout) mLauncher.findViewById(R.id.mini_content);
		// The fourth button is -400, which held the messaging app.
		dragApp("Beta", dock.getChildAt(3), 0, 0);
		assertEquals("Beta", ((ApplicationInfo) dock.getChildAt(3).getTag()).title.toString());
		// Exactly one saved row belongs to the fourth dock button after the drop.
		assertEquals(1, favorites("container=-400"));
		mLauncher = mController.recreate().get();
		dock = (ActionButtonLayout) mLauncher.findViewById(R.id.mini_content);
		assertEquals("Beta", ((ApplicationInfo) dock.getChildAt(3).getTag()).title.toString());
	}

	@Test
	public void itemDroppedOnTheDeleteZoneLeavesTheDesktopAndTheFavorites() {
		View zone = mLauncher.findViewById(R.id.delete_zone);
		drag(desktopItem("Camera"), zone, 0, 0);
		assertNull(desktopItem("Camera"));
		assertEquals(0, favorites("intent LIKE ?", "%com.android.camera.Camera%"));
		// The delete zone hides once the drag ends.
		assertEquals(View.GONE, zone.getVisibility());
	}

	@Test
	public void appDroppedOnAFolderIsListedWhenItOpensAfterARestart() {
		// The new folder lands on screen 2, where desktopItem looks for it.
		assertTrue(shadowOf(mLauncher).clickMenuItem(Launcher.MENU_ADD_FOLDER));
		dragApp("Zulu", desktopItem("Folder"), 0, 0);
		mLauncher = mController.recreate().get();
		desktopItem("Folder").performClick();
		GridView content = (GridView) mLauncher.findViewById(R.id.folder_content);
		assertEquals(1, content.getCount());
		assertEquals("Zulu", content.getItemAtPosition(0).toString());
		// Lets the grid lay out its children so that getChildAt(0) is not null.
		shadowOf(Looper.getMainLooper()).idle();
		content.performItemClick(content.getChildAt(0), 0, 0);
		assertEquals(DrawerTest.component("Zulu"), shadowOf(mLauncher).getNextStartedActivity().getComponent());
		// Starting an app from the folder closes it.
		assertNull(mLauncher.findViewById(R.id.folder_content));
	}
}
