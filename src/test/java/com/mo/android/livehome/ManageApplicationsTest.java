/*
 * Checks ManageApplications, which lists installed packages by label and opens the system details
 * page for a tapped one. It also checks LiveHomeKeyActivity, whose two buttons open store pages
 * for the two key packages.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageApplicationsTest {

	private static void install(String packageName, String label) {
		// Only the package name and label are set, and the shadow package manager installs the
		// package from this info.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void appManagerListsTheInstalledAppsAndATapAsksForTheirDetails() {
		install("com.example.zebra", "Zebra");
		install("com.example.abacus", "Abacus");
		ManageApplications apps = Robolectric.setupActivity(ManageApplications.class);
		ListView list = apps.getListView();
		// Laying out the list by hand creates its child rows, which getChildAt needs.
		list.layout(0, 0, 480, 800);
		View first = list.getChildAt(0);
		// Abacus comes first even though it was installed after Zebra, so the list is ordered by
		// label.
		assertEquals("Abacus", ((TextView) first.findViewById(R.id.app_name)).getText().toString());

		list.performItemClick(first, 0, 0);
		Intent details = shadowOf(apps).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The tapped row's package name becomes the package: data of the details intent.
		assertEquals("package:com.example.abacus", details.getDataString());
	}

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
