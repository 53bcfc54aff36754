/*
 * Tests the icon management screens against a running Launcher: applying and resetting an icon
 * pack, hiding and showing an app in the drawer, and editing an app's title and icon through the
 * chained screens. seed() registers a launchable camera and an icon pack package whose zip holds
 * six red icons, then builds the Launcher, so each test starts with both installed. Changes reach
 * the Launcher either at once or by flagging it to finish on its next resume. restartLauncher()
 * plays out that restart before the drawer is read from Launcher.getModel().
 */
package com.mo.android.livehome.appedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mo.android.livehome.ApplicationInfo;
import com.mo.android.livehome.ApplicationsAdapter;
import com.mo.android.livehome.CellLayout;
import com.mo.android.livehome.FastBitmapDrawable;
import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.Workspace;
import com.mo.android.livehome.util.SUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconManagerTest {
	private static final String PACK = "com.example.redicons";
	private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.Camera");
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Replaced by restartLauncher() and by some tests, so the helpers read it anew on every call.
	 */
	private ActivityController<Launcher> mLauncher;

	/** A launchable camera (also on the default desktop) and an icon pack of red icons in its assets. */
	@Before
	public void seed() throws Exception {
		PackageManager pm = mContext.getPackageManager();
		// nonLocalizedLabel gives the camera the title "Cam" that clickCamera() looks for.
		shadowOf(pm).addActivityIfNotPresent(CAMERA).nonLocalizedLabel = "Cam";
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// An ACTION_MAIN filter with CATEGORY_LAUNCHER makes the camera a launchable app that the
		// drawer lists.
		shadowOf(pm).addIntentFilterForActivity(CAMERA, filter);

		File apk = new File(mContext.getCacheDir(), "pack.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Six entries, assets/icons/0.png to 5.png, each a 32x32 all-red bitmap, so any icon taken
		// from the pack has a red centre pixel.
		for (int i = 0; i < 6; i++) {
			zip.putNextEntry(new ZipEntry("assets/icons/" + i + ".png"));
			red.compress(Bitmap.CompressFormat.PNG, 100, zip);
		}
		zip.close();
		PackageInfo pack = new PackageInfo();
		pack.packageName = PACK;
		pack.applicationInfo = new android.content.pm.ApplicationInfo();
		pack.applicationInfo.packageName = PACK;
		pack.applicationInfo.sourceDir = apk.getPath();
		pack.applicationInfo.publicSourceDir = apk.getPath();
		// The package's source dirs point at the zip, so reading its assets reads these entries.
		shadowOf(pm).installPackage(pack);
		shadowOf(pm).setApplicationIcon(PACK, new ColorDrawable(Color.RED));
		ComponentName icons = new ComponentName(PACK, PACK + ".Icons");
		shadowOf(pm).addActivityIfNotPresent(icons).nonLocalizedLabel = "Red icons";
		// With this filter the package is expected to be the single pack that IconApplyActivity
		// offers.
		shadowOf(pm).addIntentFilterForActivity(icons, new IntentFilter(SystemConst.INTENT_LIVEHOME_ICON));

		mLauncher = Robolectric.buildActivity(Launcher.class).setup();
	}

	private static ApplicationInfo drawerCamera() {
		// Finds the camera in the shared model's drawer adapter by component; returns null when
		// the camera is absent, such as while it is hidden.
		ApplicationsAdapter apps = Launcher.getModel().getApplicationsAdapter();
		for (int i = 0; i < apps.getCount(); i++) {
			if (CAMERA.equals(apps.getItem(i).intent.getComponent())) {
				return apps.getItem(i);
			}
		}
		return null;
	}

	private TextView desktopCamera() {
		// Searches child 2 of the workspace, the screen where the default desktop holds the camera
		// in these tests; returns null if it isn't there.
		CellLayout screen = (CellLayout) ((Workspace) mLauncher.get().findViewById(R.id.workspace)).getChildAt(2);
		for (int i = 0; i < screen.getChildCount(); i++) {
			Object tag = screen.getChildAt(i).getTag();
			if (tag instanceof ApplicationInfo && CAMERA.equals(((ApplicationInfo) tag).intent.getComponent())) {
				return (TextView) screen.getChildAt(i);
			}
		}
		return null;
	}

	private static int color(ApplicationInfo info) {
		// The centre pixel stands for the icon: a pack icon reads Color.RED there.
		Bitmap icon = ((FastBitmapDrawable) info.icon).getBitmap();
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	/** The flagged launcher finishes on its next resume; a new one loads afresh. */
	private void restartLauncher() {
		// Pausing and then resuming lets the flagged Launcher act on its flag; it must be
		// finishing before it is destroyed and replaced by a freshly built one.
		mLauncher.pause().resume();
		assertTrue(mLauncher.get().isFinishing());
		mLauncher.destroy();
		mLauncher = Robolectric.buildActivity(Launcher.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		// Clicks the positive button of the latest dialog, then idles so the work the click posts
		// has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The list of an app screen once its loader thread has filled it. */
	private static ListView loaded(Activity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.hide_list);
		// The adapter is set only after the loader thread posts back, so the loop sleeps and idles
		// for up to 500 rounds of 10 ms; a list still without an adapter is returned as is, and
		// the later calls on it fail.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return list;
	}

	/** Taps the row titled "Cam". */
	private static void clickCamera(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is bound anew with no convert view to read its title, and that bound row is
			// passed to performItemClick.
			View row = list.getAdapter().getView(i, null, list);
			if ("Cam".equals(((TextView) row.findViewById(R.id.hide_icon_name)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row Cam");
	}

	@Test
	public void appliedPackGivesTheDrawerItsIconsAndResetRestoresThem() {
		TabHost tabs = Robolectric.setupActivity(IconMangerActivity.class).getTabHost();
		// The shadow of tab spec "2" exposes the intent the tab starts, which must target
		// IconHideActivity.
		Intent hideTab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(((ShadowTabHost) Shadow.extract(tabs))
				.getSpecByTag("2"))).getContentAsIntent();
		assertEquals(IconHideActivity.class.getName(), hideTab.getComponent().getClassName());
		int own = color(drawerCamera());
		// The camera's own icon must not already be red, or the checks after apply and reset could
		// not tell the two apart.
		assertNotEquals(Color.RED, own);

		IconApplyActivity apply = Robolectric.setupActivity(IconApplyActivity.class);
		GridView grid = (GridView) apply.findViewById(R.id.gridview_content);
		// At first the grid lists the single pack; clicking it switches the grid to that pack's
		// six icons.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(6, grid.getAdapter().getCount());
		apply.findViewById(R.id.button_apply).performClick();
		confirm();
		restartLauncher();
		assertEquals(Color.RED, color(drawerCamera()));

		apply.findViewById(R.id.button_reset).performClick();
		confirm();
		restartLauncher();
		// After reset and restart, the drawer icon returns to exactly its earlier centre color.
		assertEquals(own, color(drawerCamera()));

		// With no launcher running a reset needs no restart; the next launcher loads afresh.
		mLauncher.pause().stop().destroy();
		apply.findViewById(R.id.button_reset).performClick();
		// Confirming must complete without an exception even though no Launcher is alive.
		confirm();
	}

	@Test
	public void hiddenAppLeavesTheDrawerAndComesBackWhenShown() throws Exception {
		IconHideActivity hide = Robolectric.setupActivity(IconHideActivity.class);
		// Clicking the camera's row hides it; the drawer drops it only once the Launcher has
		// restarted.
		clickCamera(loaded(hide));
		restartLauncher();
		assertNull(drawerCamera());

		AppListActivity list = Robolectric.setupActivity(AppListActivity.class);
		clickCamera((ListView) list.findViewById(R.id.hide_list));
		// Entry 1 of the row's dialog is expected to show the camera again, and the running drawer
		// has it back without a restart.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNotNull(drawerCamera());

		// Hiding the theme apps and showing all again reach the running drawer too.
		shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(CAMERA, new IntentFilter("mobi.bbase.ahome.THEME"));
		// The extra THEME filter makes the camera count among the apps clearThirdHome hides, so it
		// leaves the running drawer.
		list.clearThirdHome();
		assertNull(drawerCamera());
		list.clearSelectedApp();
		assertNotNull(drawerCamera());
		// A new Launcher built after clearSelectedApp still lists the camera, so the cleared state
		// was stored and not only applied in memory.
		mLauncher = Robolectric.buildActivity(Launcher.class).setup();
		assertNotNull(drawerCamera());
	}

	/** IconEditActivity → AppCustomActivity → ThirdPartyIconActivity and back, as the screens chain them. */
	private Intent editCamera(String title) throws Exception {
		// Each screen is built from the exact intent its parent started, and each result goes back
		// with receiveResult under that same intent, so the three screens chain as they do when
		// run normally.
		IconEditActivity edit = Robolectric.setupActivity(IconEditActivity.class);
		clickCamera(loaded(edit));
		Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
		AppCustomActivity custom = Robolectric.buildActivity(AppCustomActivity.class, request).setup().get();
		custom.findViewById(R.id.imageview_currentIcon).performClick();
		// Entry 2 of the current-icon dialog starts the pack icon picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent pick = shadowOf(custom).getNextStartedActivityForResult().intent;
		ThirdPartyIconActivity picker = Robolectric.buildActivity(ThirdPartyIconActivity.class, pick).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview_content);
		grid.performItemClick(null, 0, 0);
		// The first click picks the pack and the second picks icon 1; the picker returns the pack
		// name and the asset path joined by "|".
		grid.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(PACK + "|icons/1.png", shadowOf(picker).getResultIntent().getStringExtra(SystemConst.THIRTY_ICON_PATH));
		shadowOf(custom).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		((EditText) custom.findViewById(R.id.edittext_appname)).setText(title);
		custom.findViewById(R.id.button_ok).performClick();
		Intent result = shadowOf(custom).getResultIntent();
		// Delivering the result to IconEditActivity is expected to update the running drawer,
		// which is checked right after.
		shadowOf(edit).receiveResult(request, Activity.RESULT_OK, result);
		return result;
	}

	/** The edit is keyed by the app key that the drawer and the desktop give the activity too. */
	@Test
	public void customTitleAndPackIconShowInTheDrawerAndAfterReload() throws Exception {
		// The key comes from resolving the camera's component, and it must equal the keys the
		// drawer item and the desktop shortcut hold.
		String key = SUtil.getAppKey(mContext.getPackageManager().resolveActivity(new Intent().setComponent(CAMERA), 0));
		assertEquals(key, drawerCamera().appKey);
		assertEquals(key, ((ApplicationInfo) desktopCamera().getTag()).appKey);
		assertEquals(key, editCamera("Snap").getStringExtra("appkey"));
		assertEquals("Snap", drawerCamera().title.toString());
		assertEquals(Color.RED, color(drawerCamera()));

		// After a restart the title and the icon are loaded again, and the desktop shortcut shows
		// the new title too.
		restartLauncher();
		assertEquals("Snap", drawerCamera().title.toString());
		assertEquals(Color.RED, color(drawerCamera()));
		assertEquals("Snap", desktopCamera().getText().toString());

		// Once the app is gone, reading the custom apps drops its row.
		shadowOf(mContext.getPackageManager()).removeActivity(CAMERA);
		// With the activity removed, reading the custom apps must drop the camera's entry, and a
		// lookup by its key must find nothing.
		assertTrue(new AppListUtil(mContext).getCustomAppsList().isEmpty());
		assertNull(new AppListUtil(mContext).getCustAppById(key));
	}
}
