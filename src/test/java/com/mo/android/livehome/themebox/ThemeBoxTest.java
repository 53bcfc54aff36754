/*
 * Robolectric tests of the theme box against StandInServer, started once for the class: paging the
 * online tab, the detail screen's digg, picture and download, the version check a download makes
 * first, and the toast when the list fetch fails. Network work runs on worker threads, so checks
 * go through waitFor, which idles the main looper between tries rather than asserting right after
 * a click.
 */
package com.mo.android.livehome.themebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.theme.LocalThemesActivity;
import com.mo.android.livehome.themebox.util.DataItem;
import com.mo.android.livehome.themebox.util.FileUtils;
import com.mo.android.livehome.themebox.util.U;
import com.mo.android.livehome.stubs.StandInServer;
import com.mo.android.livehome.stubs.ThemeSpace;
import com.mo.android.livehome.util.CookieCrypt;
import com.mo.android.livehome.util.DBUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The theme box's online tab, the detail screen's digg and download, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ThemeBoxTest {
	@BeforeClass
	public static void standIn() {
		// Started once before any test, so every test talks to the same server and its record of
		// requests.
		StandInServer.start();
	}

	/** The theme box, which hands its context to U for the tabs' strings and toasts. */
	@Before
	public void themeBox() {
		Robolectric.buildActivity(ThemeBoxMainActivity.class).setup();
	}

	/** Runs the main looper until the worker threads have done what done checks. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 tries at 50 ms, about ten seconds; the last assertion fails the test if the
		// condition never holds.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void onlineTabPagesThemesAndTheDetailDiggsOnceAndDownloads() throws Exception {
		ThemeBoxOnlineActivity online = Robolectric.buildActivity(ThemeBoxOnlineActivity.class).setup().get();
		TextView page = online.findViewById(R.id.page_txt);
		Gallery gallery = online.findViewById(R.id.gallery);
		waitFor(() -> "1/2".equals(page.getText().toString()));
		// Six themes on the first page and one on the second.
		assertEquals(6, gallery.getAdapter().getCount());
		online.findViewById(R.id.navnext).performClick();
		waitFor(() -> "2/2".equals(page.getText().toString()));
		assertEquals(1, gallery.getAdapter().getCount());

		// The only theme on page 2 opens a detail screen titled Slate.
		gallery.performItemClick(null, 0, 0);
		Intent intent = shadowOf(online).getNextStartedActivity();
		ThemeBoxDetailActivity detail = Robolectric.buildActivity(ThemeBoxDetailActivity.class, intent).setup().get();
		assertEquals("Slate", ((TextView) detail.findViewById(R.id.theme_title)).getText().toString());
		new DBUtil(detail).query("SELECT * FROM IconHide").close(); // the icon manager opened its database first
		// Digg requests already received are counted first, since other tests share the server.
		int diggs = Collections.frequency(StandInServer.received(ThemeSpace.THEMES), "i=7&t=2");
		detail.findViewById(R.id.btn_digg).performClick();
		detail.findViewById(R.id.btn_digg).performClick();
		// Two clicks send a single digg request; the second only shows txt_digg_it_yet.
		assertEquals(diggs + 1, Collections.frequency(StandInServer.received(ThemeSpace.THEMES), "i=7&t=2"));
		assertEquals(detail.getString(R.string.txt_digg_it_yet), ShadowToast.getTextOfLatestToast());
		assertEquals("Diggs: 3", ((TextView) detail.findViewById(R.id.global_diggs)).getText().toString());

		// a picture of the theme opens big
		Gallery pictures = detail.findViewById(R.id.gallery);
		// The listener is set only once the pictures have loaded.
		waitFor(() -> pictures.getOnItemClickListener() != null);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		assertEquals(ShowBigImageActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		String folder = SystemConst.THEME_DOWNLOAD_PATH + "Slate";
		// The folder is cleared so an earlier download does not bring up the exists dialog
		// instead.
		FileUtils.deleteFile(folder);
		detail.findViewById(R.id.btnDownload).performClick();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The download runs on a thread named LHTheme7; each match is given up to ten seconds
			// to end.
			if (thread.getName().equals("LHTheme7")) {
				thread.join(10000);
			}
		}
		// The archive is unpacked into the theme folder and the zip is removed.
		assertTrue(new File(folder + "/drawable/wallpaper").isFile());
		assertFalse(new File(folder + ".zip").exists());
		LocalThemesActivity local = Robolectric.buildActivity(LocalThemesActivity.class).setup().get();
		// Position 0 is the default theme, so the downloaded one is row 1.
		View row = local.getListAdapter().getView(1, null, local.getListView()); // after the default theme
		assertEquals("Slate", ((TextView) row).getText().toString());
	}

	@Test
	public void onlineTabFetchesOffTheMainThreadAndLoadsOnePageAtATime() throws Exception {
		// The default selector is kept to answer every request and to be restored afterwards.
		ProxySelector direct = ProxySelector.getDefault();
		List<Thread> fetchers = new CopyOnWriteArrayList<>();
		ProxySelector.setDefault(new ProxySelector() { // asked on every connection, by the thread that connects
			@Override
			public List<Proxy> select(URI uri) {
				// Records the thread making each connection.
				fetchers.add(Thread.currentThread());
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			ThemeBoxOnlineActivity online = Robolectric.buildActivity(ThemeBoxOnlineActivity.class).setup().get();
			TextView page = online.findViewById(R.id.page_txt);
			waitFor(() -> "1/2".equals(page.getText().toString()));
			assertFalse(fetchers.isEmpty());
			// At least one connection was made, and none on the main thread.
			assertFalse(fetchers.contains(Looper.getMainLooper().getThread()));

			online.findViewById(R.id.navnext).performClick();
			// Previous, pressed while page 2 loads, must not move the tab back: it ends on 2/2
			// with one theme.
			online.findViewById(R.id.navprev).performClick(); // while page 2 loads
			View wait = online.findViewById(R.id.wait_layout);
			// The wait layout is hidden once loading ends.
			waitFor(() -> wait.getVisibility() != View.VISIBLE);
			assertEquals("2/2", page.getText().toString());
			assertEquals(1, ((Gallery) online.findViewById(R.id.gallery)).getAdapter().getCount());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void versionCheckOffersTheNewerVersionOnlyWhenTheServerHasOne() throws Exception {
		// The first theme as the server lists it, fetched directly.
		DataItem blue = new ProtocolManager(RuntimeEnvironment.getApplication()).getDataList(1, 0).get(0);
		String folder = SystemConst.THEME_DOWNLOAD_PATH + blue.title;
		new File(folder).mkdirs();
		// The folder's theme file holds the crypted "1#" + package + "#" + version record of a
		// downloaded theme.
		FileWriter theme = new FileWriter(folder + "/theme");
		theme.write(new CookieCrypt("CRYPT_KEY_PLACEHOLDER").encrypt("1#" + blue.pkgName + "#" + blue.version));
		theme.close();
		// Same version on both sides gives the exists message.
		assertEquals(U.R(R.string.download_theme_exist), dialogOnDownload(blue));
		blue.version++;
		// The server's version one higher than the local record gives the versionold message.
		assertEquals(U.R(R.string.download_theme_versionold), dialogOnDownload(blue));
	}

	/** The message of the dialog that Download shows for the item. */
	private static String dialogOnDownload(DataItem item) {
		// The item reaches the detail screen as the theme_ser_key extra.
		Intent intent = new Intent().putExtra("theme_ser_key", item);
		ThemeBoxDetailActivity detail = Robolectric.buildActivity(ThemeBoxDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.btnDownload).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aFailedListFetchShowsItsToast() throws Exception {
		// An HTTP proxy on the local host at port 9 makes the list fetch fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			ThemeBoxOnlineActivity online = Robolectric.buildActivity(ThemeBoxOnlineActivity.class).setup().get();
			waitFor(() -> U.R("txt_network_problem").equals(ShadowToast.getTextOfLatestToast()));
			// After the failure the wait layout is INVISIBLE.
			assertEquals(View.INVISIBLE, online.findViewById(R.id.wait_layout).getVisibility());
		} finally {
			// Cleared so later tests connect directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
