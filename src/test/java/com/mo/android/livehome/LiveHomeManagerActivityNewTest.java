/*
 * Checks LiveHomeManagerActivityNew's list: which screen each position starts, how a settings
 * result finishes the manager, and what the more panel and position 6 do.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.mo.android.livehome.appedit.IconMangerActivity;
import com.mo.android.livehome.effects.DesktopEffectsActivity;
import com.mo.android.livehome.taskmgr.TaskManagerActivity;
import com.mo.android.livehome.themebox.ThemeBoxMainActivity;
import com.mo.android.livehome.themebox.WallpaperGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveHomeManagerActivityNewTest {

	@Test
	public void eachEntryStartsItsScreenAndSettingsMayAskForARestart() {
		// Indexed by list position. Positions 6 and 7 start no screen here and are checked in the
		// second test.
		Class<?>[] screens = {MyLauncherSettings.class, TaskManagerActivity.class, ThemeBoxMainActivity.class,
				WallpaperGridActivity.class, IconMangerActivity.class, DesktopEffectsActivity.class, null, null,
				ManageApplications.class};
		LiveHomeManagerActivityNew manager = Robolectric.setupActivity(LiveHomeManagerActivityNew.class);
		ListView list = (ListView) manager.findViewById(R.id.listView1);
		assertEquals(screens.length, list.getCount());
		list.performItemClick(null, 0, 0);
		// Position 0 is started for a result, and that intent is kept so the manager can be
		// answered later.
		Intent settings = shadowOf(manager).getNextStartedActivityForResult().intent;
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				list.performItemClick(null, i, i);
				assertEquals(screens[i].getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// By now the manager's result code is RESULT_UPDATE_PARAMS, and a settings answer of
		// RESULT_FINISH_ACTIVITY makes it finish as well.
		assertEquals(SystemConst.RESULT_UPDATE_PARAMS, shadowOf(manager).getResultCode());
		shadowOf(manager).receiveResult(settings, SystemConst.RESULT_FINISH_ACTIVITY, null);
		assertTrue(manager.isFinishing());
	}

	@Test
	public void morePanelOpensItsStorePagesAndWidgetsShowTheLaunchersList() {
		// Set up first, so a launcher exists when position 6 runs.
		Robolectric.setupActivity(Launcher.class);
		LiveHomeManagerActivityNew manager = Robolectric.setupActivity(LiveHomeManagerActivityNew.class);
		ListView list = (ListView) manager.findViewById(R.id.listView1);
		View more = manager.findViewById(R.id.morePanel);
		list.performItemClick(null, 7, 7);
		assertEquals(View.VISIBLE, more.getVisibility());
		manager.findViewById(R.id.txtViewBible).performClick();
		assertEquals("market://details?id=com.likeapp.bible", shadowOf(manager).getNextStartedActivity().getDataString());
		// Back while the panel is open is consumed (true) and hides the panel.
		assertTrue(manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, more.getVisibility());

		list.performItemClick(null, 6, 6);
		// Position 6 shows a dialog and finishes the manager at once.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(manager.isFinishing());
	}
}
