/*
 * Inflates the widget layout for a style constant: the event style inflates calendar_event and
 * passes it the intent, the date style inflates calendar_widget, and any other value returns null.
 * Views are not attached to viewGroup, which only supplies layout params.
 */
package com.mo.android.livehome.widget.calendar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mo.android.livehome.R;

public class CalendarWidgetFactory {
	public static final int Calendar_STYLE_EVENT = 1;
	public static final int Calendar_STYLE_DATE = 2;
	public static View getCalendarWidgetByIntent(Intent intent,
			Context context, ViewGroup viewGroup, int style) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = null;
		switch (style) {
		case Calendar_STYLE_EVENT:
			v = inflater.inflate(R.layout.calendar_event,
					viewGroup, false);
			((CalendarEventWidget)v).setIntent(intent);
			break;
		case Calendar_STYLE_DATE:
			v = inflater.inflate(R.layout.calendar_widget, viewGroup,
					false);
			break;
		default:
			break;
		}
		
		return v;
	}
}
