/*
 * onTimeChanged fills the hour, minute and second fields, either from the device clock or from a
 * UTC Time moved by a fixed offset; onDraw turns them into rotations of the hand drawables around
 * the view's centre. A receiver registered on attach and removed on detach calls reFresh on minute
 * ticks and on clock or time-zone changes. The second hand therefore moves only when one of those
 * arrives or reFresh is called. The drawables can be swapped through the setters, and the day dial
 * also fixes the measured size.
 */
package com.mo.android.livehome.widget.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.mo.android.livehome.R;

/**
 * Analog clock: a day dial (hours 6 to 18) or a night dial, hour, minute and second hands and a
 * centre dot, sized by the day dial. It shows the device's time, or GMT plus the offset given to
 * setTimeOffset (a city's time). While attached it follows the minute ticks of the system.
 */
public class SimpleDialClock extends View implements ITimeReceiver {
	Drawable mHourHand;
	Drawable mMinuteHand;
	Drawable mSecondHand;
	Drawable mDial_day;
	Drawable mDial_night;
	Drawable mCenter_dot;
	int mDialWidth;
	int mDialHeight;
	Time mCalendar;
	int mHour;
	int mMinute;
	int mSecond;
	/** Centre of the dial, set in onDraw. */
	int x;
	int y;

	private boolean mAttached;
	private boolean mHasOffset;
	private long mOffset;
	private final Handler mHandler = new Handler();

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on mHandler's thread, the thread that created the view, so invalidate is called
			// there.
			reFresh();
		}
	};

	public SimpleDialClock(Context context) {
		this(context, null);
	}

	public SimpleDialClock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleDialClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHourHand = context.getResources().getDrawable(R.drawable.clock_hour);
		mMinuteHand = context.getResources().getDrawable(R.drawable.clock_minute);
		mSecondHand = context.getResources().getDrawable(R.drawable.clock_second);
		mCenter_dot = context.getResources().getDrawable(R.drawable.clock_center_dot);
		setMDial(context.getResources().getDrawable(R.drawable.clock_day_clock),
				context.getResources().getDrawable(R.drawable.clock_night_clock));
		mCalendar = new Time();
	}

	public void setMDial(Drawable day, Drawable night) {
		mDial_day = day;
		mDial_night = night;
		// Only the day dial's size is kept, so a night dial of another size is drawn at its own
		// size but measured as the day dial.
		mDialWidth = day.getIntrinsicWidth();
		mDialHeight = day.getIntrinsicHeight();
	}

	public void setMHourHand(Drawable hand) {
		mHourHand = hand;
	}

	public void setMMinuteHand(Drawable hand) {
		mMinuteHand = hand;
	}

	public void setMSecondHand(Drawable hand) {
		mSecondHand = hand;
	}

	public void setMCenter_dot(Drawable dot) {
		mCenter_dot = dot;
	}

	/** Shows GMT plus offset minutes from now on. */
	@Override
	public void setTimeOffset(int offset) {
		mHasOffset = true;
		// Minutes to milliseconds, e.g. 480 gives 28,800,000 ms, eight hours ahead of GMT.
		mOffset = offset * 60000L;
		// A UTC Time reads the shifted instant back without the device zone, so its fields show
		// GMT plus the offset.
		mCalendar = new Time(Time.TIMEZONE_UTC);
		onTimeChanged();
	}

	@Override
	public void onTimeChanged() {
		if (mHasOffset) {
			mCalendar.set(System.currentTimeMillis() + mOffset);
		} else {
			mCalendar.setToNow();
		}
		mHour = mCalendar.hour;
		mMinute = mCalendar.minute;
		mSecond = mCalendar.second;
	}

	public void reFresh() {
		onTimeChanged();
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Prevents a second registration if the view is attached again without a detach in
		// between.
		if (!mAttached) {
			mAttached = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getContext().registerReceiver(mIntentReceiver, filter, null, mHandler);
		}
		onTimeChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			getContext().unregisterReceiver(mIntentReceiver);
			mAttached = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the dial's size; resolveSize caps it at an AT_MOST limit or takes an EXACTLY
		// size.
		setMeasuredDimension(resolveSize(mDialWidth, widthMeasureSpec),
				resolveSize(mDialHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int availableWidth = getRight() - getLeft();
		int availableHeight = getBottom() - getTop();
		x = availableWidth / 2;
		y = availableHeight / 2;
		canvas.save();
		// Only shrinks: e.g. 100x150 for a 200x200 dial gives a scale of min(0.5, 0.75) = 0.5
		// around the centre, while a larger view draws at natural size.
		if (availableWidth < mDialWidth || availableHeight < mDialHeight) {
			float scale = Math.min((float) availableWidth / mDialWidth,
					(float) availableHeight / mDialHeight);
			canvas.scale(scale, scale, x, y);
		}
		drawDial(canvas, DateUtils.isDaytime(mHour));
		// 30 degrees per hour plus the minute's share, e.g. 3:30 gives (3 + 0.5) * 30 = 105.
		drawHand(canvas, mHourHand, (mHour % 12 + mMinute / 60.0f) * 30.0f);
		// 6 degrees per minute plus the second's share, e.g. 30 min 15 s gives 181.5.
		drawHand(canvas, mMinuteHand, (mMinute + mSecond / 60.0f) * 6.0f);
		drawHand(canvas, mSecondHand, mSecond * 6.0f);
		drawHand(canvas, mCenter_dot, 0);
		canvas.restore();
	}

	protected void drawDial(Canvas canvas, boolean isDay) {
		drawHand(canvas, isDay ? mDial_day : mDial_night, 0);
	}

	/** Draws the drawable at its own size, centred on the dial and turned by degrees. */
	private void drawHand(Canvas canvas, Drawable d, float degrees) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		canvas.save();
		canvas.rotate(degrees, x, y);
		// Halves are integers, so a 9-pixel-wide hand gets bounds 8 wide, from x - 4 to x + 4.
		d.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
		d.draw(canvas);
		canvas.restore();
	}
}
