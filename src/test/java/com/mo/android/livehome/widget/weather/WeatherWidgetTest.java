package com.mo.android.livehome.widget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mo.android.livehome.R;
import com.mo.android.livehome.stubs.StandInServer;
import com.mo.android.livehome.widget.clock.CityChooseActivity;
import com.mo.android.livehome.widget.clock.CityInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J19: the weather chooser and the forecast widget over the weather stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
	private static final int[] WEEKS = { R.id.week1, R.id.week2, R.id.week3, R.id.week4 };
	private static final int[] TEMPERATURES = { R.id.tp1, R.id.tp2, R.id.tp3, R.id.tp4 };

	@BeforeClass
	public static void standIns() {
		StandInServer.start();
	}

	private static int celsius(String fahrenheit) {
		return (Integer.parseInt(fahrenheit) - 32) * 5 / 9;
	}

	@Test
	public void forecastWidgetShowsTheStandInsFourDaysInCelsius() throws Exception {
		Locale.setDefault(Locale.US);
		WeatherWidgetActivity chooser = Robolectric.buildActivity(WeatherWidgetActivity.class).setup().get();
		chooser.findViewById(R.id.next_img).performClick();
		View forecast = ((ViewAnimator) chooser.findViewById(R.id.clock_show)).getCurrentView();
		((CheckBox) forecast.findViewById(R.id.faCheckBox)).setChecked(false);
		((CheckBox) forecast.findViewById(R.id.localCheckBox)).setChecked(true);
		chooser.findViewById(R.id.btn_apply).performClick();
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class, pick).setup().get();
		assertFalse(cities.isFinishing());
		((TextView) cities.findViewById(R.id.search_input)).setText("New York,United States");
		cities.findViewById(R.id.btnOK).performClick();
		shadowOf(chooser).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(1, result.getIntExtra("localstyle", 0));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View widget = WeatherWidgetFactory.getWeatherViewByIntent(result, host, null,
				(CityInfo) result.getParcelableExtra("weathercity"));
		host.setContentView(widget);
		TextView last = (TextView) widget.findViewById(R.id.tp4);
		for (int i = 0; i < 100 && last.getText().length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		InputStream in = new URL("http://www.google.com/ig/api?weather=New%20York&hl=en").openStream();
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Matcher day = Pattern.compile("<day_of_week data=\"(\\w+)\"/><low data=\"(-?\\d+)\"/><high data=\"(-?\\d+)\"/>").matcher(xml);
		for (int i = 0; i < 4; i++) {
			assertTrue(day.find());
			assertEquals(day.group(1), ((TextView) widget.findViewById(WEEKS[i])).getText().toString());
			assertEquals(celsius(day.group(2)) + "°/" + celsius(day.group(3)) + "°",
					((TextView) widget.findViewById(TEMPERATURES[i])).getText().toString());
		}
		assertTrue(((TextView) widget.findViewById(R.id.city_weather)).getText().toString().startsWith("New York/"));
	}
}
