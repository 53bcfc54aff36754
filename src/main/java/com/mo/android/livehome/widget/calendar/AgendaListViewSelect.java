/*
 * On an item click, sends the chosen event's id back to the hosting AgendaActivity in an Intent
 * under "eventid".
 */
package com.mo.android.livehome.widget.calendar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class AgendaListViewSelect extends AgendaListView{

	AgendaActivity agendaActivity;
	
	public AgendaListViewSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an AgendaActivity, or this cast throws ClassCastException.
		this.agendaActivity = (AgendaActivity) context;
	}

	public AgendaListViewSelect(Context ctx) {
		super(ctx);
		this.agendaActivity = (AgendaActivity) ctx;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (id != -1) {
			// The lookup may find no event for the position; in that case nothing is sent.
			AgendaWindowAdapter.EventInfo event = mWindowAdapter.getEventByPosition(position);
			if (event != null) {
				Intent selected = new Intent();
				selected.putExtra("eventid", event.id);
				agendaActivity.selectEvent(selected);
			}
		}
	}
	
}
