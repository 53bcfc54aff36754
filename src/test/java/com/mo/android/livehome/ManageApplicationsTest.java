package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageApplicationsTest {

	@Test
	public void keyScreenOpensTheStorePageOfEachKey() {
		LiveHomeKeyActivity keys = Robolectric.buildActivity(LiveHomeKeyActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		keys.findViewById(R.id.btnThemeKey).performClick();
		assertEquals("market://details?id=" + SystemConst.LIVEHOME_KEY_ONE,
				shadowOf(keys).getNextStartedActivity().getDataString());
		keys.findViewById(R.id.btnAdsKey).performClick();
		assertEquals("market://details?id=" + SystemConst.LIVEHOME_KEY_TWO,
				shadowOf(keys).getNextStartedActivity().getDataString());
	}
}
