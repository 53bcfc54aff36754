/*
 * Draws one month as a caption row of weekday names over a 6-by-7 grid of day cells, and lets the
 * user pick a cell by touch, trackball or D-pad. calcCalendarMatrix lays out the month held in
 * calendar into matrix, and getEventList loads that month's events from the calendar content
 * provider into eventList. onDraw reads both: it colours each day by holiday, event or weekday,
 * marks today, and writes the event title or holiday name. Selection is stored as a column plus a
 * row, where row 0 is the caption and rows 1 to 6 map to matrix rows 0 to 5. Touching a day that
 * has an event hands that date to the CalendarWidget four parents up. setCalendar must rebuild the
 * matrix before loading events, because the event query reads the month's length from calendar as
 * calcCalendarMatrix leaves it.
 */
package com.mo.android.livehome.widget.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mo.android.livehome.util.Common;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarGridView extends View {
	
	protected static final String TAG = CalendarGridView.class.getSimpleName();
	
	/**
	 * Added to the caption height in onSizeChanged; half of it moves the weekday labels down.
	 */
	private static final int CAPTION_PADDING = 10;
	
	/**
	 * Default size used by onMeasure whenever the spec mode is not EXACTLY.
	 */
	protected static final int 		DEF_WIDTH = 320;
	protected static final int 		DEF_HEIGHT = 288;
	protected static final int 		DEF_HEIGHT_CAPTION = 32;
	/**
	 * Bundle keys under which onSaveInstanceState stores the selection and the superclass state.
	 */
	protected static final String	SELECT_COL = "selectCol";
	protected static final String	SELECT_ROW = "selectRow";
	protected static final String 	VIEW_STATE = "viewState";
	
	/**
	 * Pixel bounds of the selected cell, recomputed by getRect whenever the selection or cell size
	 * changes, and painted last in onDraw.
	 */
	protected final Rect	selRect = new Rect(); 
	protected float 		cellWidth;
	protected float 		cellHeight;
	protected float			captionHeight;
	/**
	 * Both are kept in 0..6 by select; selRow 0 is the caption row.
	 */
	protected int 			selCol;
	protected int 			selRow;
	
	/**
	 * Index 0 is Sunday, matching column 0 of matrix, because calcCalendarMatrix places day 1 at
	 * column DAY_OF_WEEK - 1.
	 */
	protected static final String[] weekdays = {
		DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM),
		DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM),
		DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM),
		DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM),
		DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM),
		DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM),
		DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM)
	};

	/**
	 * Six week rows by seven Sunday-first columns; cells before the 1st and after the last day
	 * stay null.
	 */
	protected DateBean[][]	matrix = new DateBean[6][7];
	protected Calendar 		calendar = Calendar.getInstance();
	/**
	 * Day of month when the view was built; setCalendar selects this day number in whatever month
	 * is shown.
	 */
	protected int 			today = calendar.get(Calendar.DATE);
	
	protected int			c_background = Color.parseColor("#f0ffffff"); // white
	protected int			c_foreground = Color.parseColor("#ffffffff"); // white
	protected int			c_dark = Color.parseColor("#6456648f"); // dark grey
	protected int			c_hilite = Color.parseColor("#ffffffff"); // white
	protected int			c_light = Color.parseColor("#64c6d4ef"); // light grey
	protected int			c_holiday = Color.parseColor("#ffff5000"); // red
	protected int			c_eventday = Color.parseColor("#ffff0000"); // red
	protected int			c_saturday = Color.parseColor("#ff4169ff"); // blue
	protected int			c_selected = Color.parseColor("#64FFA500"); // orange
	
	protected Paint 		background = new Paint();   
	protected Paint 		dark = new Paint(); 
	protected Paint 		hilite = new Paint();   
	protected Paint 		light = new Paint();   
	protected Paint 		weekdayText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);   
	protected Paint 		holidayText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);   
	protected Paint 		eventText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);   
	protected Paint 		selected = new Paint(); 

	/**
	 * Replaced in onSizeChanged once the text sizes are known.
	 */
	protected Paint.FontMetrics	dayMetrics = weekdayText.getFontMetrics();
	protected Paint.FontMetrics	holidayMetrics = holidayText.getFontMetrics();
	
	public CalendarGridView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		initResource(null);
	}
	
	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		initResource(attrs);
	}

	public Uri CONTENT_BY_DAY_URI = null;
	/**
	 * getEventList reads columns by position (0, 1, 2, 4, 5), so this order must stay.
	 */
	private static final 
		String[] PROJECTION = new String[] { "_id", "event_id", "title", "begin", "startDay", "endDay" };
	/**
	 * Null until setCalendar or refresh runs, or when the query fails; otherwise it holds one
	 * entry per event day inside the shown month.
	 */
	private ArrayList<SimpleEvent> eventList;
	/**
	 * clone gives a shallow copy, so each day of a multi-day event gets its own entry with its own
	 * day value.
	 */
	class SimpleEvent implements Cloneable {
		long	id; //id
		long	event_id;
		long	startDay;
		long	endDay;
		String	title;
		Time	time;
		int		day;
		
		public SimpleEvent clone() throws CloneNotSupportedException {
			return (SimpleEvent)super.clone();
		}
	};
	
	/**
	 * Runs before the view has a size, so only colours are set here; text sizes wait for
	 * onSizeChanged.
	 */
	private void initResource(AttributeSet attrs) {
		
		initDaysUri();

		background.setColor(c_background); 
		dark.setColor(c_dark);
		hilite.setColor(c_hilite);
		light.setColor(c_light);
		selected.setColor(c_selected);
		holidayText.setColor(c_holiday);
		eventText.setColor(c_eventday);
		
		calcCalendarMatrix();
	}
	
	private void initDaysUri() {
		// SDK version 8 and above use the first provider authority; older versions use the second.
		if (Common.getSdkVersion() >= 8) {
            CONTENT_BY_DAY_URI = Uri.parse("content://com.android.calendar/instances/whenbyday");
		} else {
            CONTENT_BY_DAY_URI = Uri.parse("content://calendar/instances/whenbyday");
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle built by onSaveInstanceState; going through select clamps the indices
		// and recomputes selRect.
		Bundle b = (Bundle)state;
		select(b.getInt(SELECT_COL), b.getInt(SELECT_ROW));
		super.onRestoreInstanceState(b.getParcelable(VIEW_STATE));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable p = super.onSaveInstanceState();
		Bundle b = new Bundle();
		b.putInt(SELECT_COL, selCol);
		b.putInt(SELECT_ROW, selRow);
		b.putParcelable(VIEW_STATE, p);
		return b;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// With the default 320 by 288, cellWidth is about 45.71, captionHeight 22.86 + 10 = 32.86,
		// and cellHeight (288 - 32.86) / 6 ≈ 42.52.
		cellWidth = w/7.0f;
		captionHeight = cellWidth/2.0f;
		captionHeight +=CAPTION_PADDING;
		cellHeight = (h - (captionHeight))/6.0f;
		// selRect depends on the cell sizes just computed, so it must be refreshed here.
		getRect(selCol, selRow, selRect);
		
		
		weekdayText.setStyle(Paint.Style.FILL);   
		// Text scales with cell height, and scaleX stretches the glyphs by width over height,
		// about 1.075 with the numbers above.
		weekdayText.setTextSize(cellHeight*0.35f);   
		weekdayText.setTextScaleX(cellWidth/cellHeight);
		weekdayText.setTextAlign(Paint.Align.LEFT);   
		weekdayText.setTypeface(Typeface.DEFAULT);
		weekdayText.setAntiAlias(true); 
		dayMetrics = weekdayText.getFontMetrics();

		holidayText.setStyle(Paint.Style.FILL);   
		holidayText.setTextSize(cellHeight*0.25f);
		holidayText.setTextScaleX(cellWidth/cellHeight);
		holidayText.setTextAlign(Paint.Align.LEFT); 
		holidayText.setAntiAlias(true); 
		holidayMetrics = holidayText.getFontMetrics();

		eventText.setStyle(Paint.Style.FILL);   
		eventText.setTextSize(cellHeight*0.25f);   
		eventText.setTextScaleX(cellWidth/cellHeight); 
		eventText.setAntiAlias(true); 
		eventText.setTextAlign(Paint.Align.LEFT); 
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(measureWidth(widthSpec), measureHeight(heightSpec));
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// EXACTLY takes the spec size. Otherwise the width starts from DEF_WIDTH plus horizontal
		// padding, capped by the spec size under AT_MOST.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = DEF_WIDTH + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	/**
	 * Same rule as measureWidth, with DEF_HEIGHT and vertical padding.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = DEF_HEIGHT + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float float_width = width;
		float float_height = height;
		float border = 0.0f;
		float	offset = 0.0f;
		// Seven vertical lines at i * cellWidth run from the caption bottom down. Horizontal lines
		// fall at captionHeight and then at each of the six row bottoms. Each line is paired with
		// a hilite line half a pixel over.
		for (int i=0; i < 8; i++) {
			if (i > 0) {
				canvas.drawLine(cellWidth*i, captionHeight, cellWidth*i, float_height, light);
				canvas.drawLine(0.5f+i*cellWidth, captionHeight, 0.5f+i*cellWidth, float_height, hilite);
			}
			switch (i) {
				case 0:
					offset = 0;
					break;
				case 1:
					offset += captionHeight;
					break;
				default:
					offset += cellHeight;
					break;
			}
			if (i > 0) {
				canvas.drawLine(0.0f, offset, float_width, offset, dark);
				canvas.drawLine(0.0f, offset + 0.5f, float_width, offset + 0.5f, hilite);
			}
		}
		
		weekdayText.setTextAlign(Paint.Align.CENTER);
		float xm = cellWidth/2.0f;
		// The baseline comes from cellHeight, not captionHeight; ascent is negative, so
		// subtracting ascent plus descent pushes the text down, and half the padding is added.
		float ym = cellHeight/4.0f - (dayMetrics.ascent + dayMetrics.descent)/4.0f + CAPTION_PADDING/2;
		for (int col = 0; col < 7; col++) {
			weekdayText.setColor(c_hilite);
			canvas.drawText(weekdays[col], col * cellWidth + xm, ym, weekdayText);
		}

		String currdate;
		weekdayText.setTextAlign(Paint.Align.LEFT);
		xm = cellWidth/10.0f;
		// Baseline of the day number within a row; the second text line is drawn at yh + ym, below
		// it.
		ym = cellHeight/4.0f - (dayMetrics.ascent + dayMetrics.descent)/2;
		
		float xh = cellWidth/10.0f;
		float yh = cellHeight/3.0f - (holidayMetrics.ascent + holidayMetrics.descent)/2;

		border = captionHeight;
		// border tracks the top of the current row, starting under the caption; row r draws
		// matrix[r - 1].
		for (int row = 1; row < 7; row++) {
			for (int col = 0; col < 7; col++) {
				if (matrix[row-1][col] != null) {
					SimpleEvent event = getEventByDay(matrix[row-1][col].day);
					// Colour priority: holiday, then event, then the weekday colour (Sunday
					// holiday red, Saturday blue).
					if (matrix[row-1][col].isHoliday) {
						weekdayText.setColor(c_holiday);
					} else if (event != null){
						weekdayText.setColor(c_eventday);
					} else {
						setForegroundColor(weekdayText, col);
					}
					currdate = String.valueOf((matrix[row-1][col].day));
					// Today's cell gets a translucent red fill and a bold number; the selected
					// paint's colour is restored afterwards because the same paint draws the
					// selection at the end.
					if (isToday(matrix[row-1][col])) {
						Rect rect = new Rect();
						getRect(col, row, rect);
						selected.setColor(Color.parseColor("#64ff0000")); // translucent red
						canvas.drawRect(rect, selected);
						selected.setColor(c_selected); 
						weekdayText.setTypeface(Typeface.DEFAULT_BOLD);
					} else {
						weekdayText.setTypeface(Typeface.DEFAULT);
					}
					canvas.drawText(currdate, col * cellWidth + xm, border + ym, weekdayText);
					if (event != null) {
						String title = event.title == null ? "" : event.title;
						// Titles longer than 8 characters are cut to 5 plus "...", e.g. "Birthday
						// party" becomes "Birth..."; an event without title draws none.
						title = title.length() > 8 ? title.substring(0, 5) + "..." : title;
						canvas.drawText(title, col * cellWidth + xh, border + yh+ym, eventText);
					} else if (matrix[row-1][col].isHoliday) {
						canvas.drawText(matrix[row-1][col].holidayName, col * cellWidth + xh, border + yh+ym, holidayText);
					}
				}
			}
			border += cellHeight;
		}
		// Drawn after every cell so that the translucent selection overlays the grid.
		canvas.drawRect(selRect, selected);
	}
	
	/**
	 * Compares with the current system date; the month is made 1-based to match the DateBean
	 * months that calcCalendarMatrix stores.
	 */
	private boolean isToday(DateBean date) {
		boolean ret = false;
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH) + 1;
			int d = cal.get(Calendar.DAY_OF_MONTH);
			ret = (y == date.year && m == date.month && d == date.day);
		}
		return ret;
	}
	
	/**
	 * Matches on day of month only (the list holds the shown month's days), and the first match
	 * wins. Returns null while no event list has been loaded.
	 */
	private SimpleEvent getEventByDay(int day) {
		SimpleEvent ret = null;
		if (eventList != null) {
			for (SimpleEvent m : eventList) {
				if (m.day == day) {
					ret = m;
					break;
				}
			}
		}
		return ret;
	}
	
	private void setForegroundColor(Paint paint, int col) {
		switch (col) {
		case 0: //sunday
			paint.setColor(c_holiday); // day off
			break;
		case 6: //saturday
			paint.setColor(c_saturday); 
			break;
		default:
			paint.setColor(c_foreground); 
			break;
		}
	}
	
	/**
	 * Clears the grid, then finds the weekday of the 1st (Sunday = 1) and the day count, and fills
	 * days row by row, wrapping after column 6. For a 31-day month starting on a Wednesday (4),
	 * day 1 lands at [0][3], day 5 at [1][0] and day 31 at [4][5]. calendar is left on the month's
	 * last day.
	 */
	protected void calcCalendarMatrix() {
		
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				matrix[i][j] = null;
			}
		}
		
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int firstWeekday = calendar.get(Calendar.DAY_OF_WEEK);

		// move to the last day of the month to get the day count
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DATE, -1);
		int dayCnt = calendar.get(Calendar.DATE);
		
		int i = 0;
		int j = firstWeekday - 1;
		int d = 1;
		while (d <= dayCnt) {
			// calendar already sits on the last day here, which is in the same month, so year and
			// month are right for every cell.
			matrix[i][j] = new DateBean(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), d);
			if (j == 6) {
				i++;
				j = 0;
			} else {
				j++;
			}
			d++;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean ret = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Example: with caption 32.86 and cellHeight 42.52, y = 100 gives rowf ≈ 1.58 and row
			// 2. A tap in the caption gives rowf <= 0 and selects row 0 without opening anything.
			// A column past 6 is clamped by select.
			int col = (int) (event.getX() / cellWidth);
			float rowf = (event.getY() - (captionHeight)) / cellHeight;
			if (rowf <= 0) {
				select(col, 0);
			} else {
				select(col, (int)rowf + 1);
				goToEvent();
			}
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
	
	/**
	 * Acts only when a day cell with an event is selected, and passes midnight of that date;
	 * Time.set takes a 0-based month, hence month - 1.
	 */
	private void goToEvent() {
		DateBean selDate = getSelectedDateInfo();
		if (selDate != null && hasEvent(selDate.day)) {
			// Requires this view to sit exactly four levels below a CalendarWidget; any other
			// layout fails the cast.
			CalendarWidget cal = (CalendarWidget)this.getParent().getParent().getParent().getParent();
			if (cal != null && selDate != null) {
				Time t = new Time();
				t.set(selDate.day, selDate.month - 1, selDate.year);
				t.hour = 0;
				t.minute = 0;
				t.second = 0;
				cal.goToEvent(t, true);
			}
		}
	}
	
	private boolean hasEvent(int day) {
		boolean ret = false;
		SimpleEvent event = getEventByDay(day);
		if (event != null) ret = true;
		
		return ret;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		boolean ret = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Trackball coordinates are scaled by the reported precision before the same mapping
			// as touch; unlike touch, no event is opened.
			int col = (int) (event.getX() * event.getXPrecision() / cellWidth);
			float rowf = (event.getY() * event.getYPrecision() - (captionHeight)) / cellHeight;
			if (rowf <= 0) {
				select(col, 0);
			} else {
				select(col, (int)rowf + 1);
			}
		} else {
			ret = super.onTrackballEvent(event);
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		switch(key) {
			case KeyEvent.KEYCODE_DPAD_UP:
				select(selCol, selRow - 1);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				select(selCol, selRow + 1);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				select(selCol - 1, selRow);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				select(selCol + 1, selRow);
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
				select(selCol, selRow);
				break;
			default:
				return super.onKeyDown(key, event);
		}
		return true;
	}
	
	public Calendar getCalendar() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		return calendar;
	}

	/**
	 * Order matters: rebuild the matrix, select today's day number, then load events, since the
	 * query uses the month length calcCalendarMatrix leaves in calendar.
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
		calcCalendarMatrix();
		setToDay(today);
		eventList = getEventList();
	}

	/**
	 * postInvalidate lets this be called off the UI thread, though the query itself runs on the
	 * calling thread.
	 */
	public void refresh() {
		eventList = getEventList();
		this.postInvalidate();
	}

	public float getCellWidth() {
		return cellWidth;
	}

	public float getCellHeight() {
		return cellHeight;
	}

	/**
	 * month is 1-based here. clear resets the time fields first; events and selection are left as
	 * they are.
	 */
	public void setCalendar(int year, int month, int day) {
		calendar.clear();
		calendar.set(year, month - 1, day);
		calcCalendarMatrix();
	}
	
	/**
	 * Day numbers are unique within a month, so at most one cell matches; with no match the
	 * selection is unchanged.
	 */
	public void setToDay(int day) {
		int i = 0;
		int j = 0;
		for (i = 0; i < 6; i++) {
			for (j = 0; j < 7; j++) {
				if (matrix[i][j] != null && matrix[i][j].day == day) {
					select(j, i + 1);
				}
			}
		}
	}

	/**
	 * Null for the caption row and for empty cells outside the month.
	 */
	public DateBean getSelectedDateInfo() {
		return selRow == 0 ? null : matrix[selRow-1][selCol];
	}

	/**
	 * Invalidates the old rect before moving and the new one after, so only the two cells repaint.
	 * Indices are clamped to 0..6, e.g. col -1 becomes 0 and row 7 becomes 6.
	 */
	private void select(int col, int row) {
		invalidate(selRect);
		selCol = Math.min(Math.max(col, 0), 6);
		selRow = Math.min(Math.max(row, 0), 6);
		getRect(selCol, selRow, selRect);
		invalidate(selRect);
	}
	
	/**
	 * Row 0 spans 0..captionHeight; row r >= 1 starts at captionHeight + (r - 1) * cellHeight.
	 * With the default sizes, col 2 and row 2 give left 91, top 75, right 137, bottom 117.
	 */
	private void getRect(int col, int row, Rect rect) {
		final int left;
		final int right;
		final int top;
		final int bottom;
		
		float	offset = captionHeight;
		if (row == 0) {
			left = (int)(col * cellWidth);
			top = (int)(row * cellHeight);
			right = (int)(col * cellWidth + cellWidth);
			bottom = (int)(row * cellHeight + offset);
		} else {
			left = (int)(col * cellWidth);
			right = (int)(col * cellWidth + cellWidth);
			top = (int)((row-1) * cellHeight + offset);
			bottom = (int)((row-1) * cellHeight + offset + cellHeight);
		}
		rect.set(left, top, right, bottom);
	}

	/**
	 * Returns null when the cursor is null or the query throws, since exceptions are swallowed;
	 * the cursor is closed in every case.
	 */
	private ArrayList<SimpleEvent> getEventList() {
		ArrayList<SimpleEvent> list = null;
		Cursor cursor = null;
		try {
			cursor = this.getContext().getContentResolver().query(buildQueryUri(), 
											PROJECTION, null, null, null);
			if (cursor != null) {
				SimpleEvent event;
				Time time = new Time();
				if (list == null) {
					list = new ArrayList<SimpleEvent>();
				} else {
					list.clear();
				}
				while (cursor.moveToNext()) {
					event = new SimpleEvent();
					event.id = cursor.getLong(0);
					event.event_id = cursor.getLong(1);
					event.title = cursor.getString(2);
					long startDay = cursor.getLong(4);
					long endDay = cursor.getLong(5);
					// A multi-day event becomes one entry per day, from its startDay to its endDay
					// (the provider's Julian days, in UTC for all-day events), e.g. a 3-day event
					// adds entries for startDay, +1 and +2.
					if (endDay > startDay) {
						// one entry per day of a multi-day event
						for (long currDay = startDay; currDay <= endDay; currDay++) {
							// Cloning inside the loop gives each day a separate entry instead of
							// overwriting one object.
							event = event.clone();
							time.setJulianDay((int) currDay);
							time.hour = 0;
							time.minute = 0;
							time.second = 0;
							event.day = time.monthDay;
							event.time = time; 
							if (inShownMonth(time)) list.add(event);
						}
					} else {
						time.setJulianDay((int) startDay);
						time.hour = 0;
						time.minute = 0;
						time.second = 0;
						event.day = time.monthDay;
						event.time = time; 
						if (inShownMonth(time)) list.add(event);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (cursor != null) cursor.close();
			} catch (Exception e) {};
		}
		return list;
	}

	/** Whether the day of time is in the month shown, so that no other month's day lands on its cells. */
	private boolean inShownMonth(Time time) {
		return time.year == calendar.get(Calendar.YEAR) && time.month == calendar.get(Calendar.MONTH);
	}

	private Uri buildQueryUri() {
		Time day = new Time();
		// Starts at day 1 of the calendar's month; Time.set takes the month 0-based, as
		// Calendar.MONTH is. normalize sets gmtoff, so the Julian day is the local one.
		day.set(1, calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
		day.normalize(true);
		long startJulianDay = Time.getJulianDay(day.toMillis(false), day.gmtoff);
		// After calcCalendarMatrix, DAY_OF_MONTH is the month's day count, so a 30-day month
		// queries start..start+29, both ends included.
		long endJulianDay = (startJulianDay + calendar.get(Calendar.DAY_OF_MONTH) - 1);
		// Produces a path ending in "<startJulianDay>/<endJulianDay>" under the by-day instances
		// URI.
		Uri uri = Uri.withAppendedPath(CONTENT_BY_DAY_URI, startJulianDay + "/" + endJulianDay);
		return uri;
	}

}
