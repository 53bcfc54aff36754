/*
 * Home-screen view that shows one calendar event. setIntent reads "eventid", loads that row from
 * the calendar content provider into a SimpleEvent, and writes date, title and time into the text
 * views. The views are bound in onFinishInflate, and both paths call updateWidget under the same
 * lock, so whichever runs second fills the widget. Tapping the header opens AgendaActivity with
 * type 1. Tapping the image starts AgendaActivity for a result with type 2 and the widget's item
 * type and id, taken from the view's tag.
 */
package com.mo.android.livehome.widget.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.LiveHomeWidget;
import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Common;

public class CalendarEventWidget extends LinearLayout {

	/**
	 * Set by the constructor from the SDK version; getCalendarEvent appends event ids to it.
	 */
	public Uri CONTENT_URI = null;
	public static final String EVENT_ID		= "event_id";
	public static final String TITLE		= "title";
	public static final String DTSTART  	= "dtstart";
    public static final String DTEND		= "dtend";
	public static final String START_MINUTE	= "startMinute";
	public static final String END_MINUTE	= "endMinute";
	public static final String START_DAY	= "startDay";
	public static final String END_DAY		= "endDay";
	public static final String COLOR		= "color";
	public static final String SELECTED		= "selected";
	public static final String ALL_DAY  	= "allDay";
	public static final String EVENT_LOCATION  = "eventLocation";
	public static final String RRULE  		= "rrule";
	public static final String SELF_ATTENDEE_STATUS = "selfAttendeeStatus";
	public static final String HAS_ALARM	= "hasAlarm"; 		// 0 for false, 1 for true
	public static final String DESCRIPTION  	= "description";
	
	/**
	 * Column order must match the indexes 0 to 10 read in getCalendarEvent; reordering breaks
	 * those reads.
	 */
	private static final String[] PROJECTION = new String[]{
			"_id",
			"title",
			"eventLocation",
			"allDay",
			"hasAlarm", 		// 0 for false, 1 for true
			"color",
			"rrule",
			"dtstart",
			"dtend",
			"selfAttendeeStatus",
			"description"
	};

	private long eventId;
	private SimpleEvent event = null;
	/**
	 * Serialises setIntent and onFinishInflate, which both read and write the event and view
	 * fields.
	 */
	private Object lock = new Object();
	
	private TextView headerView = null;
    private TextView titleView = null;
    private TextView descView = null;
    private TextView locationView = null;
    
    private ImageView eventView = null;
    
