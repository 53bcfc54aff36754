/*
 * Shows a city name with its current weather condition, plus up to four forecast days, each with a
 * weekday, an icon and a low/high temperature. updateWeatherInfo fetches the forecast on a new
 * thread through getWeatherMsg and turns each entry into a SimpleModel. It then posts the list to
 * the UI thread, where refreshWidget writes it into the views that onFinishInflate looked up.
 * While the view is attached, a receiver calls onTimeChanged on each time broadcast, and that
 * fetches again when the day of the month changes. Nothing is fetched until a non-null CityInfo
 * has been passed to updateWeatherInfo.
 */
package com.mo.android.livehome.widget.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.R;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.util.BitmapReflection;
import com.mo.android.livehome.widget.clock.CityInfo;
import com.mo.android.livehome.widget.clock.DateUtils;
import com.mo.android.livehome.widget.clock.GmtTimeIfc;
import com.mo.android.livehome.widget.clock.ITimeReceiver;
import com.mo.android.livehome.widget.clock.WeatherBean;
import com.mo.android.livehome.widget.clock.WeatherNetMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherForeastWidget extends LinearLayout implements ITimeReceiver,
		GmtTimeIfc {

	private TextView city_weather;

	/**
	 * weeks, tps and wicons are parallel arrays: slot i shows forecast entry i. They are filled in
	 * onFinishInflate.
	 */
	private TextView[] weeks = new TextView[4];

	private TextView[] tps = new TextView[4];

	private ImageView[] wicons = new ImageView[4];

	/**
	 * Set only by the first non-null city passed to updateWeatherInfo. Later calls still fetch
	 * this stored city.
	 */
	protected CityInfo cinfo = null;

	/**
	 * Condition of the first forecast entry. It is written on the worker thread before the post
	 * and read in refreshWidget.
	 */
	private String curWeather = "";

	/**
	 * -1 means no day has been recorded yet, so the first onTimeChanged only stores the day and
	 * does not fetch.
	 */
	private int oldDay = -1;

	private boolean mAttached;

	private final Handler mHandler = new Handler();

	protected ArrayList<SimpleModel> weatherInfo;

	protected Time mCalendar;

	private static final int TEMPERATURE_F = 1;
	private static final int TEMPERATURE_C = 2;

	/**
	 * Read when each fetch builds its strings, so a change takes effect at the next fetch.
	 */
	private int temperature_style = TEMPERATURE_F;

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A time-zone change rebuilds the calendar in the new zone. Every action then goes
			// through onTimeChanged.
			if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				String tz = intent.getStringExtra("time-zone");
				mCalendar = new Time(TimeZone.getTimeZone(tz).getID());
			}
			onTimeChanged();
			invalidate();
		}
	};

	public WeatherForeastWidget(Context context) {
		this(context, null);
	}

	public WeatherForeastWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCalendar = new Time();
		mCalendar.setToNow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		city_weather = (TextView) findViewById(R.id.city_weather);
		city_weather
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.commonpress));
		city_weather.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refetches for the stored city. While cinfo is null nothing is fetched, although
				// the toast still shows.
				updateWeatherInfo();
				Toast.makeText(getContext(), "Refresh Weather.", 2000).show();
			}
		});
		weeks[0] = (TextView) findViewById(R.id.week1);
		weeks[1] = (TextView) findViewById(R.id.week2);
		weeks[2] = (TextView) findViewById(R.id.week3);
		weeks[3] = (TextView) findViewById(R.id.week4);
		wicons[0] = (ImageView) findViewById(R.id.wh1);
		wicons[1] = (ImageView) findViewById(R.id.wh2);
		wicons[2] = (ImageView) findViewById(R.id.wh3);
		wicons[3] = (ImageView) findViewById(R.id.wh4);
		tps[0] = (TextView) findViewById(R.id.tp1);
		tps[1] = (TextView) findViewById(R.id.tp2);
		tps[2] = (TextView) findViewById(R.id.tp3);
		tps[3] = (TextView) findViewById(R.id.tp4);
		// Does nothing while no city has been given.
		updateWeatherInfo();
	}

	public void setIntent(Intent intent) {
		temperature_style = intent.getIntExtra("temperaturestyle",
				TEMPERATURE_F);
	}

	/**
	 * Integer arithmetic truncates toward zero: 100 gives 68*5/9 = 37, and 0 gives -160/9 = -17.
	 */
	public int getTemperatureC(int temperatureF) {
		return (temperatureF - 32) * 5 / 9;
	}

	private void updateWeatherInfo() {
		updateWeatherInfo(cinfo);
	}

	public void updateWeatherInfo(CityInfo info) {
		mCalendar.setToNow();
		if (info != null) {
			if (cinfo == null) {
				cinfo = info;
			}
			new Thread() {
				@Override
				public void run() {
					// One hour is read per fetch, so every day gets the same day or night icon
					// set.
					int hour = mCalendar.hour;
					List<WeatherBean> wList = getWeatherMsg(cinfo);
					if (wList != null && wList.size() > 0) {
						final ArrayList<SimpleModel> models = new ArrayList<SimpleModel>();
						curWeather = wList.get(0).getCondition();
						SimpleModel wModel = null;
						for (WeatherBean item : wList) {
							wModel = new SimpleModel();
							String w = item.getCondition();
							Bitmap bitmap = WeatherNetMsg.getWeatherIcon(w,
									DateUtils.isDaytime(hour));
							// On large screens the icon is marked low density, which changes the
							// size it is drawn at.
							if (ScreenFactory.isLargeScreen()) {
								BitmapReflection.setDensity(bitmap, DisplayMetrics.DENSITY_LOW);
							}
							wModel.weekDay = item.getDayOfWeek();
							wModel.weatherIcon = new BitmapDrawable(bitmap);
							// For example, tempL "50" and tempH "68" give "50°/68°".
							if ( temperature_style == TEMPERATURE_F ) {
								wModel.temperature = new StringBuilder()
								.append(item.getTempL()).append("°/").append(item.getTempH())
								.append("°").toString();
							}  else if ( temperature_style == TEMPERATURE_C) {
								// The same example in Celsius: 50 and 68 become 10 and 20, giving
								// "10°/20°".
								wModel.temperature = new StringBuilder()
								.append(getTemperatureC(Integer.parseInt(item.getTempL()))).append("°/").
								append(getTemperatureC(Integer.parseInt(item.getTempH()))).append("°").toString();
							}
							
							models.add(wModel);
						}
						// Each fetch builds its own list on its worker thread; the list and the
						// views are only set on the UI thread, through post.
						post(new Runnable() {
							@Override
							public void run() {
								weatherInfo = models;
								refreshWidget();
							}
						});
					}
				}
			}.start();
		}
	}

	private void refreshWidget() {
		// At most four entries are shown. With fewer entries only the first slots are rewritten,
		// and the rest keep their earlier content.
		int size = 4;
		if (weatherInfo != null) {
			// The Chinese locale shows the city's local name. Other locales show the standard name
			// used in the request URL.
			if (Locale.getDefault().equals(Locale.CHINA)) {
				String locName = "";
				if ( cinfo != null ) {
					locName = cinfo.getCityName();
				}
				city_weather.setText(new StringBuilder().append(locName).
						append("/").append(curWeather).toString());
			} else {
				String locName = "";
				if ( cinfo != null ) {
					locName = cinfo.getCity_name_standard();
				}
				city_weather.setText(new StringBuilder().append(locName).
						append("/").append(curWeather).toString());
			}
			if (weatherInfo.size() <= 4) {
				size = weatherInfo.size();
			}
			for (int i = 0; i < size; i++) {
				SimpleModel item = weatherInfo.get(i);
				weeks[i].setText(item.weekDay);
				tps[i].setText(item.temperature);
				wicons[i].setBackgroundDrawable(item.weatherIcon);
			}
		}
	}

	// Fetches the English forecast; in the Chinese locale the current condition
	// and the weekday names are taken from the Chinese forecast.
	private List<WeatherBean> getWeatherMsg(CityInfo info) {
		List<WeatherBean> tempList = null;
		// Fills CITY_WEATHER_MSG with the URL-encoded standard city name and a language code.
		String url = String.format(WeatherNetMsg.CITY_WEATHER_MSG, Uri.encode(info.getCity_name_standard()), "en");
		try {
			tempList = WeatherNetMsg.getInstance().decodeForecastConditions(url);
			
			if (Locale.getDefault().equals(Locale.CHINA)) {
				url = String.format(WeatherNetMsg.CITY_WEATHER_MSG, Uri.encode(info.getCity_name_standard()), "zh-cn");
				List<WeatherBean> list = WeatherNetMsg.getInstance().decodeForecastConditions(url);
				// Only the first entry's condition is replaced, since that entry supplies
				// curWeather.
				if (tempList != null && tempList.size() > 0 && list != null && list.size() > 0) {
					tempList.get(0).setCondition(list.get(0).getCondition());
				}
				if (tempList != null && tempList.size() > 0 && list != null && list.size() > 0) {
					int tSize = tempList.size();
					// Weekday names are copied index by index only when both lists have the same
					// length. Otherwise the English names stay.
					if (tSize == list.size()) {
						for (int i = 0; i < tSize; i++) {
							tempList.get(i).setDayOfWeek(
									list.get(i).getDayOfWeek());
						}
					}
				} 
				return tempList;
			}
		} catch (Exception e) {
		}
		return tempList;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// mAttached stops a second registration. mHandler makes onReceive run on the thread that
		// created this view.
		if (!mAttached) {
			mAttached = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getContext().registerReceiver(mIntentReceiver, filter, null,
					mHandler);
		}

		// Make sure we update to the current time
		onTimeChanged();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Unregisters only if registered, so detaching twice does not fail.
		if (mAttached) {
			getContext().unregisterReceiver(mIntentReceiver);
			mAttached = false;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onTimeChanged() {
		// For example, oldDay 14 and a tick on the 15th trigger a refetch, and oldDay then becomes
		// 15.
		mCalendar.setToNow();
		int day = mCalendar.monthDay;
		if (oldDay == -1) {
			oldDay = mCalendar.monthDay;
		} else if (oldDay != day) {
			updateWeatherInfo(cinfo);
			oldDay = day;
		}
	}

	@Override
	public void setTimeOffset(int timeOffset) {
	}

	/**
	 * One forecast row with its display strings and icon already built, so refreshWidget only
	 * assigns them to views.
	 */
	class SimpleModel {
		String weekDay;
		String temperature;
		BitmapDrawable weatherIcon;
	}

	@Override
	public void setCalendarWithGMT(String gmt) {
		// Ignores gmt and creates a calendar in the default zone that is not yet set to now. The
		// next onTimeChanged or update sets it to the current time.
		mCalendar = new Time();
	}

}
