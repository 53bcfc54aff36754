/*
 * Carries the CalendarWidget that raised a date selection, also used as the EventObject source,
 * together with the DateBean of the chosen date.
 */
package com.mo.android.livehome.widget.calendar;

import java.util.EventObject;

public class CalendarSelectionEvent extends EventObject {

	protected DateBean dateInfo;
	protected CalendarWidget calendarView;

	public CalendarSelectionEvent(CalendarWidget calendarView, DateBean dateInfo) {
		super(calendarView);
		this.calendarView = calendarView;
		this.dateInfo = dateInfo;
	}

	public CalendarWidget getCalendarView() {
		return calendarView;
	}
	
	public DateBean getDateInfo() {
		return dateInfo;
	}
}
