/*
 * Exercises MyLauncherSettings both as opened from the Launcher menu and on its own. Changed
 * preferences must reach the running Launcher once the settings' result is delivered. The desktop
 * screen count is stored and leaves RESULT_FINISH_ACTIVITY as the result. A font provider package
 * found through the package manager must list its font and store the choice. Preferences are
 * clicked through their position in the screen's list, so each preference's own click handling
 * runs.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mo.android.livehome.font.FontSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyLauncherSettingsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Finds the row of the preference with this key in the root adapter by identity and clicks
	 * that position in the list view; a key with no row clicks nothing.
	 */
	private static void click(PreferenceActivity settings, String key) {
		ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == settings.findPreference(key)) {
				settings.getListView().performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void changedPrefsReachTheLauncherAndScreenCountAsksForARestart() {
		new DrawerTest().installApps();
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		// clickMenuItem reports whether the menu item was handled, so this also proves the
		// settings entry exists.
		assertTrue(shadowOf(launcher).clickMenuItem(Launcher.MENU_SETTINGS));
		Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
		// The settings are built from the exact intent the Launcher started, so the receiveResult
		// below matches that request.
		MyLauncherSettings settings = Robolectric.buildActivity(MyLauncherSettings.class, started).setup().get();

		click(settings, "uiDesktopIndicatorAtBottom");
		click(settings, "moudleSetting");
		((ListPreference) settings.findPreference("drawerLabelFontSize")).setValue("18");
		// The settings activity is still alive; its current result code is handed back by hand,
		// and the checks below expect the Launcher to apply the changed values once it arrives.
		shadowOf(launcher).receiveResult(started, shadowOf(settings).getResultCode(), null);
		FrameLayout.LayoutParams indicator = (FrameLayout.LayoutParams) launcher.findViewById(R.id.index_view)
				.getLayoutParams();
		assertEquals(Gravity.BOTTOM, indicator.gravity);
		TextView cell = (TextView) DrawerTest.openDrawer(launcher).getChildAt(0);
		// The value 18 is in scaled pixels, so the expected text size in pixels is 18 times
		// scaledDensity.
		assertEquals(18 * launcher.getResources().getDisplayMetrics().scaledDensity, cell.getTextSize(), 0.01f);
		assertEquals(View.GONE, launcher.findViewById(R.id.imageview_setting).getVisibility());

		click(settings, "desktopScreens");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setProgress(2);
		// The dialog's view holds the SeekBar as its second child; progress 2 is expected to be
		// stored as 3 screens, one more than the bar's position.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the positive button before the stored count and the
		// result code are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, mContext.getSharedPreferences(Launcher.PREFERENCES, 0).getInt("desktopScreens", 0));
		assertEquals(SystemConst.RESULT_FINISH_ACTIVITY, shadowOf(settings).getResultCode());
	}

	@Test
	public void fontOfAProviderPackageIsStoredForTheDrawerLabels() throws Exception {
		File apk = File.createTempFile("fonts", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/fonts/Round.ttf"));
			zip.write(new byte[] {0, 1, 0, 0});
		}
		ComponentName provider = new ComponentName("com.example.fonts", "com.example.fonts.Fonts");
		ActivityInfo info = shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(provider);
		// Both source dirs point at the temporary zip, so reading the provider's assets reads the
		// font entry written above.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(provider,
				new IntentFilter("mobi.bbase.ahome.FONT_PROVIDER"));

		MyLauncherSettings settings = Robolectric.setupActivity(MyLauncherSettings.class);
		click(settings, "pref.screen.drawer.icon.label.font");
		FontSelectActivity fonts = Robolectric.buildActivity(FontSelectActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView list = (ListView) fonts.findViewById(R.id.fontList);
		// Waits up to 500 rounds of 10 ms for the loader thread to post to the main looper; the
		// looper is not idled here, so the posted work stays queued.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		// The loader hands its fonts over to the main thread; the shown list does not change before.
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// After the posted work runs the adapter holds two rows, and row 1 is the one the click
		// below chooses.
		assertEquals(2, list.getAdapter().getCount());
		int background = ((ColorDrawable) fonts.getWindow().getDecorView().getBackground().getCurrent()).getColor();
		// The row's text color must differ from the window background color so the font name can
		// be seen.
		assertNotEquals(background, ((TextView) list.getAdapter().getView(1, null, list)).getCurrentTextColor());
		list.performItemClick(null, 1, 1);
		assertEquals("com.example.fonts", LiveHomeSettingsHelper.getDrawerIconLabelFontPackage(mContext));
		assertEquals("fonts/Round.ttf", LiveHomeSettingsHelper.getDrawerIconLabelFontPath(mContext));
		// Choosing the row stores the provider package and the asset path, and finishes the
		// picker.
		assertTrue(fonts.isFinishing());
	}
}
