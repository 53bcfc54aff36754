/*
 * Creates its own AgendaWindowAdapter and passes window changes and reloads to it. A tap looks up
 * the row's event and sends a view intent for it with the instance's begin and end times. Taps on
 * day rows find no event and do nothing here.
 */
package com.mo.android.livehome.widget.calendar;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The calendar's events by day (AgendaWindowAdapter); a tap on an event opens it in the calendar.
 */
public class AgendaListView extends ListView implements AdapterView.OnItemClickListener {
	private static final Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");

	protected AgendaWindowAdapter mWindowAdapter;

	public AgendaListView(Context context) {
		this(context, null);
	}

	public AgendaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWindowAdapter = new AgendaWindowAdapter(context);
		setAdapter(mWindowAdapter);
		setOnItemClickListener(this);
	}

	/** Reads the events of the window again. */
	public void refresh(boolean forced) {
		mWindowAdapter.refresh();
	}

	/** Shows the events from the day of time on, the first of them at the top. */
	public void goTo(Time time, boolean forced) {
		// Normalizes out-of-range fields first, so toMillis gets a valid date.
		time.normalize(true);
		int day = Time.getJulianDay(time.toMillis(true), time.gmtoff);
		mWindowAdapter.setWindow(day);
		// Position 0 is the "show older events" row, so position 1 puts the first day row at the
		// top.
		setSelection(1);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AgendaWindowAdapter.EventInfo event = mWindowAdapter.getEventByPosition(position);
		if (event != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(EVENTS_URI, event.id));
			intent.putExtra("beginTime", event.begin);
			intent.putExtra("endTime", event.end);
			// Needed when the view's context is not an Activity; without this flag startActivity
			// throws.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With no calendar app to handle the intent, the tap is ignored.
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}
}
