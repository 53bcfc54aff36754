/*
 * Builds clock views, one method keyed by the chooser's style constants and one by numeric widget
 * types. Every clock takes the first CityInfo, and the travel clock also takes the second. Passing
 * fewer CityInfo arguments than the chosen clock uses throws ArrayIndexOutOfBoundsException.
 * Unknown keys get a SmallDialClock.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.view.View;

public class ClockWidget  {
	
	public static View getClockView(int clocktype,Context c,CityInfo... cityinfo){
		View clock=null;
		// DIGITAL_CLOCK has no case here, so it reaches the default SmallDialClock.
		switch (clocktype) {
		case ClockChooseActivity.WEATHER_CLOCK:
			clock=new WeatherReportClock(c,cityinfo[0]);
			break;
		case ClockChooseActivity.CLOCK:
			clock=new SmallDialClock(c,cityinfo[0]);
			break;
		case ClockChooseActivity.CLOCK_BIG:
			clock=new BigDialClock(c,cityinfo[0]);
			break;
		case ClockChooseActivity.TRAVEL_CLOCK:
			clock=new TravelEasyClock(c,cityinfo[0],cityinfo[1]);		
			break;
		default:
			clock=new SmallDialClock(c,cityinfo[0]);
			break;
		}
		return clock;
	}
	public static View getClockViewByWidgetType(int widgetType,Context c,CityInfo... cityinfo){
		View clock = null;
		switch (widgetType) {
		case 10003:
			clock = new WeatherReportClock(c, cityinfo[0]);
			break;
		case 10001:
			clock = new BigDialClock(c, cityinfo[0]);
			break;
		case 10004:
			clock = new SmallDialClock(c, cityinfo[0]);
			break;
		case 10002:
			clock=new TravelEasyClock(c,cityinfo[0], cityinfo[1]);
			break;
		default:
			clock = new SmallDialClock(c, cityinfo[0]);
			break;
		}
		return clock;
	}
}
