/*
 * Draws CalendarGridView onto a canvas whose drawText only records strings, then reads the text
 * after a day's number to learn which event title or holiday was drawn for that day. Each test
 * registers CalendarProvider and inserts its events before building the grid. The tests cover an
 * event spanning a year end, the measured width, today's selection in other months, an untitled
 * event, an all-day event in a zone behind UTC, and holiday lookup.
 */
package com.mo.android.livehome.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import com.mo.android.livehome.stubs.CalendarProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarGridViewTest {
	/** The texts the grid draws, in order: a day's number is followed by its event title or holiday name. */
	public static List<String> drawn(CalendarGridView grid) {
		final List<String> texts = new ArrayList<String>();
		// The bitmap only gives the canvas a size; nothing is read back from it, as every text is
		// caught by the overridden drawText.
		grid.draw(new Canvas(Bitmap.createBitmap(320, 288, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	public static String after(List<String> texts, int day) {
		// indexOf finds the first drawn copy of the number. If the number is not drawn, next is 0
		// and the first text is returned; if it is the last text, "" is returned.
		int next = texts.indexOf(String.valueOf(day)) + 1;
		return next < texts.size() ? texts.get(next) : "";
	}

	private static void show(CalendarGridView grid, int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the calendar is midnight on the 1st; month is a
		// zero-based Calendar constant.
		c.clear();
		c.set(year, month, 1);
		grid.setCalendar(c);
	}

	@Test
	public void anEventOverAMonthEndIsShownOnItsOwnDaysOnly() {
		CalendarProvider.register();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Calendar begin = Calendar.getInstance();
		begin.set(year, Calendar.DECEMBER, 30, 10, 0);
		ContentValues v = new ContentValues();
		v.put("title", "Trip");
		v.put("dtstart", begin.getTimeInMillis());
		// Starting 10:00 on 30 December and lasting three days, the event ends 10:00 on 2 January,
		// so it covers the 30th, 31st, 1st and 2nd across the year change.
		v.put("dtend", begin.getTimeInMillis() + 3 * 86400000L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarProvider.EVENTS_URI, v);
		CalendarGridView grid = new CalendarGridView(RuntimeEnvironment.getApplication());

		show(grid, year, Calendar.DECEMBER);
		List<String> texts = drawn(grid);
		assertEquals("Trip", after(texts, 30));
		assertEquals("Trip", after(texts, 31));
		// The first 1 and 2 drawn in December's view must not show the event.
		assertNotEquals("Trip", after(texts, 1));
		assertNotEquals("Trip", after(texts, 2));
		show(grid, year + 1, Calendar.JANUARY);
		texts = drawn(grid);
		assertEquals("Trip", after(texts, 1));
		assertEquals("Trip", after(texts, 2));
		assertNotEquals("Trip", after(texts, 30));
		assertNotEquals("Trip", after(texts, 31));
	}

	@Test
	public void theGridKeepsToItsWidthSelectsTodayInEachMonthAndDrawsAnEventWithoutTitle() {
		CalendarProvider.register();
		Calendar begin = Calendar.getInstance();
		begin.set(2030, Calendar.MARCH, 5, 10, 0);
		ContentValues v = new ContentValues();
		v.put("dtstart", begin.getTimeInMillis());
		// One hour long and with no title, so the grid has only an empty string to draw for it.
		v.put("dtend", begin.getTimeInMillis() + 3600000L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarProvider.EVENTS_URI, v);
		CalendarGridView grid = new CalendarGridView(RuntimeEnvironment.getApplication());
		// AT_MOST 200 allows up to 200; the assertion shows the grid takes exactly that width.
		int limit = MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST);
		grid.measure(limit, limit);
		assertEquals(200, grid.getMeasuredWidth());

		// January 2030 begins on a Tuesday, March 2030 on a Friday.
		int today = Calendar.getInstance().get(Calendar.DATE);
		show(grid, 2030, Calendar.JANUARY);
		// The selected day keeps today's date number even in a month other than the current one.
		assertEquals(today, grid.getSelectedDateInfo().day);
		show(grid, 2030, Calendar.MARCH);
		assertEquals(today, grid.getSelectedDateInfo().day);
		// An empty string right after 5 shows the untitled event is drawn as "", not skipped;
		// skipping it would leave 6 next.
		assertEquals("", after(drawn(grid), 5));
	}

	@Test
	public void anAllDayEventIsShownOnItsDayWestOfUtc() {
		TimeZone zone = TimeZone.getDefault();
		// New York is behind UTC, so midnight UTC on the 12th is the evening of the 11th locally;
		// the all-day event must still land on the 12th.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			CalendarProvider.register();
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(2030, Calendar.MARCH, 12);
			long day = utc.getTimeInMillis();
			ContentValues v = new ContentValues();
			v.put("title", "Fair");
			v.put("dtstart", day);
			v.put("dtend", day + 86400000L);
			v.put("allDay", 1);
			RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarProvider.EVENTS_URI, v);
			CalendarGridView grid = new CalendarGridView(RuntimeEnvironment.getApplication());
			show(grid, 2030, Calendar.MARCH);
			List<String> texts = drawn(grid);
			assertEquals("Fair", after(texts, 12));
			assertNotEquals("Fair", after(texts, 11));
		} finally {
			// Restoring the default zone keeps the change from reaching later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aDayIsAHolidayByItsMonthAndDay() {
		// DateBean takes a 1-based month here, 12 being December; a day that is not a holiday has
		// an empty name.
		DateBean christmas = new DateBean(2030, 12, 25);
		assertEquals("Christmas", christmas.holidayName);
		DateBean workday = new DateBean(2030, 12, 24);
		assertFalse(workday.isHoliday);
		assertEquals("", workday.holidayName);
	}
}
