package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical stack with the clock on top and the city name below, centred horizontally.
 */
public class LocDialClock_1 extends LinearLayout implements GmtTimeIfc {
	private SimpleDialClock mClock = null;
	private TextView mLocationView = null;
	CityInfo cinfo = null;
boolean isShowLoc = true;
	public LocDialClock_1(Context context,SimpleDialClock clock,CityInfo info) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);//上下 垂直布局
		setGravity(Gravity.CENTER_HORIZONTAL);
		mClock = clock;
		mLocationView = new TextView(context);
		cinfo = info;
		// Must run after mClock is set, since it replaces mClock's calendar. info must not be null.
		setCalendarWithGMT(info.getGmt());
		
		LayoutParams c_p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1);
		addView(mClock,c_p);
		
		//新的城市名下面
		LayoutParams loc_p = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A six-pixel gap between the clock and the city name.
		loc_p.topMargin = 6;
		mLocationView.setLayoutParams(loc_p);
		addView(mLocationView);
		mLocationView.setText(cinfo.getCityName());
		mLocationView.setTextColor(android.graphics.Color.WHITE);
}

	public SimpleDialClock getClock() {
		return mClock;

	}

	public void refresh() {
		// 内部处理
		mClock.reFresh();
	}

	@Override
	public void setCalendarWithGMT(String gmt) {
		// gmt is the city's offset in hours, such as "-5" or "5.75".
		mClock.setTimeOffset((int) (Float.parseFloat(gmt) * 60));
	}
}
