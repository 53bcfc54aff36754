/*
 * Checks the clocks built by ClockWidget.getClockViewByWidgetType from CityDB cities, the time
 * read from a weather reply, and which icon is fetched for a weather condition. The server is
 * started once for the class, and the weather reply and icons are fetched from it.
 */
package com.mo.android.livehome.widget.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.text.format.Time;

import com.mo.android.livehome.stubs.StandInServer;
import com.mo.android.livehome.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void standIns() {
		StandInServer.start();
	}

	@Test
	public void travelClockDialsDifferByTheCitiesOffsets() {
		CityDB cities = new CityDB(mContext);
		// Type 10002 gives a TravelEasyClock with city 1 as the home dial and city 31 as the
		// current dial.
		TravelEasyClock clock = (TravelEasyClock) ClockWidget.getClockViewByWidgetType(10002, mContext,
				cities.getCityInfoById(mContext, 1), cities.getCityInfoById(mContext, 31));
		Time newYork = clock.homeClock.getClock().mCalendar;
		Time kathmandu = clock.currentClock.getClock().mCalendar;
		// Each dial's time, read as millis, is offset from now by its city's GMT: -5 hours for New
		// York; Kathmandu at +5.75 is 10 h 45 min ahead of it.
		assertEquals(-5 * 3600000L, newYork.toMillis(false) - System.currentTimeMillis(), 1000);
		assertEquals((10 * 60 + 45) * 60000L, kathmandu.toMillis(false) - newYork.toMillis(false), 1000);
		BigDialClock big = (BigDialClock) ClockWidget.getClockViewByWidgetType(10001, mContext,
				cities.getCityInfoById(mContext, 31));
		assertEquals(kathmandu.toMillis(false), big.labelClock.mCalendar.toMillis(false), 1000);
	}

	/** The reply's current_date_time is a UTC time; read on a device in Tokyo it is still now. */
	@Test
	public void weatherReplyTimeKeepsItsZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The zone is changed only around the decode and restored before the asserts, so later
		// tests keep the default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		WeatherBean weather = new WeatherBean();
		WeatherNetMsg.getInstance().decodeCurrentWeatherInfo(weather, "http://www.google.com/ig/api?weather=Tokyo&hl=en");
		TimeZone.setDefault(zone);
		// currentDateTime is private, so it is read by reflection.
		Field time = WeatherBean.class.getDeclaredField("currentDateTime");
		time.setAccessible(true);
		assertEquals(System.currentTimeMillis(), ((Date) time.get(weather)).getTime(), 5000);
	}

	/** Asks for the condition's icon with an empty cache: the one icon fetched and cached is the choice. */
	private static void assertIcon(String condition, boolean isDay, String icon) throws Exception {
		// The cache folder comes from a private static field. Emptying the folder first means the
		// single file left afterwards is the icon this one call fetched.
		Field path = WeatherNetMsg.class.getDeclaredField("WEATHER_PHOTO_PATH");
		path.setAccessible(true);
		File cache = new File((String) path.get(null));
		File[] old = cache.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		assertNotNull(WeatherNetMsg.getWeatherIcon(condition, isDay));
		// Cached icons are named by Utils.MD5 of the icon name, so the listing shows which icon
		// was chosen.
		assertArrayEquals(condition, new String[] { Utils.MD5(icon) }, cache.list());
	}

	@Test
	public void weatherConditionPicksTheIconByDayAndNight() throws Exception {
		assertIcon("Partly Cloudy", true, "weather_mostlysunny");
		// Matching ignores case, and at night the _n icon is taken where there is one; rain has no
		// night icon, and an unknown condition falls back to sunny.
		assertIcon("partly cloudy", false, "weather_mostlysunny_n");
		assertIcon("Chance of Storm", false, "weather_chancestorm_n");
		assertIcon("Rain", false, "weather_rain");
		assertIcon("Volcanic ash", false, "weather_sunny");
	}
}
