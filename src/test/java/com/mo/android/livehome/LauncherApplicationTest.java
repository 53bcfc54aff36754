/*
 * Checks what LauncherApplication does at start: it keeps one UUID in settings and sends a
 * statistics ping to StandInServer depending on the stored flag. A second onCreate call stands for
 * the next start.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mo.android.livehome.stubs.StandInServer;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app start keeps one UUID and sends the statistics ping as the stored flag says. */
@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {
	@BeforeClass
	public static void standIn() {
		// Started once, before any test, so the pings sent at application start have somewhere to
		// arrive.
		StandInServer.start();
	}

	@Test
	public void startKeepsTheUuidAndPingsAsTheFlagSays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof LauncherApplication);
		String uuid = LiveHomeSettingsHelper.getUUID(app);
		assertTrue(uuid.matches("[0-9a-f]{32}"));
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// The exact string the app is expected to send. Any change in the UUID or in versionCode
		// makes the counts below 0.
		String ping = uuid + "#o##o##o##o##o##o#livehome#o##o#" + versionCode + "#o#1";
		// first start: no flag stored, so it pings once and stores the inverse of the default true
		assertEquals(1, pings(ping, 1));
		assertFalse(LiveHomeSettingsHelper.getStatFlag(app));

		// next start: the same UUID, and the stored false sends nothing (a ping would store true)
		app.onCreate();
		assertEquals(uuid, LiveHomeSettingsHelper.getUUID(app));
		assertFalse(LiveHomeSettingsHelper.getStatFlag(app));
		assertEquals(1, pings(ping, 1));
	}

	/** How often the stand-in received the ping, waiting a few seconds for n. */
	private static int pings(String ping, int n) throws InterruptedException {
		List<String> received = StandInServer.received(StandInServer.STAT);
		// Polls at most 200 times at 50 ms, about ten seconds, and stops as soon as n copies have
		// arrived. The final count is returned even when it falls short, so the assert reports it.
		for (int i = 0; i < 200 && Collections.frequency(received, ping) < n; i++) {
			Thread.sleep(50);
		}
		return Collections.frequency(received, ping);
	}
}
