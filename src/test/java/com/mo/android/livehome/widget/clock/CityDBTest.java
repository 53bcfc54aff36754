/*
 * Reads the city database shipped in assets through CityDB. A lookup by id gives names in the
 * default locale's language, the chooser cursor is ordered by English name, and a GMT offset can
 * be looked up by either the English or the Chinese name.
 */
package com.mo.android.livehome.widget.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The shipped assets/cityDB, copied and opened as the city choosers and getCityInfoById do. */
@RunWith(RobolectricTestRunner.class)
public class CityDBTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void lookupByIdReadsTheCopiedAssetInTheDeviceLanguage() {
		// The locale is set before each lookup, and set back to US straight after the Chinese one
		// so later code sees English.
		Locale.setDefault(Locale.US);
		CityInfo mumbai = new CityDB(mContext).getCityInfoById(mContext, 28);
		assertEquals("Mumbai,India", mumbai.toString());
		assertEquals("5.5", mumbai.getGmt());
		assertEquals(28, mumbai.getNum());
		// An id with no row gives null rather than an exception.
		assertNull(new CityDB(mContext).getCityInfoById(mContext, 999));

		Locale.setDefault(Locale.CHINA);
		CityInfo kathmandu = new CityDB(mContext).getCityInfoById(mContext, 31);
		Locale.setDefault(Locale.US);
		assertEquals("加德满都,尼泊尔", kathmandu.toString());
		assertEquals("Kathmandu", kathmandu.getCity_name_standard());
		assertEquals("5.75", kathmandu.getGmt());
	}

	@Test
	public void chooserListIsSortedByEnglishNameAndFindsACityByName() {
		assertTrue(CityDB.checkCityDB(mContext));
		CityDB citydb = new CityDB(mContext);
		// The chooser opens the database itself before querying, and closes it after.
		assertTrue(citydb.openOrCreateCityDatabase(mContext));
		Cursor c = citydb.selectAllRowsSortByEN();
		List<String> names = new ArrayList<String>();
		String newYork = null;
		while (c.moveToNext()) {
			names.add(c.getString(3));
			if ("New York".equals(c.getString(3))) {
				// Column 0 is the id, 1 the country, 3 the English name and 5 the GMT offset, as
				// the New York line shows.
				newYork = c.getInt(0) + " " + c.getString(1) + " " + c.getString(5);
			}
		}
		c.close();
		assertEquals(-5f, citydb.selectGMT("New York"), 0);
		// selectGMT finds a city by its Chinese name as well as its English one.
		assertEquals(5.75f, citydb.selectGMT("加德满都"), 0);
		c = citydb.selectCity("Kathmandu", "Kathmandu");
		assertEquals(1, c.getCount());
		c.close();
		citydb.close();
		assertTrue(names.size() > 30);
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted);
		assertEquals(sorted, names);
		assertEquals("1 United States -5", newYork);
	}
}
