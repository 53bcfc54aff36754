package com.mo.android.livehome.widget.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.stubs.StandInServer;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: the clock chooser, the city choosers and the clocks they make. */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void standIns() {
		StandInServer.start();
	}

	/**
	 * Pages to the clock style, applies, types the names into the city chooser that it starts and
	 * presses OK; returns what the clock chooser hands the launcher.
	 */
	private static Intent chooseClock(int style, Class<? extends Activity> cityChooser, int[] fields, String... names) {
		Locale.setDefault(Locale.US);
		ClockChooseActivity chooser = Robolectric.buildActivity(ClockChooseActivity.class).setup().get();
		for (int i = 0; i < style; i++) {
			chooser.findViewById(R.id.next_img).performClick();
		}
		chooser.findViewById(R.id.btn_apply).performClick();
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals(cityChooser.getName(), pick.getComponent().getClassName());
		Activity cities = Robolectric.buildActivity(cityChooser, pick).setup().get();
		for (int i = 0; i < names.length; i++) {
			((TextView) cities.findViewById(fields[i])).setText(names[i]);
		}
		cities.findViewById(R.id.btnOK).performClick();
		shadowOf(chooser).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		return shadowOf(chooser).getResultIntent();
	}

	@Test
	public void twoByTwoClockShowsTheCityFoundByName() {
		Intent result = chooseClock(1, CityChooseActivity.class, new int[] { R.id.search_input }, "Tokyo");
		assertEquals("clock_2x2", result.getStringExtra("custom_widget"));
		CityInfo city = result.getParcelableExtra("city_info");
		SmallDialClock clock = (SmallDialClock) ClockWidget.getClockViewByWidgetType(10004, mContext, city);
		assertEquals("Tokyo", ((TextView) clock.getChildAt(1)).getText().toString());
	}

	@Test
	public void travelClockDialsDifferByTheCitiesOffsets() {
		Intent result = chooseClock(4, TravelColockCityChoose.class, new int[] { R.id.homeCity, R.id.travelCity },
				"New York,United States", "Kathmandu");
		assertEquals("clock_2x4", result.getStringExtra("custom_widget"));
		TravelEasyClock clock = (TravelEasyClock) ClockWidget.getClockViewByWidgetType(10002, mContext,
				(CityInfo) result.getParcelableExtra("homeCity"), (CityInfo) result.getParcelableExtra("travelCity"));
		Time home = clock.homeClock.getClock().mCalendar;
		Time travel = clock.currentClock.getClock().mCalendar;
		assertEquals(-5 * 3600000L, home.toMillis(false) - System.currentTimeMillis(), 1000);
		assertEquals((10 * 60 + 45) * 60000L, travel.toMillis(false) - home.toMillis(false), 1000);
	}
}
