/*
 * Drives the menu bar shown over the open app drawer of a Launcher built by Robolectric. The
 * switch button swaps the grid for the list, and that choice must hold after the activity is
 * recreated. The find button toggles the search bar, and each tool button must start its own
 * screen. Every test relies on start() installing the apps and building the activity first, and on
 * DrawerTest.openDrawer showing the bar.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The menu bar over the open drawer. */
@RunWith(RobolectricTestRunner.class)
public class MenuHandleTest {
	/**
	 * Kept so that recreate() can rebuild the same activity and the stored drawer choice can be
	 * checked on the new instance.
	 */
	private ActivityController<Launcher> mController;
	private Launcher mLauncher;

	@Before
	public void start() {
		// The apps are installed before the Launcher is set up, so its drawer has items when it
		// first loads.
		new DrawerTest().installApps();
		mController = Robolectric.buildActivity(Launcher.class).setup();
		mLauncher = mController.get();
	}

	@Test
	public void switchShowsTheListDrawerAndTheChoiceSurvivesARestart() {
		DrawerTest.openDrawer(mLauncher);
		View bar = mLauncher.findViewById(R.id.menubar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.findViewById(R.id.imageview_switch).performClick();
		assertEquals(View.VISIBLE, mLauncher.getApplicationListView().getVisibility());
		assertEquals(View.GONE, mLauncher.getApplicationsGrid().getVisibility());

		// recreate() destroys the activity and creates a new one, so only stored state can keep
		// the list view chosen; the drawer must also be opened again on the new instance.
		mLauncher = mController.recreate().get();
		DrawerTest.openDrawer(mLauncher);
		assertEquals(View.VISIBLE, mLauncher.getApplicationListView().getVisibility());
		assertEquals(View.GONE, mLauncher.getApplicationsGrid().getVisibility());
	}

	@Test
	public void findShowsTheSearchBarAndEachToolStartsItsScreen() {
		DrawerTest.openDrawer(mLauncher);
		View bar = mLauncher.findViewById(R.id.menubar);
		bar.findViewById(R.id.imageview_find).performClick();
		assertEquals(View.VISIBLE, mLauncher.getQuickSearchBar().getVisibility());
		// Closed at once and shown again later (no frame drawn meanwhile), the bar carries no fade.
		ShadowChoreographer.setPaused(true);
		// This click closes the bar while frames are paused, and the two seconds of idling run any
		// posted work without drawing a frame.
		bar.findViewById(R.id.imageview_find).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		bar.findViewById(R.id.imageview_find).performClick();
		assertEquals(View.VISIBLE, mLauncher.getQuickSearchBar().getVisibility());
		assertNull(mLauncher.getQuickSearchBar().getAnimation());

		// tools and screens are parallel arrays: index i pairs a button id with the class name,
		// relative to the app package, of the activity that button must start.
		int[] tools = { R.id.imageview_setting, R.id.imageview_taskmanage, R.id.imageview_theme,
				R.id.imageview_wallpaper, R.id.imageview_icon, R.id.imageview_effect };
		String[] screens = { "MyLauncherSettings", "taskmgr.TaskManagerActivity", "themebox.ThemeBoxMainActivity",
				"themebox.WallpaperGridActivity", "appedit.IconMangerActivity", "effects.DesktopEffectsActivity" };
		for (int i = 0; i < tools.length; i++) {
			bar.findViewById(tools[i]).performClick();
			// getNextStartedActivity consumes the started intent, so each pass sees only the one
			// from its own click.
			assertEquals("com.mo.android.livehome." + screens[i],
					shadowOf(mLauncher).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
