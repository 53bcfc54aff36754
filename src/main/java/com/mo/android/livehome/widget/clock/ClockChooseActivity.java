/*
 * Lets the user pick one of five clock widget styles by paging through previews, then a city, and
 * returns the choice to the launcher. onCreate fills a ViewAnimator with the previews in an order
 * that the style constants and getClock's indices follow. Arrows and horizontal flings page
 * through it and keep the n/5 counter in step. Apply opens a city chooser, the travel one for the
 * fifth style. onActivityResult then packs the city data, the widget name from getClock and, for
 * the weather style, the two checkbox choices into the result before finishing.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mo.android.livehome.R;
import com.mo.android.livehome.widget.WidgetChooseParentActivity;

public class ClockChooseActivity extends WidgetChooseParentActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * Indices of the previews in show, in the order initDialClockView adds them.
	 */
	public static final int WEATHER_CLOCK = 0;
	public static final int CLOCK = 1;
	public static final int CLOCK_BIG = 2;
	public static final int DIGITAL_CLOCK = 3;
	public static final int TRAVEL_CLOCK = 4;
	public static final int SIMPLEDIALCLOCK = 232;
	public static final int SIMPLEDIGITALCLOCK = 233;
	
	/**
	 * Used only as the denominator of the counter text, so it must match the number of views added
	 * to show.
	 */
	private static final int STYLECOUNT = 5;

	/**
	 * Request codes that onActivityResult uses to tell which city chooser answered.
	 */
	public static final int CITY_CHOOSE=0;
	public static final int CITY_CHOOSE_TRAVEL=1;
	
	private GestureDetector mGestureDetector;

	public static final String ROOT="/sdcard/clock_skin";
	public static final String DEFAULTSKIN="default";
	public static final String SHOWNAME="widget_clock.png";
	public static final String DIALNAME="clock_dial.png";
	public static final String MINUTENAME="clock_minute.png";
	public static final String HOURNAME="clock_hour.png";
	
	private ImageView prev = null;
	private ImageView next = null;
	private TextView btn_apply = null;
	private ViewAnimator show = null;
	private LinearLayout styleLayout=null;//选择天气的样式，以便后面传 温度样式、小时样式给home
	View.OnClickListener prevListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			prev();
		}
	};
	View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			next();
		}
	};

	private View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only index 4 maps to clock_2x4, so the travel preview alone asks for a home and a
			// travel city; every other style takes one city.
			if (getClock(show.getDisplayedChild()).equals("clock_2x4")) {
				Intent intent = new Intent(ClockChooseActivity.this,TravelColockCityChoose.class);
				startActivityForResult(intent,CITY_CHOOSE_TRAVEL);
			}else {
				Intent intent = new Intent(ClockChooseActivity.this,CityChooseActivity.class);
				startActivityForResult(intent,CITY_CHOOSE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_choose);

		prev = (ImageView) findViewById(R.id.prev_img);
		next = (ImageView) findViewById(R.id.next_img);
		show = (ViewAnimator) findViewById(R.id.clock_show);

		prev.setImageResource(R.drawable.icon_prev_on);
		prev.setOnClickListener(prevListener);

		next.setImageResource(R.drawable.icon_next_on);
		next.setOnClickListener(nextListener);

		btn_apply = (TextView) findViewById(R.id.btn_apply);
		verifyLHKey(btn_apply, applyClickListener);
		// Must follow the lookup of show, which it fills.
		initDialClockView();
		initDigitalClockView();
		mGestureDetector = new GestureDetector(this, this);
		// A touch held still until a long press closes the chooser; onShowPress, which comes
		// earlier at the start of every slow swipe, does nothing.
		mGestureDetector.setIsLongpressEnabled(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the detector, which turns them into the fling and
		// long-press callbacks below.
		return mGestureDetector.onTouchEvent(event);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==CITY_CHOOSE) {// 普通天气
			if (resultCode == CityChooseActivity.CITY_CHOOSE_RESULT) {// 城市选择返回的结果
				Intent intent = new Intent(ClockChooseActivity.this, com.mo.android.livehome.Launcher.class);
				intent.putExtra("city_info", (Parcelable) data.getParcelableExtra("city_info"));
				
				// The index is read again here, so the style returned is whichever preview shows
				// when the chooser returns.
				int i=show.getDisplayedChild();
				if (i==0) {//选中时钟0
					CheckBox hourCheckBox=(CheckBox) styleLayout.findViewById(R.id.hourCheckBox);
					CheckBox faCheckBox=(CheckBox) styleLayout.findViewById(R.id.faCheckBox);
					// Checked maps to 1 and unchecked to 2, so a checked hour box and a clear
					// temperature box give hourstyle=1 and temperaturestyle=2. styleLayout is set
					// by buildWeatherClockWidget during onCreate.
					intent.putExtra("hourstyle", hourCheckBox.isChecked()?1:2);
					intent.putExtra("temperaturestyle",faCheckBox.isChecked()?1:2);
				}
				intent.putExtra("custom_widget", getClock(i));
				setResult(RESULT_OK, intent);
				finish();
			}
		}else if (requestCode == CITY_CHOOSE_TRAVEL) {//旅游天气
			if (resultCode == TravelColockCityChoose.CITY_CHOOSE_RESULT) {//城市选择返回的结果
				Intent intent = new Intent(ClockChooseActivity.this, com.mo.android.livehome.Launcher.class);

				//旅游时钟
				intent.putExtra("homeCity", (Parcelable) data.getParcelableExtra("homeCity"));
				intent.putExtra("travelCity", (Parcelable) data.getParcelableExtra("travelCity"));

				int i=show.getDisplayedChild();
				intent.putExtra("custom_widget", getClock(i));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}


	private void initDialClockView() {
		// No city is chosen yet, so blank CityInfo objects go to every preview; only the travel
		// clock uses the second one.
		CityInfo cityinfo=new CityInfo();
		CityInfo travelcity=new CityInfo();
		View weatherclock=buildWeatherClockWidget();
		// The add order fixes the indices: 0 weather, 1 small dial, 2 big dial, 3 the 10005 view,
		// 4 travel. This matches getClock.
		show.addView(weatherclock);
		
		View clock = ClockWidget.getClockViewByWidgetType(10004,ClockChooseActivity.this,cityinfo, travelcity);	
		show.addView(clock);
		
		View clock_big = ClockWidget.getClockViewByWidgetType(10001,ClockChooseActivity.this,cityinfo, travelcity);
		show.addView(clock_big);
		
		// 10005 has no case in getClockViewByWidgetType, so this view comes from its default
		// branch, a SmallDialClock.
		View digitalclock = ClockWidget.getClockViewByWidgetType(10005,ClockChooseActivity.this,cityinfo, travelcity);
		show.addView(digitalclock);
		
		View travelclock = ClockWidget.getClockViewByWidgetType(10002,ClockChooseActivity.this,cityinfo, travelcity);
		show.addView(travelclock);
		TextView count_tv = (TextView) findViewById(R.id.choose_count);
		// Right after filling, child 0 shows, so the counter reads 1/5.
		count_tv.setText(new StringBuilder()
				.append(show.getDisplayedChild() + 1).append("/").append(STYLECOUNT));
	}

	public View buildWeatherClockWidget() {
		LinearLayout weatherImgLayout= (LinearLayout) View.inflate(getBaseContext(),R.layout.weather_clock_img, null);
		View clock=new WeatherReportClock(getApplicationContext(), null, 0);
		// Inserted at index 0 so the clock comes before the inflated style controls.
		weatherImgLayout.addView(clock, 0);
		// Kept so onActivityResult can later read the hour and temperature checkboxes inside this
		// layout.
		styleLayout=(LinearLayout) weatherImgLayout.findViewById(R.id.styleLayout);
		return weatherImgLayout;
	}
	
	private void initDigitalClockView() {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A negative X velocity is a leftward fling and pages forward. Anything else pages back,
		// including a vertical fling with velocityX 0.
		if (velocityX < 0) {
			next();
		} else {
			prev();
		}
		return false;
	}

	/**
	 * The detector calls this when a press is held without moving. It closes the chooser with
	 * RESULT_CANCELED but still names the displayed style.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		Intent intent = new Intent(ClockChooseActivity.this,com.mo.android.livehome.Launcher.class);
		intent.putExtra("custom_widget", getClock(show.getDisplayedChild()));
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	private void next() {
		// ViewAnimator wraps the index, so from child 4 this shows child 0 and the counter goes
		// from 5/5 to 1/5.
		show.showNext();
		TextView count_tv = (TextView) findViewById(R.id.choose_count);
		count_tv.setText(new StringBuilder()
				.append(show.getDisplayedChild() + 1).append("/").append(STYLECOUNT));
	}

	private void prev() {
		// From child 0 this wraps to child 4, and the counter reads 5/5.
		show.showPrevious();
		TextView count_tv = (TextView) findViewById(R.id.choose_count);
		count_tv.setText(new StringBuilder()
				.append(show.getDisplayedChild() + 1).append("/").append(STYLECOUNT));
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Maps a preview index to the widget name sent as custom_widget; for example, 2 gives
	 * clock_3x4. Indices outside 0 to 4 fall back to clock_2x2, the same name as index 1.
	 */
	public String getClock(int num) {
		String clock = "clock_2x2";
		switch (num) {
		case 0:
			clock = "clock_2x4_2";
			break;
		case 1:
			clock = "clock_2x2";
			break;
		case 2:
			clock = "clock_3x4";
			break;
		case 3:
			clock = "clock_1x2";
			break;
		case 4:
			clock = "clock_2x4";
			break;

		default:
			clock = "clock_2x2";
			break;
		}
		return clock;
	}
	
}
