/*
 * Adds nothing to WeatherReportClock: it is a separate type in the weather package that passes the
 * context and city straight through.
 */
package com.mo.android.livehome.widget.weather;

import android.content.Context;

import com.mo.android.livehome.widget.clock.CityInfo;
import com.mo.android.livehome.widget.clock.WeatherReportClock;

/**
 * The current-weather widget: the weather clock of the clock widgets, with the options of the
 * weather chooser (setIntent).
 */
public class WeatherNowWidget extends WeatherReportClock {

	public WeatherNowWidget(Context context, CityInfo info) {
		super(context, info);
	}
}
