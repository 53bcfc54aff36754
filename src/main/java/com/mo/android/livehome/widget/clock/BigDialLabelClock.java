/*
 * Extends the base dial clock with extra-large hand, dial and center-dot drawables. On top of the
 * base dial it draws the weekday name left of center, a "month day" string right of center, and a
 * day/night AM/PM badge below center. onTimeChanged copies month, day and weekday from the
 * inherited calendar and picks the badge for the current hour. drawDial only reads what the last
 * onTimeChanged stored.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.mo.android.livehome.R;

public class BigDialLabelClock extends SimpleDialClock {

    private int month ;
    private int day;
    private int weekday;
    private Drawable timeLabel = null;

    /**
     * Replaces every drawable the base class draws with its larger version. The dial size is
     * measured from the day dial only.
     */
    public BigDialLabelClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHourHand = context.getResources().getDrawable(R.drawable.clock_hour_xtra);
        mMinuteHand = context.getResources().getDrawable(R.drawable.clock_minute_xtra);
        mSecondHand = context.getResources().getDrawable(R.drawable.clock_second_xtra);
        mDial_day = context.getResources().getDrawable(R.drawable.clock_day_clock_xtra);
        mDial_night = context.getResources().getDrawable(R.drawable.clock_night_clock_xtra);
        mCenter_dot = context.getResources().getDrawable(R.drawable.clock_center_dot_xtra);
        // The day-AM badge is drawn until onTimeChanged first picks one for the real hour.
        timeLabel = context.getResources().getDrawable(R.drawable.clock_day_am_xtra);
        mDialWidth = mDial_day.getIntrinsicWidth();
        mDialHeight = mDial_day.getIntrinsicHeight();
    }

    public BigDialLabelClock(Context context) {
        this(context, null);
    }

    public BigDialLabelClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void drawDial(Canvas canvas,boolean isDay) {
        super.drawDial(canvas, isDay);
        Paint paint = new Paint();
        paint.setTextSize(13);
        // Hours 6 through 17 get dark gray text with a white shadow, and all other hours get white
        // text with a dark gray shadow. The choice uses mCalendar.hour, not the isDay argument.
        if (mCalendar.hour >= 6 && mCalendar.hour < 18 ) {
            paint.setColor(Color.DKGRAY);
            paint.setAntiAlias(true);
            paint.setShadowLayer(0.2f, 1, 1, Color.WHITE);
        } else {
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setShadowLayer(0.2f, 1, 1, Color.DKGRAY);
        }
        drawWeekDay(canvas, paint);
        drawDate(canvas, paint);
        drawTimeLabel(canvas);
    }

    private void drawWeekDay(Canvas canvas, Paint paint) {
        String s = DateUtils.getWeekStr(weekday,getContext());
        float l = paint.measureText(s);
        // The text is centered in a box one quarter of the dial wide plus 2 px, ending at the
        // center line. With a 200 px dial and 30 px text, padding is (50 - 30 + 2) / 2 = 11, so
        // the text spans x-41 to x-11. The /4 here is integer division.
        float padding = (mDial_day.getIntrinsicWidth()/4 - l +2)/2.0f;
        int availableWidth = getRight() - getLeft();
        int availableHeight = getBottom() - getTop();
        int x = availableWidth / 2;
        int y = availableHeight / 2;
        // The baseline sits 5 px below the view's vertical center.
        canvas.drawText(s, x - padding - l, y + 5.0F, paint);
    }

    private void drawDate(Canvas canvas, Paint paint) {
        String s = DateUtils.getMonthStr(month,getContext())+" "+day;
        int availableWidth = getRight() - getLeft();
        int availableHeight = getBottom() - getTop();
        int x = availableWidth / 2;
        int y = availableHeight / 2;
        // This mirrors drawWeekDay on the right of center: the same quarter-plus-2 box, starting
        // at x instead of ending there.
        float padding = (mDial_day.getIntrinsicWidth()/4.0f - paint.measureText(s)+2)/2.0f;
        canvas.drawText(s, x + padding,y + 5.0F, paint);
    }

    private void drawTimeLabel(Canvas canvas) {
        Drawable label = timeLabel;
        int w = label.getIntrinsicWidth();
        int h = label.getIntrinsicHeight();
        // x and y here are inherited fields, not the locals of the other draw methods. The badge
        // is centered on x, with its middle 40 px below y.
        label.setBounds(x - w / 2, y + 40 - h / 2, x+w / 2, y + 40+h / 2);
        label.draw(canvas);
    }

    @Override
    public void onTimeChanged() {
        // super runs first, so mCalendar and mHour hold whatever the base class set during this
        // call before they are copied below.
        super.onTimeChanged();
        month = mCalendar.month;
        day = mCalendar.monthDay;
        weekday = mCalendar.weekDay;

        // The buckets are 0–5 night AM, 6–11 day AM, 12–17 day PM and 18 and up night PM, so mHour
        // 13 gives day PM. A negative mHour keeps the previous badge. Each call loads the drawable
        // from resources again.
        if (mHour >= 0 && mHour < 6) {
            timeLabel = getContext().getResources().getDrawable(R.drawable.clock_night_am_xtra);
        }else if (mHour >= 6 && mHour < 12) {
            timeLabel = getContext().getResources().getDrawable(R.drawable.clock_day_am_xtra);
        }else if (mHour >= 12 && mHour < 18) {
            timeLabel = getContext().getResources().getDrawable(R.drawable.clock_day_pm_xtra);
        }else if (mHour >= 18) {
            timeLabel = getContext().getResources().getDrawable(R.drawable.clock_night_pm_xtra);
        }
    }

}
