/*
 * Builds a horizontal layout with a SimpleDialClock on the left and a vertical panel on the right:
 * city and time on top, then the weather icon, temperature and condition. Each dial tick runs
 * showTime, which formats the text time and calls updateWeather whenever the dial's hour differs
 * from mWeatherHour, so the weather is fetched again once per hour. updateWeather reads the
 * network on a background thread and posts the result through mHandler, where mWeather is stored
 * and showWeather draws it. setIntent can be called after construction to change the styles and
 * the time offset; it redraws the time and any weather already held.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mo.android.livehome.R;

import java.util.TimeZone;

/**
 * The 4x2 weather clock, also the current-weather widget (WeatherNowWidget): a dial clock beside
 * the city, the time, and the city's current weather (icon, temperature, condition) fetched
 * through WeatherNetMsg when it is built, every new hour and on a tap. setIntent reads the
 * options: hourstyle 1 24-hour (else 12-hour) time, temperaturestyle 1 °F (else °C), localstyle 1
 * the device's time (else the city's).
 */
public class WeatherReportClock extends LinearLayout implements IWeatherReporter {
	SimpleDialClock mClock;
	TextView mCity;
	TextView mTime;
	ImageView mIcon;
	TextView mTemperature;
	TextView mCondition;
	CityInfo mCityInfo;
	/**
	 * 1 formats the time as 24-hour in showTime; setIntent overwrites it with the hourstyle extra.
	 */
	private int mHourStyle = 1;
	/**
	 * 1 shows tempF with °F in showWeather; any other value shows tempC with °C.
	 */
	private int mTemperatureStyle = 1;
	/**
	 * The dial hour of the last fetch. It starts at -1 so that the first showTime with a real hour
	 * fetches.
	 */
	private int mWeatherHour = -1;
	private WeatherBean mWeather;
	/**
	 * Created on the constructing thread, so runnables posted from the fetch thread run on the
	 * thread that owns the views.
	 */
	private final Handler mHandler = new Handler();

	public WeatherReportClock(Context context, AttributeSet attrs, int defStyle) {
		this(context, null);
	}

	/** A null city shows the default one. */
	public WeatherReportClock(Context context, CityInfo info) {
		super(context);
		mCityInfo = info != null ? info : new CityInfo();
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.weather_report_bg);
		setPadding(8, 8, 8, 8);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(12, 0, 0, 0);
		LinearLayout cityTime = new LinearLayout(context);
		panel.addView(cityTime);
		mCity = addText(cityTime, 16);
		mCity.setText(mCityInfo.getCityName());
		mTime = addText(cityTime, 22);
		mTime.setPadding(8, 0, 0, 0);
		LinearLayout weather = new LinearLayout(context);
		panel.addView(weather);
		mIcon = new ImageView(context);
		mIcon.setImageResource(R.drawable.weather_sunny);
		weather.addView(mIcon);
		LinearLayout temperature = new LinearLayout(context);
		temperature.setOrientation(LinearLayout.VERTICAL);
		temperature.setId(R.id.temperaturePanel);
		weather.addView(temperature);
		mTemperature = addText(temperature, 20);
		mCondition = addText(temperature, 14);
		// The anonymous subclass hooks each dial tick. The text time and the hourly weather check
		// then follow the dial's own hour and minute.
		mClock = new SimpleDialClock(context) {
			@Override
			public void onTimeChanged() {
				super.onTimeChanged();
				showTime();
			}
		};
		addView(mClock);
		addView(panel);
		// The city's GMT string is in hours, possibly fractional; times 60 gives the dial's offset
		// in minutes, so "5.5" becomes 330. A string that is not a number makes parseFloat throw
		// NumberFormatException here.
		mClock.setTimeOffset((int) (Float.parseFloat(mCityInfo.getGmt()) * 60));
		// A tap fetches the weather at once, whether or not the hour has changed.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateWeather();
			}
		});
	}

	private TextView addText(LinearLayout panel, int size) {
		TextView text = new TextView(getContext());
		text.setTextSize(size);
		text.setTextColor(Color.WHITE);
		panel.addView(text);
		return text;
	}

	public void setIntent(Intent intent) {
		// A missing extra keeps the default of 1 for both styles.
		mHourStyle = intent.getIntExtra("hourstyle", 1);
		mTemperatureStyle = intent.getIntExtra("temperaturestyle", 1);
		// Only localstyle 1 switches to the device's zone; the default of 2, or any other value,
		// keeps the city offset set in the constructor. The zone's offset at this moment in
		// milliseconds, divided by 60000, gives minutes, so daylight saving in effect now is
		// included.
		if (intent.getIntExtra("localstyle", 2) == 1) {
			mClock.setTimeOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
		}
		showTime();
		showWeather();
	}

	private void showTime() {
		int hour = mClock.mHour;
		if (mHourStyle == 1) {
			mTime.setText(String.format("%02d:%02d", hour, mClock.mMinute));
		} else {
			// (hour + 11) % 12 + 1 maps 0 to 12, 12 to 12 and 15 to 3. For example, hour 0 minute
			// 5 shows "12:05 AM" and hour 15 shows "3:05 PM".
			mTime.setText(String.format("%d:%02d %s", (hour + 11) % 12 + 1, mClock.mMinute, hour < 12 ? "AM" : "PM"));
		}
		// Any change of hour, including the first tick after construction, starts a fetch.
		if (hour != mWeatherHour) {
			updateWeather();
		}
	}

	/** Fetches the city's current weather on a new thread and shows it on this view's thread. */
	public void updateWeather() {
		// The hour is recorded before the thread starts, so later ticks in the same hour start no
		// second fetch while this one runs.
		mWeatherHour = mClock.mHour;
		// Day or night is fixed from the hour at the start and picks which icon variant
		// getWeatherIcon returns.
		final boolean isDay = DateUtils.isDaytime(mWeatherHour);
		final String city = mCityInfo.getCity_name_standard();
		new Thread() {
			@Override
			public void run() {
				final WeatherBean weather = new WeatherBean();
				try {
					// The city's standard name is URI-encoded and put with "en" into the
					// CITY_WEATHER_MSG format. Any exception ends the thread and leaves the
					// previous weather on screen.
					WeatherNetMsg.getInstance().decodeCurrentWeatherInfo(weather,
							String.format(WeatherNetMsg.CITY_WEATHER_MSG, Uri.encode(city), "en"));
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// No condition means nothing usable was decoded, so the view keeps what it showed
				// before.
				if (weather.getCondition() == null) {
					return;
				}
				final Bitmap icon = WeatherNetMsg.getWeatherIcon(weather.getCondition(), isDay);
				// In this method, mWeather and the views are changed only inside the posted
				// runnable, on the handler's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWeather = weather;
						// A null icon keeps the previous image, while the temperature and
						// condition still update.
						if (icon != null) {
							mIcon.setImageBitmap(icon);
						}
						showWeather();
					}
				});
			}
		}.start();
	}

	private void showWeather() {
		if (mWeather != null) {
			mTemperature.setText(mTemperatureStyle == 1 ? mWeather.getTempF() + "°F" : mWeather.getTempC() + "°C");
			mCondition.setText(mWeather.getCondition());
		}
	}
}
