/*
 * Checks MyArrayAdapter's filter by group names. A group of letters keeps entries whose first
 * letter is in it regardless of case ("ABC" keeps Apple, banana and Cut), "0123456789" keeps
 * entries starting with a digit, "OTHER" keeps the rest, and null brings back all seven.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The groups of QuickSearchBar's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MyArrayAdapterTest {
	private final MyArrayAdapter<String> mAdapter = new MyArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0,
			new ArrayList<String>(Arrays.asList("Apple", "banana", "Deli", "7zip", "#tag", "Zed", "Cut")));

	@Test
	public void filterKeepsTheGroupAndNullShowsAll() throws Exception {
		assertEquals(Arrays.asList("Apple", "banana", "Cut"), filter("ABC"));
		assertEquals(Arrays.asList("Zed"), filter("XYZ"));
		assertEquals(Arrays.asList("7zip"), filter("0123456789"));
		assertEquals(Arrays.asList("#tag"), filter("OTHER"));
		assertEquals(7, filter(null).size());
	}

	/**
	 * Android's Filter works on a worker thread and posts its result to the main looper. The loop
	 * therefore sleeps and idles that looper until the listener counts down, for at most 200
	 * rounds of 10 ms. The adapter's items are then read back in order.
	 */
	private List<String> filter(String group) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		mAdapter.getFilter().filter(group, count -> done.countDown());
		for (int i = 0; i < 200 && done.getCount() > 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			shown.add(mAdapter.getItem(i));
		}
		return shown;
	}
}
