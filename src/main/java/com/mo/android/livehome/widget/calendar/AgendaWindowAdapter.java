/*
 * Loads the calendar instances for the Julian days mStartDay to mEndDay from the calendar
 * provider's by-day uri, sorted by begin. They go into a flat row list that mixes Integer day rows
 * with EventInfo rows. Adapter positions wrap that list with one extra row before it and one
 * after, so position p maps to mRows.get(p - 1) and the two ends map to null. setWindow resets the
 * window to DAYS days; the end rows move only one edge, so the window keeps growing.
 */
package com.mo.android.livehome.widget.calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mo.android.livehome.R;

import java.util.ArrayList;

/**
 * The agenda's rows over a window of Julian days: a "show older events" row, for each day with
 * events a day row and its events (calendar instances by begin), and a "show newer events" row.
 * The first and last rows widen the window by DAYS.
 */
public class AgendaWindowAdapter extends BaseAdapter {
	static final int DAYS = 30;
	private static final Uri INSTANCES_BY_DAY_URI = Uri.parse("content://com.android.calendar/instances/whenbyday");
	private static final String[] PROJECTION = new String[] { "event_id", "title", "eventLocation", "begin", "end",
			"allDay", "startDay" };

	/** One instance of an event in the list. */
	public static class EventInfo {
		public long id;
		public long begin;
		public long end;
		public boolean allDay;
		public String title;
		public String location;
	}

	private final Context mContext;
	private final LayoutInflater mInflater;
	/** Day rows (their Julian day as an Integer) and EventInfo rows. */
	private final ArrayList<Object> mRows = new ArrayList<Object>();
	private int mStartDay;
	private int mEndDay;

	public AgendaWindowAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		Time now = new Time();
		now.set(System.currentTimeMillis());
		setWindow(Time.getJulianDay(now.toMillis(false), now.gmtoff));
	}

	/** The window of DAYS days from startDay, read again. */
	void setWindow(int startDay) {
		mStartDay = startDay;
		// The end is inclusive: startDay 2450000 gives the days 2450000 to 2450029.
		mEndDay = startDay + DAYS - 1;
		refresh();
	}

	/** Reads the instances of the window again. */
	void refresh() {
		// Because the list is cleared first, a failed query leaves only the rows read before the
		// failure, not the old list.
		mRows.clear();
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					Uri.withAppendedPath(INSTANCES_BY_DAY_URI, mStartDay + "/" + mEndDay), PROJECTION, null, null,
					"begin");
			int lastDay = -1;
			while (c != null && c.moveToNext()) {
				// Events that began before the window are listed under its first day, so no day
				// row falls outside the window.
				int day = Math.max(c.getInt(6), mStartDay);
				// A day row is added only when the day changes; the begin order keeps each day's
				// events together.
				if (day != lastDay) {
					mRows.add(day);
					lastDay = day;
				}
				EventInfo e = new EventInfo();
				e.id = c.getLong(0);
				e.title = c.getString(1);
				e.location = c.getString(2);
				e.begin = c.getLong(3);
				e.end = c.getLong(4);
				e.allDay = c.getInt(5) == 1;
				mRows.add(e);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		notifyDataSetChanged();
	}

	public EventInfo getEventByPosition(int position) {
		Object row = getItem(position);
		return row instanceof EventInfo ? (EventInfo) row : null;
	}

	public int getCount() {
		// Example: two days with one and two events give 5 rows and a count of 7.
		return mRows.size() + 2;
	}

	public Object getItem(int position) {
		// Position 0 and position mRows.size() + 1 are the older and newer rows and return null.
		return position > 0 && position <= mRows.size() ? mRows.get(position - 1) : null;
	}

	/** The event id of an event row, -1 for the other rows. */
	public long getItemId(int position) {
		EventInfo e = getEventByPosition(position);
		return e == null ? -1 : e.id;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object row = getItem(position);
		// 0 for events, 1 for day rows, 2 for the two end rows; ListView hands back only a
		// convertView of the same type, and the casts and layouts below rely on that.
		return row instanceof EventInfo ? 0 : row == null ? 2 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = getItem(position);
		if (row instanceof EventInfo) {
			EventInfo e = (EventInfo) row;
			// Reuses or inflates the event layout. An empty title shows the no-title text, and
			// all-day times are formatted in UTC, where the calendar provider keeps them, so the
			// date does not shift with the local offset.
			View v = convertView != null ? convertView : mInflater.inflate(R.layout.agenda_item, parent, false);
			((TextView) v.findViewById(R.id.title)).setText(e.title == null || e.title.length() == 0
					? mContext.getString(R.string.no_title_label) : e.title);
			((TextView) v.findViewById(R.id.when)).setText(e.allDay ? DateUtils.formatDateRange(mContext, e.begin,
					e.end, DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE) : DateUtils.formatDateRange(mContext,
					e.begin, e.end, DateUtils.FORMAT_SHOW_TIME));
			((TextView) v.findViewById(R.id.where)).setText(e.location);
			return v;
		}
		TextView v = (TextView) (convertView != null ? convertView
				: mInflater.inflate(row == null ? R.layout.agenda_header_footer : R.layout.agenda_day, parent, false));
		if (row == null) {
			// The end row's side comes from its position at bind time, and the listener is
			// replaced on every bind, so a reused view acts for the right side.
			final boolean older = position == 0;
			v.setText(older ? R.string.show_older_events : R.string.show_newer_events);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (older) {
						// Moving one edge widens the window by DAYS, e.g. 2450000..2450029 becomes
						// 2449970..2450029.
						mStartDay -= DAYS;
					} else {
						mEndDay += DAYS;
					}
					refresh();
				}
			});
		} else {
			Time day = new Time();
			// The Integer row is the Julian day; setJulianDay places it at midnight of that day.
			day.setJulianDay((Integer) row);
			v.setText(DateUtils.formatDateTime(mContext, day.toMillis(false), DateUtils.FORMAT_SHOW_WEEKDAY
					| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
		}
		return v;
	}
}
