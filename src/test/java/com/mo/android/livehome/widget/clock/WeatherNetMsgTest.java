package com.mo.android.livehome.widget.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import com.mo.android.livehome.stubs.StandInServer;
import com.mo.android.livehome.util.Utils;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherNetMsgTest {
	@BeforeClass
	public static void standIns() {
		StandInServer.start();
	}

	/** Asks for the icon of the condition with an empty cache; the one icon fetched and cached is the choice. */
	private static void assertIcon(String condition, boolean isDay, String icon) throws Exception {
		Field path = WeatherNetMsg.class.getDeclaredField("WEATHER_PHOTO_PATH");
		path.setAccessible(true);
		File cache = new File((String) path.get(null));
		File[] old = cache.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		assertNotNull(WeatherNetMsg.getWeatherIcon(condition, isDay));
		assertArrayEquals(condition, new String[] { Utils.MD5(icon) }, cache.list());
	}

	@Test
	public void conditionPicksTheIconByDayAndNight() throws Exception {
		assertIcon("Partly Cloudy", true, "weather_mostlysunny");
		assertIcon("partly cloudy", false, "weather_mostlysunny_n");
		assertIcon("Chance of Storm", false, "weather_chancestorm_n");
		assertIcon("Rain", false, "weather_rain");
		assertIcon("Volcanic ash", false, "weather_sunny");
	}
}
