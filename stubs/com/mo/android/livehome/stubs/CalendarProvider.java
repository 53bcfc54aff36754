package com.mo.android.livehome.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * Stand-in for the system calendar provider (authority "com.android.calendar") as the calendar
 * widgets use it: events (insert), events/# (query) and instances/whenbyday/<startDay>/<endDay>
 * (query: the instances whose Julian days overlap the range, by begin unless a sort order is given).
 * Table events: _id, title, eventLocation, description, dtstart, dtend, allDay, hasAlarm, color, rrule,
 * selfAttendeeStatus. Each inserted event gets one instance (rrule is kept but not expanded) with begin,
 * end and its Julian startDay/endDay in the default time zone (UTC for all-day events, whose dtend is
 * exclusive). Instances read: _id, event_id, begin, end, startDay, endDay and the event's columns.
 * Seed with inserts into content://com.android.calendar/events.
 */
public class CalendarProvider extends StubProvider {
	public static final Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
	private static final int EVENTS = 0, EVENT = 1, WHEN_BY_DAY = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.calendar", "events", EVENTS);
		MATCHER.addURI("com.android.calendar", "events/#", EVENT);
		MATCHER.addURI("com.android.calendar", "instances/whenbyday/#/#", WHEN_BY_DAY);
	}

	public CalendarProvider() {
		super("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, eventLocation TEXT, description TEXT,"
				+ " dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0,"
				+ " color INTEGER, rrule TEXT, selfAttendeeStatus INTEGER DEFAULT 0)",
				"CREATE TABLE instances (_id INTEGER PRIMARY KEY, event_id INTEGER, begin INTEGER, end INTEGER,"
				+ " startDay INTEGER, endDay INTEGER)",
				"CREATE VIEW instance_events AS SELECT instances.*, title, eventLocation, description, allDay,"
				+ " hasAlarm, color, rrule, selfAttendeeStatus FROM instances JOIN events ON events._id = event_id");
	}

	public static CalendarProvider register() {
		return Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case EVENT:
			return query("events", "_id = ?", new String[] {uri.getLastPathSegment()},
					projection, selection, selectionArgs, sortOrder);
		case WHEN_BY_DAY:
			String startDay = uri.getPathSegments().get(2);
			String endDay = uri.getPathSegments().get(3);
			return query("instance_events", "startDay <= ? AND endDay >= ?", new String[] {endDay, startDay},
					projection, selection, selectionArgs, sortOrder == null ? "begin" : sortOrder);
		// Queries on the events list itself end here with an exception, while the system calendar
		// provider answers them.
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != EVENTS) {
			return super.insert(uri, values);
		}
		long id = mDb.insert("events", null, values);
		long begin = values.getAsLong("dtstart");
		Long dtend = values.getAsLong("dtend");
		long end = dtend == null ? begin : dtend;
		boolean allDay = values.getAsInteger("allDay") != null && values.getAsInteger("allDay") == 1;
		TimeZone zone = allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
		long last = end > begin ? end - 1 : begin;
		ContentValues instance = new ContentValues();
		instance.put("event_id", id);
		instance.put("begin", begin);
		instance.put("end", end);
		instance.put("startDay", Time.getJulianDay(begin, zone.getOffset(begin) / 1000));
		instance.put("endDay", Time.getJulianDay(last, zone.getOffset(last) / 1000));
		// Exactly one instance row is made per event: an rrule is stored but never expanded,
		// whereas the system calendar provider makes one instance per occurrence.
		mDb.insert("instances", null, instance);
		changed(uri);
		return ContentUris.withAppendedId(EVENTS_URI, id);
	}
}
