/*
 * Places the system switch widget on the Launcher's screen 0 and drives its buttons against
 * Robolectric's shadow Wi-Fi and audio services, checking both the system state and the drawable
 * each icon was created from. placeSwitches() takes the request path: the Launcher starts the
 * chooser for a result, the chooser finishes at once, and its result is fed back under that same
 * request. Icons are checked after a state broadcast or a stored preference change, and again
 * after a recreate. A long press must open the settings without toggling.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mo.android.livehome.widget.sysseting.SystemSwitchUtil;
import com.mo.android.livehome.widget.sysseting.SystemSwitchView;
import com.mo.android.livehome.widget.sysseting.SystemSwitchWidgetActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SystemSwitchWidgetTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final WifiManager mWifi = mContext.getSystemService(WifiManager.class);
	private final AudioManager mAudio = mContext.getSystemService(AudioManager.class);

	/**
	 * The chooser finishes during setup alone, so its result is ready as soon as setup returns;
	 * the controller is returned so a test can recreate the Launcher.
	 */
	private static ActivityController<Launcher> placeSwitches() {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		((Workspace) launcher.findViewById(R.id.workspace)).setCurrentScreen(0);
		Intent request = new Intent(launcher, SystemSwitchWidgetActivity.class);
		// Starting for a result records the request with the shadow, so receiveResult finds it and
		// delivers it to onActivityResult under REQUEST_PICK_LHWIDGET.
		launcher.startActivityForResult(request, Launcher.REQUEST_PICK_LHWIDGET);
		Activity chooser = Robolectric.setupActivity(SystemSwitchWidgetActivity.class);
		assertTrue(chooser.isFinishing());
		shadowOf(launcher).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return controller;
	}

	private static int icon(Activity launcher, int id) {
		// Reads the resource id the image's drawable was loaded from, so icons are compared by
		// drawable resource and not by pixels.
		return shadowOf(((ImageView) launcher.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void wifiRingModeAndVolumeOfThePlacedWidget() {
		mWifi.setWifiEnabled(true);
		mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ActivityController<Launcher> controller = placeSwitches();
		Launcher launcher = controller.get();
		assertTrue(launcher.findViewById(R.id.sw_item_wifi).getParent().getParent() instanceof SystemSwitchView);
		assertEquals(R.drawable.ic_switch_wifi_on, icon(launcher, R.id.sw_item_wifi_icon));

		launcher.findViewById(R.id.sw_item_wifi).performClick();
		assertFalse(mWifi.isWifiEnabled());
		// The system announces the new state.
		mContext.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.ic_switch_wifi_off, icon(launcher, R.id.sw_item_wifi_icon));

		// Starting from normal, each click steps the ring mode to vibrate, then silent, then back
		// to normal; icons holds the drawable expected after each step, with normal showing the
		// vibrate-off icon.
		int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
		int[] icons = {R.drawable.ic_switch_vibrate_on, R.drawable.ic_switch_cilent_on, R.drawable.ic_switch_vibrate_off};
		for (int i = 0; i < modes.length; i++) {
			launcher.findViewById(R.id.sw_item_ring_mode).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(modes[i], mAudio.getRingerMode());
			assertEquals(icons[i], icon(launcher, R.id.sw_item_ring_mode_icon));
		}

		launcher.findViewById(R.id.sw_item_ringvolume).performClick();
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.slider3)).setProgress(4);
		// Setting the slider's progress to 4 is expected to set the music stream volume to the
		// same value.
		assertEquals(4, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A stored switch flag changed under a key string built at run time refreshes its icon too.
		assertEquals(R.drawable.ic_switch_autolock_on, icon(launcher, R.id.sw_item_autolockscreen_icon));
		// The key is built at run time, so it is a String object distinct from any literal, and
		// the refresh must still match it; commit() notifies registered listeners before
		// returning, so the icon is checked right after.
		SystemSwitchUtil.getSharedPreferences(mContext).edit()
				.putBoolean(new StringBuilder("autoLock").append("Screen").toString(), false).commit();
		assertEquals(R.drawable.ic_switch_autolock_off, icon(launcher, R.id.sw_item_autolockscreen_icon));

		// The recreated Launcher rebuilds the widget, whose Wi-Fi icon must show the current
		// state, which is off since the earlier click.
		launcher = controller.recreate().get();
		assertEquals(R.drawable.ic_switch_wifi_off, icon(launcher, R.id.sw_item_wifi_icon));
	}

	@Test
	public void aLongPressOpensTheSettingsWithoutToggling() {
		mWifi.setWifiEnabled(true);
		Launcher launcher = placeSwitches().get();
		View wifi = launcher.findViewById(R.id.sw_item_wifi);
		// Both events share the down time; the looper is advanced past the long-press timeout plus
		// 100 ms before ACTION_UP, so the long press fires before the release.
		long down = SystemClock.uptimeMillis();
		wifi.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		wifi.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
		// Wi-Fi stays on: the long press must not also count as a click.
		assertTrue(mWifi.isWifiEnabled());
	}
}
