/*
 * Tests that the clock and weather widgets are chosen for a city, placed on screen 0 and rebuilt.
 * openChooser starts a chooser from the launcher and builds it from the recorded intent.
 * chooseCity then relays results in two hops: from CityChooseActivity to the chooser, and from the
 * chooser to the launcher. widget finds the placed view by item type, and assertInside lays the
 * desktop out before it measures. Each test gets a fresh launcher set to US locale and screen 0.
 * StandInServer is started once, before any test.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mo.android.livehome.stubs.StandInServer;
import com.mo.android.livehome.widget.clock.CityChooseActivity;
import com.mo.android.livehome.widget.clock.ClockChooseActivity;
import com.mo.android.livehome.widget.weather.WeatherForeastWidget;
import com.mo.android.livehome.widget.weather.WeatherWidgetActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Clock and weather widgets chosen for a city, placed on the desktop and rebuilt. */
@RunWith(RobolectricTestRunner.class)
public class ClockAndWeatherWidgetsTest {
	/**
	 * Rebuilt for every test; recreate() on it checks what survives a restart.
	 */
	private ActivityController<Launcher> mController;

	@BeforeClass
	public static void standIns() {
		// Runs once for the class, before any launcher or chooser is built.
		StandInServer.start();
	}

	@Before
	public void emptyScreen() {
		// Fixes the default locale so that city names and the text the tests compare come out the
		// same on any machine.
		Locale.setDefault(Locale.US);
		mController = Robolectric.buildActivity(Launcher.class).setup();
		((Workspace) mController.get().findViewById(R.id.workspace)).setCurrentScreen(0);
	}

	/** Starts the chooser from the launcher, as the widget list does. */
	private <T extends Activity> T openChooser(Class<T> chooser) {
		// Nothing reaches the launcher here; the launcher sees a result only when chooseCity
		// relays one.
		Launcher launcher = mController.get();
		launcher.startActivityForResult(new Intent(launcher, chooser), Launcher.REQUEST_PICK_LHWIDGET);
		// The chooser is built from the intent that the launcher recorded, so it sees exactly the
		// extras the launcher sent.
		return Robolectric.buildActivity(chooser, shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Applies, finds the city by name in the city chooser, and hands the chooser's result to the launcher. */
	private void chooseCity(Activity chooser, String city) {
		// Apply starts CityChooseActivity for a result; the next two lines build that activity
		// from the recorded intent.
		chooser.findViewById(R.id.btn_apply).performClick();
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class, pick).setup().get();
		// The city screen must still be open after setup, or the search below would act on a
		// finished activity.
		assertFalse(cities.isFinishing());
		((TextView) cities.findViewById(R.id.search_input)).setText(city);
		cities.findViewById(R.id.btnOK).performClick();
		// The first hop hands the city screen's result code and intent to the chooser's pending
		// request.
		shadowOf(chooser).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		Launcher launcher = mController.get();
		// The second hop uses a new intent naming the chooser class, which filter-equals
		// openChooser's request, so receiveResult can match it to REQUEST_PICK_LHWIDGET.
		shadowOf(launcher).receiveResult(new Intent(launcher, chooser.getClass()), shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
	}

	/**
	 * Returns the first child on screen 0 whose ItemInfo tag has the given item type, or null if
	 * there is none. Every child's tag must be an ItemInfo, or the cast fails.
	 */
	private static View widget(Launcher launcher, int itemType) {
		CellLayout cells = ((Workspace) launcher.findViewById(R.id.workspace)).getScreen(0);
		for (int i = 0; i < cells.getChildCount(); i++) {
			if (((ItemInfo) cells.getChildAt(i).getTag()).itemType == itemType) {
				return cells.getChildAt(i);
			}
		}
		return null;
	}

	private static String city(View clock) {
		// The city label is taken to be the clock's second child.
		return ((TextView) ((ViewGroup) clock).getChildAt(1)).getText().toString();
	}

	@Test
	public void twoByTwoClockForACityShowsItAfterARestart() {
		ClockChooseActivity chooser = openChooser(ClockChooseActivity.class);
		// A press and release at (5, 5), 150 ms apart, with the main looper advanced in between,
		// so that any delayed tap handling runs before the release.
		long down = SystemClock.uptimeMillis();
		chooser.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		chooser.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 5, 5, 0));
		// The tap must not close the chooser.
		assertFalse(chooser.isFinishing());
		chooser.findViewById(R.id.next_img).performClick();
		chooseCity(chooser, "Tokyo");
		assertEquals("Tokyo", city(widget(mController.get(), 10004)));
		// recreate() rebuilds the launcher from saved state, so the second check proves that the
		// city was stored, not just shown.
		assertEquals("Tokyo", city(widget(mController.recreate().get(), 10004)));
	}

