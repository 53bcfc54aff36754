/*
 * Builds the home-screen view for a weather widget from the "style" extra. A missing extra
 * defaults to current conditions. The current-conditions widget is constructed with the city,
 * while the forecast widget is inflated without attaching and then updated with it. Any other
 * style value returns null.
 */
package com.mo.android.livehome.widget.weather;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mo.android.livehome.R;
import com.mo.android.livehome.widget.clock.CityInfo;

public class WeatherWidgetFactory {
	
	private static final int WEATHER_STYLE_NOW = 1;
	private static final int WEATHER_STYLE_FOREAST = 2;
	
	
	
	public static View getWeatherViewByIntent(Intent intent,Context context,ViewGroup parent,CityInfo cityInfo) {
		View view = null;
		int style = intent.getIntExtra("style", WEATHER_STYLE_NOW);
		switch (style) {
		case WEATHER_STYLE_NOW:
			view = new WeatherNowWidget(context, cityInfo);
			((WeatherNowWidget)view).setIntent(intent);
			break;
		case WEATHER_STYLE_FOREAST:
			// attachToRoot is false, so parent only supplies layout parameters and the caller must
			// add the view itself.
			WeatherForeastWidget wfw = (WeatherForeastWidget) LayoutInflater.from(context).inflate(R.layout.weather_foreast, parent,
					false);
			wfw.setIntent(intent);
			wfw.updateWeatherInfo(cityInfo);
			view = wfw;
			break;
		}
		return view;
	}
	

}
