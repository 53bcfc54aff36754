package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical stack with the clock on top and the city name below, centred horizontally.
 */
public class LocDialClock_1 extends LinearLayout implements GmtTimeIfc {
	private SimpleDialClock mc = null;
	private TextView loc = null;
	CityInfo cinfo = null;
boolean isShowLoc = true;
	public LocDialClock_1(Context context,SimpleDialClock clock,CityInfo info) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);//上下 垂直布局
		setGravity(Gravity.CENTER_HORIZONTAL);
		mc = clock;
		loc = new TextView(context);
		cinfo = info;
		// Must run after mc is set, since it replaces mc's calendar. info must not be null.
		setCalendarWithGMT(info.getGmt());
		
		LayoutParams c_p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1);
		addView(mc,c_p);
		
		//新的城市名下面
		LayoutParams loc_p = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A six-pixel gap between the clock and the city name.
		loc_p.topMargin = 6;
		loc.setLayoutParams(loc_p);
		addView(loc);
		loc.setText(cinfo.getCityName());
		loc.setTextColor(android.graphics.Color.WHITE);
}

	public SimpleDialClock getClock() {
		return mc;

	}

	public void refresh() {
		// 内部处理
		mc.reFresh();
	}

	@Override
	public void setCalendarWithGMT(String gmt) {
		// gmt is the city's offset in hours, such as "-5" or "5.75".
		mc.setTimeOffset((int) (Float.parseFloat(gmt) * 60));
	}
}
