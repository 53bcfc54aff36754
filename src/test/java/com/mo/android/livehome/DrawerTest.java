/*
 * Tests the app drawer. installApps seeds four launchable apps into the package manager and hides
 * one through AppListUtil; DragDropTest reuses that seeding, together with the component, cell and
 * openDrawer helpers. openDrawer taps the dock's third button and returns the launcher's
 * applications grid. The tests cover the paged drawer, the letter filter of the scrolling grid,
 * and StretchScrollEffect's overscroll on a ListView laid out by hand.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.appedit.AppListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawers of the launchable apps. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	/**
	 * Shared with DragDropTest; every name must give a distinct package through component().
	 */
	static final String[] APPS = { "Alpha", "Beta", "Zulu", "Hidden" };

	/** Seeds the launchable apps com.<name>/.Main labelled <name>. */
	@Before
	public void installApps() {
		Context context = RuntimeEnvironment.getApplication();
		for (String name : APPS) {
			// Each app is an activity with a MAIN/LAUNCHER filter and a plain label, so a launcher
			// query finds it under that label.
			ComponentName component = component(name);
			ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
			info.nonLocalizedLabel = name;
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
		AppListUtil apps = new AppListUtil(context);
		// The hide list is read before com.hidden is added to it.
		apps.getHideAppsList();
		apps.addHideApps("com.hidden|com.hidden.main");
	}

	static ComponentName component(String name) {
		// The name is lowercased only for package and class prefix: "Beta" gives
		// com.beta/com.beta.Main.
		return new ComponentName("com." + name.toLowerCase(), "com." + name.toLowerCase() + ".Main");
	}

	/** The labels that the drawer's cells show. */
	static List<String> titles(ViewGroup drawer) {
		// Every drawer child must be a TextView, or the cast fails.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < drawer.getChildCount(); i++) {
			titles.add(((TextView) drawer.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	static View cell(ViewGroup drawer, String title) {
		// If the title is missing, indexOf gives -1 and getChildAt returns null.
		return drawer.getChildAt(titles(drawer).indexOf(title));
	}

	/** Opens the drawer through the dock's drawer button. */
	static ViewGroup openDrawer(Launcher launcher) {
		ActionButtonLayout dock = (ActionButtonLayout) launcher.findViewById(R.id.mini_content);
		// The dock's third button opens the drawer; the idle runs the opening before the grid is
		// read.
		dock.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) launcher.getApplicationsGrid();
	}

	@Test
	public void pagedDrawerListsTheAppsButTheHiddenOneAndATapStartsOne() {
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		ViewGroup drawer = openDrawer(launcher);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		List<String> titles = titles(drawer);
		assertEquals(true, titles.containsAll(Arrays.asList("Alpha", "Beta", "Zulu")));
		assertEquals(false, titles.contains("Hidden"));

		cell(drawer, "Beta").performClick();
		assertEquals(component("Beta"), shadowOf(launcher).getNextStartedActivity().getComponent());
	}

	@Test
	public void letterGroupLeavesOnlyMatchingTitlesInTheScrollingGrid() throws Exception {
		SharedPreferenceInit.initSharedPreference(RuntimeEnvironment.getApplication());
		// With drawerNew false the drawer is the scrolling grid, an AdapterView, instead of the
		// paged one.
		RuntimeEnvironment.getApplication().getSharedPreferences(Launcher.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean("drawerNew", false).commit();
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		AdapterView<?> grid = (AdapterView<?>) openDrawer(launcher);
		launcher.getQuickSearchBar().findViewById(R.id.ButtonXYZ).performClick();
		// The filter results arrive later, so this polls up to 200 rounds of 10 ms, about 2 s,
		// until one item remains.
		for (int i = 0; i < 200 && grid.getCount() > 1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, grid.getCount());
		assertEquals("Zulu", grid.getItemAtPosition(0).toString());
	}

	private static void touch(StretchScrollEffect stretch, ListView list, int action, int y) {
		// Each event first gives the list a fixed 320x300 size at y 100 to 400, so its rows have
		// real positions.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 100, 320, 400);
		long t = SystemClock.uptimeMillis();
		stretch.onTouch(list, MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	@Test
	public void listStretchesOnlyPastItsRealEndAndSpringsBackWhenCancelled() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, Collections.nCopies(20, "row")));
		StretchScrollEffect stretch = new StretchScrollEffect(context, list);
		// The last row reaches below the list's bottom edge: no stretch yet.
		list.setSelectionFromTop(15, 0);
		// Moving from y 300 to 250 is a 50 px upward drag.
		touch(stretch, list, MotionEvent.ACTION_MOVE, 300);
		touch(stretch, list, MotionEvent.ACTION_MOVE, 250);
		assertEquals(0, list.getScrollY());
		touch(stretch, list, MotionEvent.ACTION_UP, 250);

		// Now the last row is fully in view, so the same drag stretches the list by 300 - 250 =
		// 50.
		list.setSelection(19);
		touch(stretch, list, MotionEvent.ACTION_MOVE, 300);
		touch(stretch, list, MotionEvent.ACTION_MOVE, 250);
		assertEquals(50, list.getScrollY());
		// A parent takes the gesture: the list springs back and the next drag starts afresh.
		touch(stretch, list, MotionEvent.ACTION_CANCEL, 250);
		// Waits up to about 2 s for the spring-back to reach 0.
		for (int i = 0; i < 200 && list.getScrollY() != 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, list.getScrollY());
		touch(stretch, list, MotionEvent.ACTION_MOVE, 300);
		touch(stretch, list, MotionEvent.ACTION_MOVE, 290);
		// 300 - 290 gives 10, not 60, so the earlier 50 px was not carried into this drag.
		assertEquals(10, list.getScrollY());
	}
}
