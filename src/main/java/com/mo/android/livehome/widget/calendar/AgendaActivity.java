/*
 * Hosts the selectable agenda list and turns a picked event into the activity result: selectEvent
 * adds the event's begin time from the loaded rows and, for type 2, sends the caller's widget
 * extras back, then finishes.
 */
package com.mo.android.livehome.widget.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mo.android.livehome.R;

/**
 * The calendar's events by day, to pick one: the picked event's id (eventid) and begin (beginTime)
 * go back to the caller. Extras in: type 1 browses (from the event widget's header), type 2 picks
 * another event for the event widget of itemtype and itemId (the launcher's request 15, which gets
 * both back); without a type it picks the event of a new widget.
 */
public class AgendaActivity extends Activity {
	private AgendaListViewSelect mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.agenda_select);
		setContentView(R.layout.agenda_activity);
		mList = (AgendaListViewSelect) findViewById(R.id.agenda_list);
	}

	/** Called by the list with the tapped event's eventid. */
	public void selectEvent(Intent intent) {
		long id = intent.getLongExtra("eventid", -1);
		// Rows are sorted by begin, so the first match is the earliest loaded instance of the
		// event; if nothing matches, no beginTime is added.
		for (int i = 0; i < mList.mWindowAdapter.getCount(); i++) {
			AgendaWindowAdapter.EventInfo event = mList.mWindowAdapter.getEventByPosition(i);
			if (event != null && event.id == id) {
				intent.putExtra("beginTime", event.begin);
				break;
			}
		}
		// Type 2 callers must know which widget to update, so its item type and id go back
		// unchanged.
		if (getIntent().getIntExtra("type", 0) == 2) {
			intent.putExtra("itemtype", getIntent().getIntExtra("itemtype", 0));
			intent.putExtra("itemId", getIntent().getLongExtra("itemId", -1));
		}
		setResult(RESULT_OK, intent);
		finish();
	}
}
