/*
 * Lets the user choose between two calendar widget styles shown in a ViewAnimator: a live month
 * widget built by the factory and a preview image for the event style. The arrow buttons and
 * flings move between them, and updateTitle keeps the label and the "n/2" counter in step.
 * Applying the date style returns its widget XML at once. The event style first opens
 * AgendaActivity, and onActivityResult returns the picked begin time with the event-style XML.
 */
package com.mo.android.livehome.widget.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mo.android.livehome.R;
import com.mo.android.livehome.widget.WidgetChooseParentActivity;

public class CalendarWidgetActivity extends WidgetChooseParentActivity
		implements GestureDetector.OnGestureListener, View.OnClickListener {

	private ViewAnimator viewAnimator;
	private GestureDetector gestureDetector;
	/**
	 * Used only for the counter text, so it has to match the two views added in
	 * initCalendarWidgetView.
	 */
	private int STYLECOUNT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_widget_choose);

		viewAnimator = (ViewAnimator) findViewById(R.id.clock_show);
		TextView btn_apply = (TextView) findViewById(R.id.btn_apply);
		verifyLHKey(btn_apply, this);
		findViewById(R.id.prev_img).setOnClickListener(this);
		findViewById(R.id.next_img).setOnClickListener(this);
		gestureDetector = new GestureDetector(this, this);
		gestureDetector.setIsLongpressEnabled(false);

		initCalendarWidgetView();
		updateTitle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void initCalendarWidgetView() {
		// Order matters: the widget is child 0 and the preview is child 1, the indices that
		// onClick and updateTitle test. The factory ignores the empty Intent for the date style.
		View widgetView = CalendarWidgetFactory
				.getCalendarWidgetByIntent(new Intent(), getBaseContext(),
						viewAnimator, CalendarWidgetFactory.Calendar_STYLE_DATE);
		viewAnimator.addView(widgetView);
		ImageView previewView = new ImageView(this);
		previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		previewView.setImageResource(R.drawable.calendar_priview2);
		viewAnimator.addView(previewView);
	}

	public void onClick(View v) {
		Intent data = new Intent();

		// Read before next() or prev() can change it; only the apply case uses it.
		int selectedId = viewAnimator.getDisplayedChild();

		switch (v.getId()) {
		case R.id.next_img:
			next();
			break;
		case R.id.prev_img:
			prev();
			break;
		case R.id.btn_apply:

			if (selectedId == 0) {
				data.putExtra("lhWidgetXmlRes", R.xml.calendar_widget_style);
				setResult(RESULT_OK, data);
				finish();
			} else {
				// onActivityResult does not check request code 1000, so any OK result ends the
				// chooser.
				startActivityForResult(new Intent(this, AgendaActivity.class),
						1000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A picked event goes back to the caller: beginTime defaults to 0 when absent and the
	 * event-style XML is added. A cancelled agenda leaves the chooser open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 取得在日程中选中的时间
			long dateMills = data.getLongExtra("beginTime", 0);
			data.putExtra("beginTime", dateMills);
			data.putExtra("lhWidgetXmlRes", R.xml.calendar_event_style);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Only the sign of velocityX counts: a leftward fling goes next, and anything else, including
	 * a purely vertical fling with velocityX 0, goes back. ViewAnimator wraps at both ends, so
	 * with two children each call lands on the other child.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (velocityX < 0)
			next();
		else
			prev();

		return false;
	}

	private void next() {
		viewAnimator.showNext();
		updateTitle();
	}

	private void prev() {
		viewAnimator.showPrevious();
		updateTitle();
	}

	/**
	 * An index other than 0 or 1 leaves the label unchanged. The counter is the displayed index
	 * plus one over STYLECOUNT, e.g. "2/2".
	 */
	private void updateTitle() {
		int selectedId = viewAnimator.getDisplayedChild();
		int labelId = -1;
		switch (selectedId) {
		case 0:
			labelId = R.string.calendar_reminder_widget;
			break;
		case 1:
			labelId = R.string.event_reminder_widget;
			break;
		}
		if (labelId != -1)
			((TextView) findViewById(R.id.choose_label)).setText(labelId);
		((TextView) findViewById(R.id.choose_count))
				.setText(new StringBuilder(String.valueOf(viewAnimator
						.getDisplayedChild() + 1)).append("/")
						.append(STYLECOUNT).toString());
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
