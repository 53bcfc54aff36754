/*
 * Shows two dial clocks side by side over one background image, with the home city on the left and
 * the current city on the right. The constructor stores both CityInfo values before building the
 * clocks, because initHomeClock and initCurrentClock pass those fields to the LocDialClock_1
 * constructors. Each clock is a SimpleDialClock that gets its day and night dials, hands and
 * centre dot, wrapped in LocDialClock_1. refresh simply forwards to both clocks.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mo.android.livehome.R;

public class TravelEasyClock  extends FrameLayout{
	
	RelativeLayout clockLayout;
	LocDialClock_1 currentClock;
	LocDialClock_1 homeClock;
	ImageView bgView;
	CityInfo homeCityInfo;
	CityInfo currentCityInfo;
	public TravelEasyClock(Context context,CityInfo homeInfo,CityInfo currentInfo) {
		super(context);
		// The background is added before the clock layout, and a FrameLayout draws its children in
		// the order they were added, so the image stays behind the dials.
		this.bgView=new ImageView(context);
		this.bgView.setImageResource(R.drawable.clock_base);
		this.bgView.setPadding(10, 15, 10, 45);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		this.addView(this.bgView,lp);
		
		// These must be set before initClockLayout runs; otherwise both clocks would be built with
		// null city info.
		this.homeCityInfo=homeInfo;
		this.currentCityInfo=currentInfo;
		initClockLayout(context);
		FrameLayout.LayoutParams lp2=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp2.gravity=Gravity.CENTER;
		
		this.addView(this.clockLayout,lp2);
		this.requestLayout();
	}
	
	protected void initClockLayout(Context context){
		this.clockLayout=new RelativeLayout(context);
		this.clockLayout.setPadding(8, 0, 8, 0);
		initHomeClock(context);
		initCurrentClock(context);
		RelativeLayout.LayoutParams hlp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Pinning the two clocks to opposite parent edges gives the left and right arrangement,
		// with the 8 px side padding keeping them clear of the edges.
		hlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.clockLayout.addView(this.homeClock,hlp);
		RelativeLayout.LayoutParams clp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.clockLayout.addView(this.currentClock,clp);
	}

	protected void initHomeClock(Context context){
		// A dial takes two drawables, a day face and a night face, and both clocks use the same
		// set of resources.
		SimpleDialClock hc=new SimpleDialClock(context);
		hc.setMDial(context.getResources().getDrawable(R.drawable.clock_day_clock),context.getResources().getDrawable(R.drawable.clock_night_clock));
		hc.setMHourHand(context.getResources().getDrawable(R.drawable.clock_hour));
		hc.setMMinuteHand(context.getResources().getDrawable(R.drawable.clock_minute));
		hc.setMCenter_dot(context.getResources().getDrawable(R.drawable.clock_center_dot));
		hc.setMSecondHand(context.getResources().getDrawable(R.drawable.clock_second));
		this.homeClock=new LocDialClock_1(context, hc, this.homeCityInfo);
	}
	
	protected void initCurrentClock(Context context){
		SimpleDialClock cc=new SimpleDialClock(context);
		cc.setMDial(context.getResources().getDrawable(R.drawable.clock_day_clock),context.getResources().getDrawable(R.drawable.clock_night_clock));
		cc.setMHourHand(context.getResources().getDrawable(R.drawable.clock_hour));
		cc.setMMinuteHand(context.getResources().getDrawable(R.drawable.clock_minute));
		cc.setMCenter_dot(context.getResources().getDrawable(R.drawable.clock_center_dot));
		cc.setMSecondHand(context.getResources().getDrawable(R.drawable.clock_second));
		this.currentClock=new LocDialClock_1(context, cc, this.currentCityInfo);
	}
	
	public void refresh(){
		this.homeClock.refresh();
		this.currentClock.refresh();
	}

}
