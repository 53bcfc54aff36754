/*
 * Lets the user pick one of two weather widget styles, current conditions or forecast, shown as
 * pages of a ViewAnimator that are flipped with the prev/next images or a horizontal fling. The
 * apply button opens CityChooseActivity and passes it the local-style checkbox of the page on
 * screen. When that chooser returns its result code, the displayed page's checkbox states and
 * style are packed into an Intent for Launcher, returned with RESULT_OK, and the activity
 * finishes. Page index i always stands for style i+1, which updateTitle and both handlers rely on.
 */
package com.mo.android.livehome.widget.weather;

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

import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.R;
import com.mo.android.livehome.widget.WidgetChooseParentActivity;
import com.mo.android.livehome.widget.clock.CityChooseActivity;

import java.util.Locale;

/**
 * 天气预报选择Activity
 * 
 */
public class WeatherWidgetActivity extends WidgetChooseParentActivity
		implements GestureDetector.OnGestureListener, View.OnClickListener {

	/**
	 * Request code for the city chooser; onActivityResult matches on it.
	 */
	public static final int CITY_CHOOSE = 0;

	/**
	 * Values sent as the "style" extra; each page index is the value minus 1 because vCur is added
	 * to the animator before vForeast.
	 */
	private static final int WEATHER_STYLE_NOW = 1;
	private static final int WEATHER_STYLE_FOREAST = 2;

	private ViewAnimator viewAnimator;
	private View vCur;
	private View vForeast;
	private GestureDetector gestureDetector;
	/**
	 * Total shown in the page counter; it must equal the number of views initView adds.
	 */
	private int STYLECOUNT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_choose);
		viewAnimator = (ViewAnimator) findViewById(R.id.clock_show);
		TextView btn_apply = (TextView) findViewById(R.id.btn_apply);
		verifyLHKey(btn_apply, this);
		findViewById(R.id.prev_img).setOnClickListener(this);
		findViewById(R.id.next_img).setOnClickListener(this);
		gestureDetector = new GestureDetector(this, this);
		// Long press is turned off, so the detector only reports the gestures handled below.
		gestureDetector.setIsLongpressEnabled(false);
		initView();
	}

	private void initView() {
		ImageView curImage = new ImageView(getBaseContext());
		curImage.setImageResource(R.drawable.weather_cur);
		// vCur is added first, so it is page 0 and style WEATHER_STYLE_NOW.
		vCur = buildWeatherWidget(curImage);
		viewAnimator.addView(vCur);
		ImageView foreastImage = new ImageView(getBaseContext());
		foreastImage.setImageResource(R.drawable.weather_foreast);
		vForeast = buildWeatherWidget(foreastImage);
		// The forecast page hides its hour checkbox, but onActivityResult still reads it, so its
		// inflated default state is what gets sent.
		vForeast.findViewById(R.id.hourCheckBox).setVisibility(View.GONE);
		viewAnimator.addView(vForeast);
		updateTitle();
	}

	public View buildWeatherWidget(ImageView imageView) {
		LinearLayout mainLayout = (LinearLayout) View.inflate(getBaseContext(),
				R.layout.weather_clock_img, null);
		// In the China locale the fa checkbox starts unchecked, so "temperaturestyle" is 2 unless
		// the user checks it.
		if (Locale.getDefault().equals(Locale.CHINA)) {
			CheckBox faCheckBox = (CheckBox) mainLayout
					.findViewById(R.id.faCheckBox);
			faCheckBox.setChecked(false);
		}
		// Index 0 places the preview image ahead of the inflated checkboxes.
		mainLayout.addView(imageView, 0);
		return mainLayout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests or result codes, such as a cancelled chooser, leave this activity open.
		if (requestCode == CITY_CHOOSE && resultCode == CityChooseActivity.CITY_CHOOSE_RESULT) {
			Intent cdata = new Intent(this, Launcher.class);
			cdata.putExtra("weathercity", (Parcelable) data
					.getParcelableExtra("city_info"));
			int selectedId = viewAnimator.getDisplayedChild();
			// The displayed page picks which view's checkboxes are read; for example, page 0 reads
			// vCur and sends style 1.
			if (selectedId == WEATHER_STYLE_NOW - 1) {
				CheckBox hourCheckBox = (CheckBox) vCur
						.findViewById(R.id.hourCheckBox);
				CheckBox faCheckBox = (CheckBox) vCur
						.findViewById(R.id.faCheckBox);
				CheckBox localCheckBox = (CheckBox) vCur
						.findViewById(R.id.localCheckBox);
				// Each checkbox is encoded as 1 when checked and 2 when not.
				cdata
						.putExtra("hourstyle", hourCheckBox.isChecked() ? 1 : 2);
				cdata.putExtra("temperaturestyle",
						faCheckBox.isChecked() ? 1 : 2);
				cdata.putExtra("localstyle", localCheckBox.isChecked() ? 1 : 2);
				cdata.putExtra("style", WEATHER_STYLE_NOW);
			} else if (selectedId == WEATHER_STYLE_FOREAST - 1) {
				CheckBox hourCheckBox = (CheckBox) vForeast
						.findViewById(R.id.hourCheckBox);
				CheckBox faCheckBox = (CheckBox) vForeast
						.findViewById(R.id.faCheckBox);
				CheckBox localCheckBox = (CheckBox) vForeast
						.findViewById(R.id.localCheckBox);
				cdata
						.putExtra("hourstyle", hourCheckBox.isChecked() ? 1 : 2);
				cdata.putExtra("temperaturestyle",
						faCheckBox.isChecked() ? 1 : 2);
				cdata.putExtra("localstyle", localCheckBox.isChecked() ? 1 : 2);
				cdata.putExtra("style", WEATHER_STYLE_FOREAST);
			}
			// Tags the result so the receiver can recognise it as this weather widget.
			cdata.putExtra("EXTRA_CUSTOM_WIDGET", "LHHOME_WEATHER");
			setResult(RESULT_OK, cdata);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prev_img:
			prev();
			break;
		case R.id.btn_apply: {
			Intent data = new Intent(this, CityChooseActivity.class);
			// Only the local-style flag is passed to the chooser; the other flags are read after
			// it returns.
			int selectedId = viewAnimator.getDisplayedChild();
			if (selectedId == WEATHER_STYLE_NOW - 1) {
				CheckBox localCheckBox = (CheckBox) vCur
						.findViewById(R.id.localCheckBox);
				data.putExtra("localstyle", localCheckBox.isChecked() ? 1 : 2);
			} else if (selectedId == WEATHER_STYLE_FOREAST - 1) {
				CheckBox localCheckBox = (CheckBox) vForeast
						.findViewById(R.id.localCheckBox);
				data.putExtra("localstyle", localCheckBox.isChecked() ? 1 : 2);
			}
			startActivityForResult(data, CITY_CHOOSE);
			break;
		}
		case R.id.next_img:
			next();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A negative horizontal velocity (a leftward swipe) moves forward; zero or positive moves
		// back. Only the X velocity is checked, so a mostly vertical fling also flips pages.
		if (velocityX < 0) {
			next();
		} else {
			prev();
		}
		return false;
	};

	private void next() {
		// ViewAnimator wraps around, so calling next on page 2 of 2 shows page 1 and the counter
		// reads "1/2".
		viewAnimator.showNext();
		updateTitle();
	}

	private void prev() {
		viewAnimator.showPrevious();
		updateTitle();
	}

	private void updateTitle() {
		int selectedId = viewAnimator.getDisplayedChild();
		if (selectedId == WEATHER_STYLE_NOW - 1) {
			((TextView) findViewById(R.id.choose_label))
					.setText(R.string.today_weather_widget_title);
		} else if (selectedId == WEATHER_STYLE_FOREAST - 1) {
			((TextView) findViewById(R.id.choose_label))
					.setText(R.string.foreaset_weather_widget_title);
		}
		((TextView) findViewById(R.id.choose_count)).setText(new StringBuilder(
				String.valueOf(viewAnimator.getDisplayedChild() + 1)).append(
				"/").append(STYLECOUNT).toString());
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

	@Override
	public void onLongPress(MotionEvent e) {

	}

}
