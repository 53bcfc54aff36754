/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of local themes: a file
 * theme made of images under THEME_DOWNLOAD_PATH, a package theme found through INTENT_ADW, and
 * Default. They drive LocalThemesActivity's item menu (preview, wallpaper chooser, apply,
 * uninstall), the Wallpaper chooser on its own and ThemeManager's icon and drawable lookup.
 * Results are read as the centre colour of drawables and the width of the system wallpaper. An
 * applied theme takes effect on the launcher only after it finishes on its next resume and is
 * built again.
 */
package com.mo.android.livehome.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.ActionButton;
import com.mo.android.livehome.ApplicationInfo;
import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.Workspace;
import com.mo.android.livehome.themebox.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalThemesTest {
	/**
	 * Key of the dialer's icon: package and activity name, lower-cased, dots turned to underscores
	 * and joined by an underscore, the same rule the third test shows with mixed case.
	 */
	private static final String PHONE_KEY = "com_android_contacts_com_android_contacts_dialtactsactivity";
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void defaultTheme() {
		// Every test starts with theme "0" set, so a theme applied by one test does not carry into
		// the next.
		ThemeManager.getInstance().setApplyTheme("0", false);
	}

	private ActivityInfo install(String pkg, String cls, String label, String action) {
		ComponentName component = new ComponentName(pkg, cls);
		ActivityInfo info = shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(component);
		info.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(action);
		// Only MAIN gets the LAUNCHER category, making the activity launchable; other actions such
		// as INTENT_ADW are a bare filter.
		if (Intent.ACTION_MAIN.equals(action)) {
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(component, filter);
		return info;
	}

	/** An image of one colour in the file theme folder, under its key with no file extension. */
	private static void image(String theme, String name, int width, int color) throws Exception {
		// E.g. theme Red and name drawable/wallpaper give THEME_DOWNLOAD_PATH +
		// "Red/drawable/wallpaper".
		File file = new File(SystemConst.THEME_DOWNLOAD_PATH + theme + "/" + name);
		file.getParentFile().mkdirs();
		// Height is always 40 and width varies, so tests tell the wallpapers apart by width alone.
		Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static int centre(Drawable drawable) {
		// Drawing into 48 by 48 and reading pixel (24, 24) gives a one-colour image's colour
		// whatever its own size.
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 48, 48);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(24, 24);
	}

	private Bitmap wallpaper() {
		return ((BitmapDrawable) WallpaperManager.getInstance(mContext).getDrawable()).getBitmap();
	}

	/**
	 * Searches mini_content by ident and returns null if none matches; every child is cast to
	 * ActionButton.
	 */
	private static ActionButton dockButton(Launcher launcher, int ident) {
		ViewGroup dock = (ViewGroup) launcher.findViewById(R.id.mini_content);
		for (int i = 0; i < dock.getChildCount(); i++) {
			ActionButton button = (ActionButton) dock.getChildAt(i);
			if (button.getActionButtonIdent() == ident) {
				return button;
			}
		}
		return null;
	}

	private static int phoneIcon(Launcher launcher) {
		// The dock button with ident -300 carries an ApplicationInfo tag, whose icon is sampled.
		return centre(((ApplicationInfo) dockButton(launcher, -300).getTag()).icon);
	}

	private static TextView row(LocalThemesActivity themes, String label) {
		ListView list = themes.getListView();
		// Only rows laid out as children are searched, so a label that is not on screen gives
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i);
			if (label.equals(view.getText().toString())) {
				return view;
			}
		}
		return null;
	}

	private static AlertDialog choose(LocalThemesActivity themes, String label, int operation) {
		ListView list = themes.getListView();
		TextView view = row(themes, label);
		// The row's index among the children is used as its position; the id passed is 0.
		list.performItemClick(view, list.indexOfChild(view), 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Operations by index: 0 preview, 1 wallpaper chooser, 2 apply, 3 uninstall.
		shadowOf(menu).clickOnItem(operation);
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** Waits for the apply worker, whose message closes the progress dialog. */
	private static void applied() throws InterruptedException {
		// The latest dialog is the progress dialog; polls up to five seconds, idling the main
		// looper so the worker's message closes it.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	/** The launcher ends on its next resume and comes up again. */
	private static ActivityController<Launcher> restarted(ActivityController<Launcher> controller) {
		controller.pause().resume();
		// The launcher must be finishing, which is how it picks up the new theme; the old
		// controller is destroyed and a new launcher built.
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		return Robolectric.buildActivity(Launcher.class).setup();
	}

	@Test
	public void fileThemeIsPreviewedAppliedSwitchedBackAndUninstalled() throws Exception {
		install("com.android.contacts", "com.android.contacts.DialtactsActivity", "My Phone", Intent.ACTION_MAIN);
		install("com.example.blue", "com.example.blue.Theme", "Blue", Theme.INTENT_ADW);
		// Two wallpapers, 300 and 200 wide, each with a small version; the menu counts them as
		// Wallpaper(2).
		image("Red", "drawable/wallpaper", 300, Color.GREEN);
		image("Red", "drawable/wallpaper_small", 30, Color.GREEN);
		image("Red", "drawable/wallpaper0", 200, Color.BLUE);
		image("Red", "drawable/wallpaper0_small", 20, Color.BLUE);
		image("Red", "drawable/" + PHONE_KEY, 48, Color.RED);
		image("Red", "drawable/menubar", 48, Color.RED);
		image("Red", "drawable/menubar_setting", 48, Color.RED);
		ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
		// Before any apply, the dock's phone icon is not the theme's red.
		assertNotEquals(Color.RED, phoneIcon(launcher.get()));

		LocalThemesActivity themes = Robolectric.setupActivity(LocalThemesActivity.class);
		// Default, the Blue package theme and the Red file theme.
		assertEquals(3, themes.getListView().getCount());
		assertTrue(row(themes, "Default") != null && row(themes, "Blue") != null);

		AlertDialog menu = choose(themes, "Red", 0);
		assertEquals("Wallpaper(2)", menu.getListView().getAdapter().getItem(1));
		ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class,
				shadowOf(themes).getNextStartedActivity()).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.theme_preview_wallpaper)).getDrawable()).getBitmap();
		// The preview shows the 300-wide main wallpaper, not wallpaper0.
		assertEquals(300, shown.getWidth());
		assertEquals(Color.RED, centre(((TextView) preview.findViewById(R.id.icon1)).getCompoundDrawables()[1]));

		choose(themes, "Red", 1);
		Wallpaper chooser = Robolectric.buildActivity(Wallpaper.class, shadowOf(themes).getNextStartedActivity()).setup().get();
		Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
		// Picking the second gallery item sets the 200-wide wallpaper0 and closes the chooser.
		assertEquals(2, gallery.getCount());
		gallery.setSelection(1);
		chooser.findViewById(R.id.set).performClick();
		assertEquals(200, wallpaper().getWidth());
		assertTrue(chooser.isFinishing());

		choose(themes, "Red", 2);
		applied();
		// Applying puts the theme's 300-wide main wallpaper back.
		assertEquals(300, wallpaper().getWidth());
		// The applied theme's row is drawn in red.
		assertEquals(Color.RED, row(themes, "Red").getCurrentTextColor());
		launcher = restarted(launcher);
		assertEquals(Color.RED, phoneIcon(launcher.get()));
		// The workspace's own wallpaper bitmap is the theme's green one.
		Bitmap desktop = ((Workspace) launcher.get().findViewById(R.id.workspace)).mWallpaper;
		assertEquals(Color.GREEN, desktop.getPixel(1, 1));
		// The dock button with ident -700 opens the menu bar, whose background and setting icon
		// come from the theme.
		dockButton(launcher.get(), -700).performClick();
		View bar = launcher.get().findViewById(R.id.menubar);
		assertEquals(Color.RED, centre(bar.getBackground()));
		assertEquals(Color.RED, centre(((ImageView) bar.findViewById(R.id.imageview_setting)).getDrawable()));

		choose(themes, "Default", 2);
		applied();
		// Going back to Default and restarting gives the phone its normal icon again.
		assertNotEquals(Color.RED, phoneIcon(restarted(launcher).get()));

		choose(themes, "Red", 3);
		// Uninstalling a file theme asks first; confirming deletes its folder and leaves two
		// themes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(SystemConst.THEME_DOWNLOAD_PATH + "Red").exists());
		assertEquals(2, themes.getListView().getCount());

		choose(themes, "Blue", 3);
		// A package theme is removed by asking the system with ACTION_DELETE on its package: URI.
		Intent delete = shadowOf(themes).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.blue", delete.getDataString());
	}

	@Test
	public void chooserOfAMissingPackageThemeUsesItsFilesAndAnEmptyOneStaysOpen() throws Exception {
		image("Gone", "drawable/wallpaper0", 200, Color.BLUE);
		image("Gone", "drawable/wallpaper0_small", 20, Color.BLUE);
		// No package named Gone is installed and isFileTheme is false, yet the chooser finds the
		// folder's wallpaper files.
		Intent intent = new Intent().putExtra("themePkgName", "Gone").putExtra("isFileTheme", false);
		Wallpaper chooser = Robolectric.buildActivity(Wallpaper.class, intent).setup().get();
		Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
		ImageView thumb = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// The thumbnail is the blue wallpaper0_small.
		assertEquals(Color.BLUE, centre(thumb.getDrawable()));
		chooser.findViewById(R.id.set).performClick();
		assertEquals(200, wallpaper().getWidth());
		assertTrue(chooser.isFinishing());

		intent = new Intent().putExtra("themePkgName", "Empty").putExtra("isFileTheme", true);
		// No folder named Empty is ever written, so Set has nothing to apply and the chooser stays
		// open.
		Wallpaper empty = Robolectric.buildActivity(Wallpaper.class, intent).setup().get();
		empty.findViewById(R.id.set).performClick();
		assertFalse(empty.isFinishing());
	}

	@Test
	public void iconKeyIsPackageAndActivityAndSelectorsFollowEachSwitch() throws Exception {
		// Mixed-case names show the icon key is lower-cased.
		ActivityInfo app = install("com.Example.App", "com.Example.App.MainActivity", "App", Intent.ACTION_MAIN);
		ActivityInfo other = install("com.example.other", "com.example.other.Main", "Other", Intent.ACTION_MAIN);
		image("Keys", "drawable/com_example_app_com_example_app_mainactivity", 48, Color.RED);
		image("Keys", "drawable-port/search_floater", 48, Color.RED);
		image("Next", "drawable-port/search_floater", 48, Color.BLUE);
		image("Keys", "drawable/rab2_bg", 48, Color.RED);
		image("Keys", "drawable-port/lab2_bg_normal", 48, Color.RED);
		image("Keys", "drawable-port/rab2_bg_normal", 48, Color.BLUE);
		ThemeManager manager = ThemeManager.getInstance();
		manager.setApplyTheme("Keys", true);
		assertEquals(Color.RED, centre(manager.getIcon(mContext.getPackageManager(), app)));
		// An app with no image in the theme keeps its normal icon.
		assertNotEquals(Color.RED, centre(manager.getIcon(mContext.getPackageManager(), other)));
		assertEquals(Color.RED, centre(manager.getSearchPlate()));
		// rab2_bg comes back blue, from drawable-port/rab2_bg_normal, not the red
		// drawable/rab2_bg.
		assertEquals(Color.BLUE, centre(manager.getDrawable("rab2_bg")));

		manager.setApplyTheme("Next", true);
		// The search plate follows the switch to Next, so the first theme's image is not kept.
		assertEquals(Color.BLUE, centre(manager.getSearchPlate()));
	}
}