	public CalendarEventWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEventsUri();
	}

	private void initEventsUri() {
        // SDK 8 and later use the com.android.calendar authority; older releases use calendar.
        if(Common.getSdkVersion() >= 8) {
        	CONTENT_URI = Uri.parse("content://com.android.calendar/events");
        } else {
        	CONTENT_URI = Uri.parse("content://calendar/events");
        }
	}

	public void refreshWidget(Intent intent)
	{
		this.setIntent(intent);
	}
	

	public void setIntent(Intent intent) {
		synchronized (lock) {
			// A missing extra gives -1, which is still appended to the URI and queried.
			this.eventId = intent.getLongExtra("eventid", -1);
			this.event = getCalendarEvent(eventId);
			updateWidget();
		}
	}
	
	private void updateWidget()
	{
		try
		{
			// The views are null until inflation finishes, so an event set earlier is drawn when
			// onFinishInflate calls this method again.
			if(headerView != null && event != null)
			{
				headerView.setTextColor(getResources().getColor(R.color.white));
				// Both times must be positive; otherwise the header keeps its previous text.
				if(event.begin > 0 && event.end > 0){
					String timeStr = DateUtils.formatDateRange(getContext(), event.begin, event.end, 
							DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
							| (event.allDay ? DateUtils.FORMAT_UTC : 0));
					
					// All-day events run from UTC midnight to UTC midnight, so they are formatted in
					// UTC. For them only the text before the en dash (U+2013) is kept, minus the
					// character just before the dash, leaving the start date; a one-day event has no
					// dash.
					if(event.allDay && timeStr.indexOf("\u2013") > 0)
						timeStr = timeStr.substring(0, timeStr.indexOf("\u2013") - 1);
					
					headerView.setText(timeStr);
				}
				
				titleView.setText(event.title);
			    
			    if(event.desc != null && !event.desc.equals("")){
			    	descView.setVisibility(View.GONE);
			    	descView.setText("Desc:" + event.desc);
			    }else{
			    	descView.setVisibility(View.GONE);
			    }
			    
			    // Timed events show their time range in the location view; all-day events show
			    // "All day" instead.
			    if(event.begin > 0 && event.end > 0){
			    	if(event.allDay){
			    		locationView.setText("All day");
			    	}
			    	else
			    		locationView.setText(DateUtils.formatDateRange(getContext(), event.begin, event.end, 
				    		      DateUtils.FORMAT_SHOW_TIME));
			    }
			} else if(headerView != null && event == null) {
				// A red header marks an event that was not found; the other views keep their
				// previous text.
				headerView.setTextColor(getResources().getColor(R.color.red));
			}
		} catch (Exception e) {
			// Any failure while filling the views is printed and swallowed, leaving the widget
			// partly updated.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		synchronized (lock) {
			headerView = (TextView)findViewById(R.id.item_header);
			titleView = (TextView)findViewById(R.id.item_title);
			descView = (TextView)findViewById(R.id.item_desc);
			locationView = (TextView)findViewById(R.id.item_location);
			
			eventView = (ImageView) findViewById(R.id.chanevent);
			
			// Fills the freshly bound views with any event loaded before inflation.
			updateWidget();
			
			headerView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					visitEvent();
					
				}
			});
			
			
			eventView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectEvent();
				}
			});
		}
	}

	private void visitEvent() {
		Intent agendaIntent = new Intent(this.getContext(), AgendaActivity.class);
		agendaIntent.putExtra("type", 1);
		this.getContext().startActivity(agendaIntent);
	}
	
	private void selectEvent() {
		// The view's tag must be a LiveHomeWidget and its context a Launcher; the result goes to
		// the Launcher's onActivityResult, not to this view.
		LiveHomeWidget item = (LiveHomeWidget) this.getTag();
		Launcher launcher = (Launcher)this.getContext();
		Intent agendaIntent = new Intent(launcher, AgendaActivity.class);
		agendaIntent.putExtra("type", 2);
		agendaIntent.putExtra("itemtype", item.itemType);
		agendaIntent.putExtra("itemId", item.id);
		launcher.startActivityForResult(agendaIntent, 15);
	}

	private SimpleEvent getCalendarEvent(long eventId) {
		// Builds the single-event URI, for example CONTENT_URI/42 for id 42.
		Uri eventsUri = ContentUris.withAppendedId(CONTENT_URI, eventId);
		
		Cursor cursor;
		SimpleEvent evt = null;
		cursor = null;
		try {
			cursor = getContext().getContentResolver().query(
					eventsUri, PROJECTION, 
					null, null, null);
			// Returns null when the cursor is null or empty, and also when the query throws.
			if(cursor != null && cursor.getCount() > 0) {
				evt = new SimpleEvent();
				// Each row overwrites the same object, so if several rows come back, the last one
				// wins.
				while(cursor.moveToNext()) {
					evt.id = cursor.getLong(0);
					evt.title = cursor.getString(1);
					evt.location = cursor.getString(2);
					// Only a stored 1 maps to true; any other value gives false.
					evt.allDay = cursor.getInt(3) == 1;
					evt.hasAlarm = cursor.getInt(4) == 1;
					evt.color = cursor.getInt(5);
					evt.rrule = cursor.getString(6);
					evt.begin = cursor.getLong(7);
					evt.end = cursor.getLong(8);
					evt.status = cursor.getInt(9);
					evt.desc = cursor.getString(10);
				}
			}
		} catch(Exception e) {
		} finally {
			try {
				// The cursor is closed here even when reading a column throws.
				if(cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return evt;
	}
	
	/**
	 * Holds the projected columns. startDay, endDay and event_id are never filled here.
	 */
	class SimpleEvent implements Cloneable{
        long id;
        String title;
        String location;
        boolean allDay;
		boolean hasAlarm;
        int color;
        long startDay;
        long endDay;
        /**
         * Filled from dtstart and dtend; these are the millisecond times passed to
         * DateUtils.formatDateRange.
         */
        long begin;
        long end;
        String desc;
        String rrule;
        /**
         * Raw selfAttendeeStatus value from the provider.
         */
        int status;
        long event_id;
    }
}