	/** Lays the desktop out as the screen shows it; the part lies inside the widget with a height. */
	private static void assertInside(View widget, View part) {
		// Forces a fresh layout of the whole window and runs it. Without this the bounds could
		// still be zero from before the widget was filled.
		widget.getRootView().requestLayout();
		ShadowLooper.idleMainLooper();
		int left = 0;
		int top = 0;
		// Sums offsets up the parent chain, so part must lie inside widget. Otherwise the walk
		// runs past the root and fails.
		for (View v = part; v != widget; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		assertTrue(part.getHeight() > 0 && left >= 0 && top >= 0 && left + part.getWidth() <= widget.getWidth()
				&& top + part.getHeight() <= widget.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void twoByOneClockShowsItsCityInItsCell() {
		ClockChooseActivity chooser = openChooser(ClockChooseActivity.class);
		// Three clicks move the chooser to the style that places item type 10005 instead of 10004.
		for (int i = 0; i < 3; i++) {
			chooser.findViewById(R.id.next_img).performClick();
		}
		chooseCity(chooser, "Tokyo");
		View clock = widget(mController.get(), 10005);
		assertInside(clock, ((ViewGroup) clock).getChildAt(1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void currentWeatherShowsTemperatureAndConditionInItsRow() throws Exception {
		chooseCity(openChooser(WeatherWidgetActivity.class), "New York,United States");
		View widget = widget(mController.get(), 10006);
		ViewGroup temperature = (ViewGroup) widget.findViewById(R.id.temperaturePanel);
		TextView condition = (TextView) temperature.getChildAt(1);
		// The condition text is filled in asynchronously. The loop waits up to 100 rounds of 50
		// ms, about 5 s of real time, running queued main-looper work each round.
		for (int i = 0; i < 100 && condition.getText().length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getText().length() > 0);
		assertInside(widget, temperature.getChildAt(0));
		assertInside(widget, condition);
	}

	private static int celsius(String fahrenheit) {
		// Integer arithmetic truncates toward zero: "50" gives 18*5/9 = 10, "33" gives 5/9 = 0,
		// and "20" gives -60/9 = -6.
		return (Integer.parseInt(fahrenheit) - 32) * 5 / 9;
	}

	@Test
	public void forecastWidgetShowsTheStandInsFourDaysInCelsius() throws Exception {
		WeatherWidgetActivity chooser = openChooser(WeatherWidgetActivity.class);
		// One click shows the forecast style, whose check boxes are set on the current page of
		// clock_show before choosing the city.
		chooser.findViewById(R.id.next_img).performClick();
		View forecast = ((ViewAnimator) chooser.findViewById(R.id.clock_show)).getCurrentView();
		((CheckBox) forecast.findViewById(R.id.faCheckBox)).setChecked(false);
		((CheckBox) forecast.findViewById(R.id.localCheckBox)).setChecked(true);
		chooseCity(chooser, "New York,United States");

		// Checks the widget as rebuilt after a restart, so the check box choices must have been
		// saved.
		View widget = widget(mController.recreate().get(), 10006);
		TextView last = (TextView) widget.findViewById(R.id.tp4);
		// Waits, as above, until the fourth day's temperature has text, at most about 5 s.
		for (int i = 0; i < 100 && last.getText().length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		InputStream in = new URL("http://www.google.com/ig/api?weather=New%20York&hl=en").openStream();
		// The "\A" delimiter makes the whole stream one token, so next() returns the full
		// document.
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Each match captures a day name, a low and a high, with a possible minus sign on each
		// temperature. The four finds below take the first four days in order.
		Matcher day = Pattern.compile("<day_of_week data=\"(\\w+)\"/><low data=\"(-?\\d+)\"/><high data=\"(-?\\d+)\"/>").matcher(xml);
		int[] weeks = { R.id.week1, R.id.week2, R.id.week3, R.id.week4 };
		int[] temperatures = { R.id.tp1, R.id.tp2, R.id.tp3, R.id.tp4 };
		for (int i = 0; i < 4; i++) {
			assertTrue(day.find());
			assertEquals(day.group(1), ((TextView) widget.findViewById(weeks[i])).getText().toString());
			// For example, a low of 50 and a high of 68 must read "10°/20°".
			assertEquals(celsius(day.group(2)) + "°/" + celsius(day.group(3)) + "°",
					((TextView) widget.findViewById(temperatures[i])).getText().toString());
		}
		assertTrue(((TextView) widget.findViewById(R.id.city_weather)).getText().toString().startsWith("New York/"));
		// Builds a WeatherForeastWidget directly from the launcher and attaches it; the test fails
		// if either step throws.
		mController.get().addContentView(new WeatherForeastWidget(mController.get()), new ViewGroup.LayoutParams(1, 1));
	}
}
