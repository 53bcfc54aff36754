/*
 * Shows one month as a grid inside a two-child flipper, and an agenda list inside a second flipper
 * that view_type follows. The calendar field is the state they share: swipes move it by one month,
 * then the hidden grid is refilled and animated in, so the two grids take turns. A tap lets the
 * current grid handle the click and then sends its selected date to the registered listeners. init
 * may set the month before onFinishInflate creates the flipper, which is why setCalendar checks
 * for null; the touch and header code expect onFinishInflate to have run.
 */
package com.mo.android.livehome.widget.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarWidget extends LinearLayout implements
		View.OnLongClickListener {
	protected static final String TAG = CalendarWidget.class.getSimpleName();

	/**
	 * Holds the month on display. setCalendar clears it to day 1, and each swipe moves it by one
	 * month; both grid views are handed this same instance.
	 */
	protected Calendar calendar = Calendar.getInstance();
	/**
	 * Gets exactly two CalendarGridView children in onFinishInflate. One shows the current month,
	 * and the other is refilled before each swipe animation.
	 */
	protected ViewFlipper monthViewFlipper;
	protected CalendarGridView mViewPrevious;
	protected CalendarGridView mViewNext;
	protected ImageView calendarAgendaButton;
	protected AgendaListView agendaList;
	/**
	 * Switches between the month pane and the agenda pane; which child it shows is kept in step
	 * with view_type.
	 */
	protected ViewFlipper month_eventViewFlipper;

	/**
	 * Position of the last ACTION_DOWN. It is compared with the ACTION_UP position to tell a tap
	 * from a swipe and to pick the swipe direction.
	 */
	protected float lastTouchX;
	protected float lastTouchY;

	/**
	 * Built once and shared by every instance; the same objects serve as in/out animations on both
	 * flippers.
	 */
	private static final Animation inFromLeft = AnimationHelper.inFromLeftAnimation();
	private static final Animation outToRight = AnimationHelper.outToRightAnimation();
	private static final Animation inFromRight = AnimationHelper.inFromRightAnimation();
	private static final Animation outToLeft = AnimationHelper.outToLeftAnimation();
	private static final Animation inFromTop = AnimationHelper.inFromTopAnimation();
	private static final Animation outToBottom = AnimationHelper.outToBottomAnimation();
	private static final Animation inFromBottom = AnimationHelper.inFromBottomAnimation();
	private static final Animation outToTop = AnimationHelper.outToTopAnimation();

	private static final int DIRECTION_HORIZONTAL = 0;
	private static final int DIRECTION_VERTICAL = 1;

	protected GestureDetector detector;

	/**
	 * Long month names indexed by Calendar month, 0 for January through 11 for December, which is
	 * the range setHeader(int, int) expects.
	 */
	protected static final String[] monthNames = {
			DateUtils.getMonthString(Calendar.JANUARY, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.FEBRUARY, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.MARCH, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.APRIL, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.MAY, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.JUNE, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.JULY, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.AUGUST, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.SEPTEMBER, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.OCTOBER, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.NOVEMBER, DateUtils.LENGTH_LONG),
			DateUtils.getMonthString(Calendar.DECEMBER, DateUtils.LENGTH_LONG) };

	protected TextView txtHeader;

	/**
	 * Default colors; of these, only c_background can be replaced, by the layout's background
	 * attribute in init.
	 */
	protected int c_background = Color.parseColor("#f0ffffff");
	protected int c_foreground = Color.parseColor("#ff000000");
	protected int c_dark = Color.parseColor("#6456648f");
	protected int c_hilite = Color.parseColor("#ffffffff");
	protected int c_light = Color.parseColor("#64c6d4ef");
	protected int c_holiday = Color.parseColor("#ffFF0000");
	protected int c_saturday = Color.parseColor("#ff0000FF");
	protected int c_selected = Color.parseColor("#64FFA500");

	private static final int CALENDAR_DATE_VIEW = 1;
	private static final int CALENDAR_EVENT_VIEW = 2;
	/**
	 * CALENDAR_DATE_VIEW while the month grid shows, CALENDAR_EVENT_VIEW while the agenda shows;
	 * the agenda button and goToEvent switch it.
	 */
	private int view_type = CALENDAR_DATE_VIEW;

	/**
	 * Listeners are notified newest first by performSelectionCalendar. Duplicates are kept, so a
	 * listener added twice is called twice.
	 */
	protected ArrayList<OnCalendarSelectionListener> listenerList = new ArrayList<OnCalendarSelectionListener>();

	public CalendarWidget(Context context) {
		super(context);
		init(context, null);
	}

	public CalendarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Takes a month of 1-12 and stores it as Calendar's 0-11 on day 1, after clear() drops the
	 * time fields; setCalendar(2012, 3) gives March 1, 2012. Only the grid on display is updated,
	 * and the header text is left as it was.
	 */
	public void setCalendar(int year, int month) {
		calendar.clear();
		calendar.set(year, month - 1, 1);

		if (monthViewFlipper != null) {
			CalendarGridView view = (CalendarGridView) monthViewFlipper
					.getChildAt(monthViewFlipper.getDisplayedChild());
			if (view != null) {
				view.setCalendar(calendar);
			}
		}
	}

	/**
	 * Reads two optional attributes with no namespace: date as yyyy/MM and background as a color
	 * string. "2012/03" parses to MONTH 2, which plus one becomes setCalendar(2012, 3). A date
	 * that fails to parse is printed, and background is then not read, since both share one try
	 * block.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			try {

				String dateStr = attrs.getAttributeValue(null, "date");
				if (dateStr != null && dateStr.length() > 0) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM");
					Date date = formatter.parse(dateStr);

					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					setCalendar(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH) + 1);
				}

				// 背景色
				String backgroundStr = attrs.getAttributeValue(null, "background");
				if (backgroundStr != null && backgroundStr.length() > 0)
					c_background = Color.parseColor(backgroundStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views are looked up here and not in the constructor, because the layout's children
		// exist only once inflation has finished.
		FrameLayout headerBar = (FrameLayout) findViewById(R.id.header);

		// View header的长按事件
		headerBar.setOnLongClickListener(this);

		txtHeader = (TextView) headerBar.findViewById(R.id.header_title);
		txtHeader
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.commonpress));
		// Shows the month held in calendar, which init may already have set from the date
		// attribute.
		setHeader();
		txtHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					// Picks the agenda activity's package by SDK level: level 8 and above tries
					// one calendar package, lower levels try com.android.calendar. If
					// startActivity throws, for example because that activity is absent, a third
					// package is tried, and a second failure is ignored.
					if (Common.getSdkVersion() >= 8) {
						Intent it = new Intent();
						it.setAction(Intent.ACTION_MAIN);
						ComponentName comp = new ComponentName(
								"com.google.android.calendar",
								"com.android.calendar.AgendaActivity");
						it.setComponent(comp);
						// NEW_TASK lets the activity start from a context that may not be an
						// Activity.
						it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(it);
					} else {
						Intent it = new Intent();
						it.setAction(Intent.ACTION_MAIN);
						ComponentName comp = new ComponentName(
								"com.android.calendar",
								"com.android.calendar.AgendaActivity");
						it.setComponent(comp);
						it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(it);
					}

				} catch (Exception e) {
					try {
						Intent it = new Intent();
						it.setAction(Intent.ACTION_MAIN);
						ComponentName comp = new ComponentName(
								"com.htc.calendar",
								"com.htc.calendar.AgendaActivity");
						it.setComponent(comp);
						it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(it);
					} catch (Exception e1) {

					}
				}
			}
		});

		View calendarAddButton = headerBar
				.findViewById(R.id.calendar_add_button);
		calendarAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Asks whatever app handles ACTION_EDIT for the event item type to create an
					// event; if none can be started, the exception is ignored.
					Intent it = new Intent(Intent.ACTION_EDIT);
					it.setType("vnd.android.cursor.item/event");
					getContext().startActivity(it);
				} catch (Exception e) {

				}
			}
		});

		monthViewFlipper = (ViewFlipper) findViewById(R.id.monthView);
		Context context = getContext();
		// Both grids start on the same month; showNextMonth and showPreviousMonth later refill
		// whichever one is hidden.
		mViewPrevious = new CalendarGridView(context);
		mViewPrevious.setCalendar(calendar);
		monthViewFlipper.addView(mViewPrevious);
		mViewNext = new CalendarGridView(context);
		mViewNext.setCalendar(calendar);
		monthViewFlipper.addView(mViewNext);

		month_eventViewFlipper = (ViewFlipper) findViewById(R.id.month_event);
		agendaList = (AgendaListView) findViewById(R.id.agenda_list);

		calendarAgendaButton = (ImageView) headerBar.findViewById(R.id.calendar_agenda_button);
		calendarAgendaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entering the agenda sets the agenda title, swaps in the calendar icon, refreshes
				// the list and slides in from the right. Leaving it restores the month header and
				// slides back from the left.
				if (agendaList != null) {
					if (view_type == CALENDAR_DATE_VIEW) {
						view_type = CALENDAR_EVENT_VIEW;
						setHeader(getContext().getString(R.string.agenda_view));
						calendarAgendaButton.setImageResource(R.drawable.widget_calendar_calendar_button);
						agendaList.refresh(true);

						month_eventViewFlipper.setInAnimation(inFromRight);
						month_eventViewFlipper.setOutAnimation(outToLeft);
						month_eventViewFlipper.showNext();
					} else if (view_type == CALENDAR_EVENT_VIEW) {
						view_type = CALENDAR_DATE_VIEW;
						setHeader();
						calendarAgendaButton.setImageResource(R.drawable.widget_calendar_agenda_button);

						month_eventViewFlipper.setInAnimation(inFromLeft);
						month_eventViewFlipper.setOutAnimation(outToRight);
						month_eventViewFlipper.showPrevious();
						
					}
				}
			}
		});
		
		View calendarRefreshButton = this.findViewById(R.id.refresh_button);
		calendarRefreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refreshes only the pane in view: the grid the month flipper shows, or the agenda
				// list.
				if (view_type == CALENDAR_DATE_VIEW) {
					if (CalendarWidget.this.monthViewFlipper != null) {
						int id = CalendarWidget.this.monthViewFlipper
								.getDisplayedChild();
						CalendarGridView gridView = (CalendarGridView) CalendarWidget.this.monthViewFlipper
								.getChildAt(id);
						gridView.refresh();
					}
				} else if (view_type == CALENDAR_EVENT_VIEW) {
					if (CalendarWidget.this.agendaList != null) {
						agendaList.refresh(true);
					}
				}
			}
		});
		
	}

	/**
	 * Switches to the agenda view and jumps to the given time.
	 * 
	 * @param time
	 * @param forced
	 */
	public void goToEvent(Time time, boolean forced) {
		// Does nothing while the agenda is already showing, so the list is not moved to time in
		// that case.
		if (view_type == CALENDAR_DATE_VIEW) {
			view_type = CALENDAR_EVENT_VIEW;
			setHeader(getContext().getString(R.string.agenda_view));
			calendarAgendaButton.setImageResource(R.drawable.widget_calendar_calendar_button);
			agendaList.goTo(time, forced);

			month_eventViewFlipper.setInAnimation(inFromRight);
			month_eventViewFlipper.setOutAnimation(outToLeft);
			month_eventViewFlipper.showNext();
		}
	}

	/**
	 * Consumes every event but acts only on ACTION_DOWN and ACTION_UP. ACTION_MASK strips the
	 * pointer-index bits from the action code.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float currentX = event.getX();
			float currentY = event.getY();

			// The "velocity" arguments are distances in pixels since ACTION_DOWN: down at x=200
			// and up at x=80 passes -120.
			flickOrTaptoDate(currentX, currentX - lastTouchX, currentY,
					currentY - lastTouchY);
			break;
		case MotionEvent.ACTION_CANCEL:
			return true;
		}

		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Movement below the minimum fling velocity on both axes counts as a tap. Otherwise the larger
	 * axis sets the direction, with ties going vertical, and moving up or left means the next
	 * month. With dx=-120 and dy=30 the swipe is horizontal and currentX < lastTouchX, so the
	 * calendar moves forward one month.
	 */
	private boolean flickOrTaptoDate(float currentX, float velocityX,
			float currentY, float velocityY) {
		int curDirection;

		int minimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
		float absVelocityX = Math.abs(velocityX);
		float absVelocityY = Math.abs(velocityY);

		// タップ
		if (absVelocityX < minimumFlingVelocity
				&& absVelocityY < minimumFlingVelocity) {
			CalendarGridView currentView = (CalendarGridView) monthViewFlipper
					.getCurrentView();
			if (currentView != null) {
				// The value of performClick is returned, but listeners are notified whatever it
				// is.
				boolean performClick = currentView.performClick();
				performSelectionCalendar(currentView);
				return performClick;
			}

			return true;
		}

		if (absVelocityY >= absVelocityX) {
			curDirection = DIRECTION_VERTICAL;
		} else {
			curDirection = DIRECTION_HORIZONTAL;
		}

		boolean next = false;

		if (curDirection == DIRECTION_VERTICAL) {
			next = currentY < lastTouchY;
		} else {
			next = currentX < lastTouchX;
		}

		// Moved before the hidden grid is filled, so the show methods read the new month.
		// Calendar.add also rolls the year: December 2012 plus one becomes January 2013.
		calendar.add(Calendar.MONTH, next ? 1 : -1);

		if (next) {
			showNextMonth(curDirection);
		} else {
			showPreviousMonth(curDirection);
		}

		return true;
	}

	/**
	 * 選択された項目の情報をイベントとして通知する
	 * 
	 * 
	 */
	protected void performSelectionCalendar(CalendarGridView currentView) {
		// Nothing is sent when the grid reports no selection. Counting the index down means a
		// listener that removes itself during its callback does not cause another to be skipped.
		DateBean dateInfo = currentView.getSelectedDateInfo();
		if (dateInfo != null) {
			int size = listenerList.size();
			if (size > 0) {

				for (int i = (size - 1); i >= 0; i--) {
					OnCalendarSelectionListener listener = listenerList
							.get(i);

					CalendarSelectionEvent e = new CalendarSelectionEvent(this,
							dateInfo);
					listener.onCalendarSelection(e);
				}
			}
		}
	}

	public DateBean getDateInfo() {
		// Needs onFinishInflate to have run, because monthViewFlipper is null until then.
		CalendarGridView currentView = (CalendarGridView) monthViewFlipper
				.getCurrentView();
		return currentView.getSelectedDateInfo();
	}

	public void addOnCalendarSelectionListener(OnCalendarSelectionListener o) {
		listenerList.add(o);
	}

	public void removeOnCalendarSelectionListener(OnCalendarSelectionListener o) {
		listenerList.remove(o);
	}

	/**
	 * ひとつ前の月を表示
	 * 
	 * @param direction
	 */
	private void showPreviousMonth(int direction) {
		// With two children, the hidden grid is the index that is not displayed. It gets the
		// already-moved calendar, and showPrevious brings it in from the top for vertical swipes
		// or the left for horizontal ones.
		int index = (monthViewFlipper.getDisplayedChild() == 0 ? 1 : 0);

		CalendarGridView calendarView = (CalendarGridView) monthViewFlipper
				.getChildAt(index);
		if (calendarView != null) {
			calendarView.setCalendar(calendar);
			setHeader(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

			if (direction == DIRECTION_VERTICAL) {
				monthViewFlipper.setInAnimation(inFromTop);
				monthViewFlipper.setOutAnimation(outToBottom);
			} else {
				monthViewFlipper.setInAnimation(inFromLeft);
				monthViewFlipper.setOutAnimation(outToRight);
			}
			monthViewFlipper.showPrevious();
		}
	}

	/**
	 * Show next month
	 * 
	 * @param direction
	 *            #DIRECTION_HORIZONTAL | #DIRECTION_VERTICAL
	 */
	private void showNextMonth(int direction) {
		// Same as showPreviousMonth but entering from the bottom or right. With two children,
		// showNext and showPrevious land on the same child; only the animation differs.
		int index = (monthViewFlipper.getDisplayedChild() == 0 ? 1 : 0);

		CalendarGridView calendarView = (CalendarGridView) monthViewFlipper
				.getChildAt(index);
		if (calendarView != null) {
			calendarView.setCalendar(calendar);
			setHeader(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

			if (direction == DIRECTION_VERTICAL) {
				monthViewFlipper.setInAnimation(inFromBottom);
				monthViewFlipper.setOutAnimation(outToTop);
			} else {
				monthViewFlipper.setInAnimation(inFromRight);
				monthViewFlipper.setOutAnimation(outToLeft);
			}
			monthViewFlipper.showNext();
		}
	}

	/**
	 * カレンダーに表示している年月のヘッダを設定
	 */
	private void setHeader() {
		setHeader(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
	}

	private void setHeader(String title) {
		txtHeader.setText(title);
	}

	/**
	 * カレンダーに表示している年月のヘッダを設定
	 * 
	 * @param year
	 * @param month
	 *            // 0-11
	 */
	private void setHeader(int year, int month) {
		// month must be 0-11 or the array index throws; (2012, 2) gives "March 2012" in an English
		// locale.
		txtHeader.setText(new StringBuilder(String.valueOf(monthNames[month]))
				.append(" ").append(year).toString());
	}

	/**
	 * A long press on the header is passed on as a long click of this whole widget.
	 */
	public boolean onLongClick(View view) {
		return performLongClick();
	}

	private int curStyle = CalendarWidgetFactory.Calendar_STYLE_DATE;

	public void setIntent(Intent intent) {
		// The style extra defaults to Calendar_STYLE_EVENT when the intent lacks it.
		curStyle = intent.getIntExtra("style",
				CalendarWidgetFactory.Calendar_STYLE_EVENT);
		if (curStyle == CalendarWidgetFactory.Calendar_STYLE_EVENT) {

		} else {

		}

	}

}
