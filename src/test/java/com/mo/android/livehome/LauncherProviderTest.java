/*
 * Tests LauncherProvider's database and CellLayout's placement. The default workspace is loaded
 * only when the database is first made, an old version-1 favorites table is upgraded on the first
 * query, and findVacantCell scans a screen row by row.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	private int count() {
		Cursor c = mContext.getContentResolver().query(LauncherProvider.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void defaultWorkspaceIsLoadedOnlyIntoANewDatabase() {
		int loaded = count();
		assertEquals(12, loaded);
		// Sorting by itemType descending puts the highest item type in container -100 first, which
		// is expected to be a 4x1 item of type 1001.
		Cursor c = mContext.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] {"itemType", "spanX", "spanY"},
				"container=?", new String[] {"-100"}, "itemType DESC");
		c.moveToFirst();
		assertArrayEquals(new int[] {1001, 4, 1}, new int[] {c.getInt(0), c.getInt(1), c.getInt(2)});
		c.close();
		mContext.getContentResolver().delete(LauncherProvider.CONTENT_URI, "itemType=?", new String[] {"1001"});
		// A second provider on the same database must not reload the defaults, so the deleted row
		// stays gone and 12 rows become 11.
		Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
		assertEquals(loaded - 1, count());
	}

	@Test
	public void upgradeGivesEachClockItsOwnCities() {
		// Writes a version-1 database by hand before the provider opens it, so the first query
		// runs the upgrade.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath(LauncherProvider.DATABASE_NAME), null);
		db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
				+ " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
				+ " iconType INTEGER, iconPackage TEXT, icon BLOB, uri TEXT)");
		db.execSQL("INSERT INTO favorites (_id, itemType, iconType, iconPackage) VALUES (1, 10004, 11, '21'), (2, 10004, 12, '22')");
		db.setVersion(1);
		db.close();
		Cursor c = mContext.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] {"intent"}, null, null, "_id");
		c.moveToFirst();
		// The upgrade writes each row's iconType as cityid and its iconPackage as travelcityid
		// into intent. For example, row 1 (11, '21') gives i.cityid=11;i.travelcityid=21;.
		assertTrue(c.getString(0), c.getString(0).contains("i.cityid=11;i.travelcityid=21;"));
		c.moveToNext();
		assertTrue(c.getString(0), c.getString(0).contains("i.cityid=12;i.travelcityid=22;"));
		c.close();
	}

	@Test
	public void vacantCellIsTheFirstFreeAreaRowByRow() {
		CellLayout screen = (CellLayout) View.inflate(mContext, R.layout.workspace_screen, null);
		screen.addView(new View(mContext), new CellLayout.LayoutParams(0, 0, 4, 1));
		screen.addView(new View(mContext), new CellLayout.LayoutParams(0, 1, 2, 2));
		screen.addView(new View(mContext), new CellLayout.LayoutParams(2, 1, 1, 1));
		int[] cell = new int[2];
		// Row 0 is full and row 1 has cells 0 to 2 taken, so the first free 1x1 is (3,1). A 2x2
		// first fits at (2,2) and a 4x1 at (0,3), and no 3x2 fits anywhere.
		assertTrue(screen.findVacantCell(cell, 1, 1));
		assertArrayEquals(new int[] {3, 1}, cell);
		assertTrue(screen.findVacantCell(cell, 2, 2));
		assertArrayEquals(new int[] {2, 2}, cell);
		assertTrue(screen.findVacantCell(cell, 4, 1));
		assertArrayEquals(new int[] {0, 3}, cell);
		assertFalse(screen.findVacantCell(cell, 3, 2));
	}
}
