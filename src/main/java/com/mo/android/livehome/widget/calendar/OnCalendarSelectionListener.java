/*
 * Callback for CalendarWidget date selections; performSelectionCalendar builds a new event for
 * each listener it calls.
 */
package com.mo.android.livehome.widget.calendar;

import java.util.EventListener;

public interface OnCalendarSelectionListener extends EventListener {
	/**
	 * 選択イベント発生
	 * 
	 * @param e
	 */
	public void onCalendarSelection(CalendarSelectionEvent e);
}
