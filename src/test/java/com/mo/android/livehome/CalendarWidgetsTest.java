/*
 * Robolectric tests of the month and event calendar widgets, placed on the launcher through
 * CalendarWidgetActivity. Events go into the registered calendar provider. find walks the view
 * tree depth-first, place hands a chooser's result to the launcher, and pick drives AgendaActivity
 * to choose an event. The event test sets New York as the default zone to check an all-day event's
 * date west of UTC; tearDown restores the zone saved when the test object was made.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mo.android.livehome.stubs.CalendarProvider;
import com.mo.android.livehome.widget.calendar.AgendaActivity;
import com.mo.android.livehome.widget.calendar.AgendaWindowAdapter;
import com.mo.android.livehome.widget.calendar.CalendarEventWidget;
import com.mo.android.livehome.widget.calendar.CalendarGridView;
import com.mo.android.livehome.widget.calendar.CalendarGridViewTest;
import com.mo.android.livehome.widget.calendar.CalendarWidget;
import com.mo.android.livehome.widget.calendar.CalendarWidgetActivity;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetsTest {
	/**
	 * Milliseconds in a day, used to step whole UTC days.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Captured at construction, before any test changes the default zone, so tearDown can restore
	 * it.
	 */
	private final TimeZone mZone = TimeZone.getDefault();

	@Before
	public void setUp() {
		CalendarProvider.register();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	private static void event(String title, long begin, long end, boolean allDay) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("dtstart", begin);
		v.put("dtend", end);
		// allDay is stored as 1 or 0.
		v.put("allDay", allDay ? 1 : 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarProvider.EVENTS_URI, v);
	}

	/**
	 * Returns the first match in pre-order, the view itself included, or null. BookmarkWidgetsTest
	 * uses it too.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		// The loop condition ends at once for a view that is not a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The chooser's result, handed to the launcher as the result of its request to pick a widget. */
	static void place(Launcher launcher, Activity chooser) {
		Intent request = new Intent(launcher, chooser.getClass());
		// The launcher starts the request itself so that receiveResult finds a pending request
		// with the pick code.
		launcher.startActivityForResult(request, Launcher.REQUEST_PICK_LHWIDGET);
		// The chooser's recorded code and intent become the launcher's onActivityResult arguments.
		shadowOf(launcher).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** Taps the agenda's event of that title; the agenda's result. */
	private static Intent pick(Intent agendaIntent, String title) {
		AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class, agendaIntent).setup().get();
		ListView list = (ListView) agenda.findViewById(R.id.agenda_list);
		ListAdapter adapter = list.getAdapter();
		// Every row whose event has that title is clicked; rows that give no event are skipped.
		for (int i = 0; i < adapter.getCount(); i++) {
			AgendaWindowAdapter.EventInfo e = ((AgendaWindowAdapter) adapter).getEventByPosition(i);
			if (e != null && title.equals(e.title)) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		// A click on a matching row must finish the agenda; its result is what the chooser or
		// launcher receives next.
		assertTrue(agenda.isFinishing());
		return shadowOf(agenda).getResultIntent();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void monthWidgetShowsTheEventOnItsDayAndTheHolidayName() {
		// December 10 at 18:00 of the current year; the event lasts one hour.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Calendar begin = Calendar.getInstance();
		begin.set(year, Calendar.DECEMBER, 10, 18, 0);
		event("Party", begin.getTimeInMillis(), begin.getTimeInMillis() + 3600000, false);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		((Workspace) launcher.findViewById(R.id.workspace)).setCurrentScreen(0);
		CalendarWidgetActivity chooser = Robolectric.setupActivity(CalendarWidgetActivity.class);
		chooser.findViewById(R.id.btn_apply).performClick();
		place(launcher, chooser);

		CalendarWidget widget = find(launcher.getWindow().getDecorView(), CalendarWidget.class);
		// Here 12 means December, counted from 1 unlike Calendar.DECEMBER.
		widget.setCalendar(year, 12);
		List<String> texts = CalendarGridViewTest.drawn((CalendarGridView) ((ViewFlipper) widget
				.findViewById(R.id.monthView)).getCurrentView());
		// The event's title must follow day 10 among the drawn texts, and the holiday name must
		// follow day 25 without any event for it.
		assertEquals("Party", CalendarGridViewTest.after(texts, 10));
		assertEquals("Christmas", CalendarGridViewTest.after(texts, 25));
		// The month widget must still be found after the launcher is recreated.
		assertNotNull(find(controller.recreate().get().getWindow().getDecorView(), CalendarWidget.class));
	}

	@Test
	public void eventWidgetShowsThePickedEventAfterARestartAndTakesAnotherOne() {
		// A zone west of UTC, where a UTC-midnight all-day start falls on the previous evening
		// locally; the widget must still show the event's own date.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// Integer division drops the part of the current day, leaving today's UTC midnight.
		long today = System.currentTimeMillis() / DAY * DAY;
		// All-day from two days after that midnight to the next midnight, so exactly one day.
		event("Fair", today + 2 * DAY, today + 3 * DAY, true);
		// A timed event starting one day from now.
		long begin = System.currentTimeMillis() + DAY;
		event("Dentist", begin, begin + 3600000, false);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		((Workspace) controller.get().findViewById(R.id.workspace)).setCurrentScreen(0);
		CalendarWidgetActivity chooser = Robolectric.setupActivity(CalendarWidgetActivity.class);
		// next_img selects the event style, whose apply opens the agenda for a result instead of
		// finishing.
		chooser.findViewById(R.id.next_img).performClick();
		chooser.findViewById(R.id.btn_apply).performClick();
		IntentForResult agenda = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(AgendaActivity.class.getName(), agenda.intent.getComponent().getClassName());
		// A canceled pick leaves the chooser open.
		shadowOf(chooser).receiveResult(agenda.intent, Activity.RESULT_CANCELED, null);
		assertFalse(chooser.isFinishing());
		// A real pick finishes the chooser with its result ready for place.
		shadowOf(chooser).receiveResult(agenda.intent, Activity.RESULT_OK, pick(agenda.intent, "Fair"));
		assertTrue(chooser.isFinishing());
		place(controller.get(), chooser);

		// A one-day all-day event: its own date west of UTC too, title and "All day".
		View widget = find(controller.recreate().get().getWindow().getDecorView(), CalendarEventWidget.class);
		assertEquals("Fair", text(widget, R.id.item_title));
		assertEquals("All day", text(widget, R.id.item_location));
		// The header is the start formatted in UTC, the zone an all-day event's times are kept in,
		// so it matches the start day whatever the default zone.
		assertEquals(DateUtils.formatDateTime(controller.get(), today + 2 * DAY, DateUtils.FORMAT_UTC
				| DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE),
				text(widget, R.id.item_header));

		Launcher launcher = controller.get();
		// chanevent on the placed widget opens the agenda from the launcher. The agenda's result
		// replaces the widget's event in place.
		widget.findViewById(R.id.chanevent).performClick();
		agenda = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).receiveResult(agenda.intent, Activity.RESULT_OK, pick(agenda.intent, "Dentist"));
		widget = find(launcher.getWindow().getDecorView(), CalendarEventWidget.class);
		assertEquals("Dentist", text(widget, R.id.item_title));
		// A timed event shows its time range where the all-day one showed "All day".
		assertEquals(DateUtils.formatDateRange(launcher, begin, begin + 3600000, DateUtils.FORMAT_SHOW_TIME),
				text(widget, R.id.item_location));
	}
}
