/*
 * Tests the launcher's own widgets: the built-in clock and search on screen 2, the chooser flow
 * that places, saves and restores a widget, targeted rebuilds, and the spans and types read from
 * each widget XML file. Placement goes through Launcher.onActivityResult with
 * REQUEST_PICK_LHWIDGET, either relayed by Robolectric or called directly by place(). favorites()
 * counts the saved rows in LauncherProvider, and the tests compare that count before and after to
 * show whether a row was written.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AnalogClock;

import com.mo.android.livehome.widget.contact.ContactChooseStyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test uses the application context for string lookups and provider queries.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopWidgetsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Returns the first child on the given screen whose tag is a Widget of that item type, or
	 * null; icons and other children are skipped.
	 */
	private static View widget(Launcher launcher, int screen, int itemType) {
		CellLayout cells = ((Workspace) launcher.findViewById(R.id.workspace)).getScreen(screen);
		for (int i = 0; i < cells.getChildCount(); i++) {
			Object tag = cells.getChildAt(i).getTag();
			if (tag instanceof Widget && ((Widget) tag).itemType == itemType) {
				return cells.getChildAt(i);
			}
		}
		return null;
	}

	private int favorites() {
		// Counts every saved row, not only widgets, so callers compare counts rather than expect
		// exact totals.
		Cursor c = mContext.getContentResolver().query(LauncherProvider.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Feeds the launcher the same result that a chooser's apply would give, naming only the XML
	 * resource.
	 */
	private static void place(Launcher launcher, int xmlRes) {
		launcher.onActivityResult(Launcher.REQUEST_PICK_LHWIDGET, Activity.RESULT_OK,
				new Intent().putExtra(SystemConst.LIVEHOME_WIDGET_XMLRES, xmlRes));
	}

	@Test
	public void builtInSearchAndClockShowAndTheSearchFieldStartsASearch() {
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		// Screen 2 starts with the built-in clock and search widgets.
		assertTrue(widget(launcher, 2, 1000) instanceof AnalogClock);
		widget(launcher, 2, 1001).findViewById(R.id.search_src_text).performClick();
		assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());
	}

	@Test
	public void chooserResultIsPlacedSavedAndRebuiltAfterARestart() {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		// The widget list offers the eight kinds; Contacts starts its chooser for a result.
		launcher.showLHWidgetDialog();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(8, list.getListView().getAdapter().getCount());
		// Item 3 of the list is Contacts, the fourth of the eight kinds.
		shadowOf(list).clickOnItem(3);
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ContactChooseStyleActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(Launcher.REQUEST_PICK_LHWIDGET, started.requestCode);
		Intent request = started.intent;
		// The result of ContactChooseStyleActivity's apply button.
		Intent result = new Intent().putExtra("lhWidgetXmlRes", R.xml.contact_widget_style);
		int saved = favorites();

		// A cancelled result must neither place anything nor write a row.
		shadowOf(launcher).receiveResult(request, Activity.RESULT_CANCELED, result);
		assertEquals(saved, favorites());
		// Screen 2 has no free 4x2 area.
		shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(mContext.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
		assertNull(widget(launcher, 2, 1004));

		((Workspace) launcher.findViewById(R.id.workspace)).setCurrentScreen(1);
		shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, result);
		View view = widget(launcher, 1, 1004);
		// The placed widget keeps the very intent object it was given.
		assertSame(result, ((LiveHomeWidget) view.getTag()).intent);
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
		// Cell position and spans are joined so that one comparison checks all four: column 0, row
		// 0, 4 wide and 2 high.
		assertEquals("0 0 4 2", lp.cellX + " " + lp.cellY + " " + lp.cellHSpan + " " + lp.cellVSpan);
		assertEquals(saved + 1, favorites());

		// After recreate the widget comes back from its saved row, with its layout and XML
		// resource restored from the saved intent.
		view = widget(controller.recreate().get(), 1, 1004);
		LiveHomeWidget rebuilt = (LiveHomeWidget) view.getTag();
		assertEquals(R.layout.contact, rebuilt.layoutResource);
		assertEquals(R.xml.contact_widget_style, rebuilt.intent.getIntExtra(SystemConst.LIVEHOME_WIDGET_XMLRES, 0));
		lp = (CellLayout.LayoutParams) view.getLayoutParams();
		assertEquals("0 0 4 2", lp.cellX + " " + lp.cellY + " " + lp.cellHSpan + " " + lp.cellVSpan);
	}

	@Test
	public void calendarEventResultAndContactUpdateBuildTheirWidgetsAgain() {
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		((Workspace) launcher.findViewById(R.id.workspace)).setCurrentScreen(0);
		place(launcher, R.xml.calendar_event_style);
		place(launcher, R.xml.contact_widget_style);
		View event = widget(launcher, 0, 10008);
		View contacts = widget(launcher, 0, 1004);
		LiveHomeWidget widget = (LiveHomeWidget) event.getTag();

		// itemId tells the launcher which widget row the chosen event belongs to.
		Intent picked = new Intent().putExtra("eventid", 9L).putExtra("itemId", widget.id);
		launcher.onActivityResult(Launcher.REQUEST_CALENDAR_EVENT, Activity.RESULT_OK, picked);
		// The event widget's view is replaced while its LiveHomeWidget tag stays the same object,
		// and the contact widget's view is left alone.
		assertNotSame(event, widget(launcher, 0, 10008));
		assertSame(widget, widget(launcher, 0, 10008).getTag());
		Cursor c = mContext.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] {"intent"},
				"_id=?", new String[] {String.valueOf(widget.id)}, null);
		c.moveToFirst();
		// The saved intent string must hold the long extra eventid with the value 9.
		assertTrue(c.getString(0), c.getString(0).contains("l.eventid=9;"));
		c.close();
		assertSame(contacts, widget(launcher, 0, 1004));

		// The update broadcast with key 1 rebuilds only the contact widget's view, which the
		// main-looper idle lets run.
		launcher.sendBroadcast(new Intent(SystemConst.UPDATE_LHWIDGET_BROARDCAST_ACTION).putExtra("LHWIDGET_KEY", 1));
		ShadowLooper.idleMainLooper();
		assertNotSame(contacts, widget(launcher, 0, 1004));
		assertSame(contacts.getTag(), widget(launcher, 0, 1004).getTag());
	}

	@Test
	public void eachWidgetXmlFileGivesItsSpansLayoutAndType() {
		// Columns: XML file, spanX, spanY, layout, item type, and the layout of the type's
		// template after a restart.
		int[][] files = {
				{R.xml.contact_widget_style, 4, 2, R.layout.contact, 1004, R.layout.contact},
				{R.xml.sms_widget_style, 4, 2, R.layout.sms_widget_list, 1003, R.layout.sms_widget_list},
				{R.xml.gmail_widget_style, 4, 2, R.layout.gmail_widget_list, 1007, R.layout.gmail_widget_list},
				{R.xml.switch_widget_style, 4, 1, R.layout.systemswitcher, 1008, R.layout.systemswitcher},
				{R.xml.bookmark_widget, 4, 4, R.layout.bookmark_layout, 1005, R.layout.bookmark_layout},
				{R.xml.bookmark_widget_4x2, 4, 2, R.layout.bookmark_layout_4x2, 1005, R.layout.bookmark_layout},
				{R.xml.calendar_widget_style, 4, 4, R.layout.calendar_widget, 10007, R.layout.calendar_widget},
				{R.xml.calendar_event_style, 4, 2, R.layout.calendar_event, 10008, R.layout.calendar_event}};
		// Only the 4x2 bookmark differs between the fourth and sixth columns: both bookmark files
		// share type 1005, so the template gives bookmark_layout for either.
		for (int[] f : files) {
			LiveHomeWidget w = LHWidgetXmlReader.getInstance().parser(mContext.getResources().getXml(f[0]));
			assertEquals(f[1] + " " + f[2] + " " + f[3] + " " + f[4], w.spanX + " " + w.spanY + " " + w.layoutResource
					+ " " + w.itemType);
			// After a restart the widget is built from the template of its type.
			assertEquals(f[5], LiveHomeWidget.getWidgetByType(f[4]).layoutResource);
		}
	}
}
