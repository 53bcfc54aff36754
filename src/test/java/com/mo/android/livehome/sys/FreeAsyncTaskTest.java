/*
 * Robolectric tests of the two ways the launcher ends other apps' processes, each read back
 * through the shadow activity manager's last background package. The first delivers the settings
 * screen's RESULT_UPDATE_PARAMS to the Launcher with default home switched on, once with no other
 * home activity installed and once with one. The second checks that starting the Launcher starts
 * LHSystemService, and that the service, once created, answers the free-memory broadcast by ending
 * only the empty process.
 */
package com.mo.android.livehome.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.MyLauncherSettings;
import com.mo.android.livehome.SystemConst;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FreeAsyncTaskTest {

	@Test
	public void asDefaultHomeTheLauncherEndsTheOtherHomeAppButNotItself() {
		Context context = RuntimeEnvironment.getApplication();
		// AsyncTask work runs on the calling thread, so any kill happens inside receiveResult and
		// the assertions after it need no waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowActivityManager am = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		Intent settings = new Intent(launcher, MyLauncherSettings.class);
		launcher.startActivityForResult(settings, 1);
		// The flag is written before the result arrives, so RESULT_UPDATE_PARAMS meets default
		// home already switched on.
		context.getSharedPreferences("launcher.preferences.almostnexus", 0).edit()
				.putBoolean("livehome_defaulthome", true).commit();

		shadowOf(launcher).receiveResult(settings, SystemConst.RESULT_UPDATE_PARAMS, null);
		// With no other home activity known, nothing is ended, and the launcher does not end its
		// own package.
		assertNull(am.getBackgroundPackage());

		ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(other);
		// MAIN with HOME and DEFAULT makes the registered activity a second home app the launcher
		// can resolve.
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(other, home);
		// The same result as before now ends the other home's package.
		shadowOf(launcher).receiveResult(settings, SystemConst.RESULT_UPDATE_PARAMS, null);
		assertEquals("com.example.home", am.getBackgroundPackage());
	}

	@Test
	public void theLauncherStartsTheServiceWhoseFreeMemoryBroadcastEndsIdleProcesses() {
		Context context = RuntimeEnvironment.getApplication();
		// Pids 1 and 2 only tell the processes apart; importance is what picks the one to end.
		RunningAppProcessInfo idle = new RunningAppProcessInfo("com.example.idle", 1, new String[0]);
		idle.importance = RunningAppProcessInfo.IMPORTANCE_EMPTY;
		RunningAppProcessInfo busy = new RunningAppProcessInfo("com.example.busy", 2, new String[0]);
		busy.importance = RunningAppProcessInfo.IMPORTANCE_SERVICE;
		ShadowActivityManager am = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		// The busy process comes first, so ending the idle one cannot be a mere pick of the first
		// entry.
		am.setProcesses(Arrays.asList(busy, idle));
		// Only the first service the Launcher started is checked, and it must be the
		// LHSystemService component.
		Intent started = shadowOf(Robolectric.setupActivity(Launcher.class)).getNextStartedService();
		assertEquals(new ComponentName(context, LHSystemService.class), started.getComponent());

		// Creating the service from the intent the Launcher started registers its receiver before
		// the broadcast goes out.
		Robolectric.buildService(LHSystemService.class, started).create();
		context.sendBroadcast(new Intent(LHSystemService.ACTION_FREE_MEMORY).putExtra("type", LHSystemService.TYPE_FREE));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the IMPORTANCE_EMPTY process is ended; the IMPORTANCE_SERVICE one is left running.
		assertEquals("com.example.idle", am.getBackgroundPackage());
	}
}
