/*
 * Drives the wallpaper screens under Robolectric: the online grid, the detail screen reached by
 * tapping a tile, the local download and favourite lists, and the contact-picture screen. The
 * server is started once for the class, and each test begins with empty download and favourite
 * folders. That lets a test take whatever file it finds as the one it just saved. The helpers
 * chain together: grid() waits for the first list, tap() turns a touch on a tile into the activity
 * it starts, click() brackets a detail button with waits on the wait layer, and jump() fills the
 * page dialog. Background work is awaited with ThemeBoxTest.waitFor on a condition, not with fixed
 * delays.
 */
package com.mo.android.livehome.themebox;

import static com.mo.android.livehome.themebox.ThemeBoxTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.LiveHomeKeyActivity;
import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.stubs.ContactsProvider;
import com.mo.android.livehome.stubs.StandInServer;
import com.mo.android.livehome.themebox.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** The online wallpaper grid, the detail screen's actions, the local lists and the menu. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperBoxTest {
	/**
	 * Runs once before any test, so every test of the class shares the one server the grid and
	 * detail screens load from.
	 */
	@BeforeClass
	public static void standIn() {
		StandInServer.start();
	}

	/**
	 * With both folders gone, files(...)[0] after a download can only be that download, and the
	 * local tests see exactly the pictures they write.
	 */
	@Before
	public void emptyFolders() {
		FileUtils.deleteFile(SystemConst.WALLPAPER_DOWNLOAD_PATH);
		FileUtils.deleteFile(SystemConst.WALLPAPER_FAVORITE_PATH);
	}

	/** The grid once its first list is shown. */
	private static WallpaperGridActivity grid() throws Exception {
		// setup() runs create, start and resume, but the adapter is set only once the first page
		// arrives; returning earlier would hand callers a list whose getAdapter() is null.
		WallpaperGridActivity grid = Robolectric.buildActivity(WallpaperGridActivity.class).setup().get();
		ListView list = grid.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		return grid;
	}

	/** Taps the tile with the id in the list's first row and builds the screen it starts. */
	private static <T extends Activity> T tap(Activity from, int tile, Class<T> started) {
		ListView list = from.findViewById(R.id.listview);
		// getView(0, null, list) builds a fresh view for the first row rather than reading a
		// laid-out child, so the touch goes to that row's tile of the given id.
		View view = list.getAdapter().getView(0, null, list).findViewById(tile);
		// A down and an up at the same time and point make a tap, not a drag; the local test shows
		// that a down alone starts nothing. The point 5,5 lies inside the tile.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		// Robolectric records a started intent instead of launching it, so the recorded intent is
		// replayed here to build the screen that the tap opened.
		return Robolectric.buildActivity(started, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Clicks a button of the detail screen once its picture is shown, and waits for its work. */
	private static void click(Activity detail, int button) throws Exception {
		// The wait layer covers the screen while the picture loads. Waiting for it to be GONE
		// first means the button acts on a shown picture, and waiting again afterwards lets the
		// caller check files or the wallpaper.
		View wait = detail.findViewById(R.id.wait_layout);
		waitFor(() -> wait.getVisibility() == View.GONE);
		detail.findViewById(button).performClick();
		waitFor(() -> wait.getVisibility() == View.GONE);
	}

	/** Enters the number in the grid's page-jump dialog. */
	private static void jump(WallpaperGridActivity grid, String page) {
		// Tapping the page text opens the jump dialog; it is then the latest alert dialog, and its
		// number field has the id folder_name.
		grid.findViewById(R.id.page_text).performClick();
		AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) jump.findViewById(R.id.folder_name)).setText(page);
		jump.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
	}

	/** The visibility of the second tile of a row shown in the recycled view of the list's first, full row. */
	private static int secondTileOfRowInFullRowsView(ListView list, int row, int tile) {
		// The first row's view, whose second tile is shown, is passed as convertView. The check
		// therefore proves the adapter itself hides the second tile of a half row instead of
		// relying on a fresh layout's default.
		View recycled = list.getAdapter().getView(row, list.getAdapter().getView(0, null, list), list);
		return recycled.findViewById(tile).getVisibility();
	}

	private static String[] files(String folder) {
		// File.list returns null for a folder that does not exist, as after emptyFolders when
		// nothing was saved. An empty array keeps the callers' [0] and length checks uniform.
		String[] files = new File(folder).list();
		return files == null ? new String[0] : files;
	}

	@Test
	public void gridListsRandomAndCategoryWallpapers() throws Exception {
		WallpaperGridActivity grid = grid();
		ListView list = grid.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount()); // the first 6 of 8, two a row
		// Next loads page 2, where the remaining 2 of the 8 wallpapers fill a single row.
		grid.findViewById(R.id.navnext).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Jumping back to page 1 brings its three rows back.
		jump(grid, "1");
		waitFor(() -> list.getAdapter().getCount() == 3);
		jump(grid, "0"); // no such page: the grid stays on page 1, so next shows page 2
		grid.findViewById(R.id.navnext).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		ProtocolManager.pi.pagenum = 3; // the server counted more wallpapers than it now lists
		jump(grid, "3");
		waitFor(() -> grid.getString(R.string.loaddata_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount()); // the failed page keeps the list shown
		// The key button starts LiveHomeKeyActivity with the int extra type set to 1.
		grid.findViewById(R.id.btn_key).performClick();
		Intent key = shadowOf(grid).getNextStartedActivity();
		assertEquals(LiveHomeKeyActivity.class.getName(), key.getComponent().getClassName());
		assertEquals(1, key.getIntExtra("type", 0));

		grid.findViewById(R.id.btn_cate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // City[3]
		TextView cate = grid.findViewById(R.id.cate_text);
		waitFor(() -> "City".equals(cate.getText().toString()));
		// City's three wallpapers fit on one page, so the indicator reads 1/1 and there are 2
		// rows: a full one and a half one.
		assertEquals("1/1", ((TextView) grid.findViewById(R.id.page_text)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals("City", ((WallpaperRowModel) list.getAdapter().getItem(i)).simpleRow1.category);
		}
		assertEquals(null, ((WallpaperRowModel) list.getAdapter().getItem(1)).simpleRow2);
		// The half row's second tile is INVISIBLE, not GONE, so it still takes its place and the
		// first tile keeps its position.
		assertEquals(View.INVISIBLE, secondTileOfRowInFullRowsView(list, 1, R.id.thumbnail2));
		assertEquals(View.VISIBLE, secondTileOfRowInFullRowsView(list, 0, R.id.thumbnail2));
	}

	@Test
	public void detailDownloadsAndFavouritesAndTheLocalScreenListsAndDeletes() throws Exception {
		WallpaperGridActivity grid = grid();
		WallpaperDetailActivity detail = tap(grid, R.id.thumbnail1, WallpaperDetailActivity.class);
		click(detail, R.id.btn_download);
		click(detail, R.id.btn_addtofav);
		// The folders were emptied before the test, so the one file listed is the download.
		String file = SystemConst.WALLPAPER_DOWNLOAD_PATH + files(SystemConst.WALLPAPER_DOWNLOAD_PATH)[0];
		assertEquals(640, BitmapFactory.decodeFile(file).getWidth());
		// Adding to favourites stores a file under the same name in the favourite folder.
		assertArrayEquals(files(SystemConst.WALLPAPER_DOWNLOAD_PATH), files(SystemConst.WALLPAPER_FAVORITE_PATH));

		// the menu opens the downloads, which list the file, and its detail deletes it
		shadowOf(grid).clickMenuItem(R.id.menu_download);
		// The downloads menu item started WallpaperLocalActivity; its recorded intent is replayed
		// to build it.
		WallpaperLocalActivity local = Robolectric.buildActivity(WallpaperLocalActivity.class,
				shadowOf(grid).getNextStartedActivity()).setup().get();
		ListView list = local.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// A local row's url is the full path of the file on disk.
		assertEquals(file, ((WallpaperRowModel) list.getAdapter().getItem(0)).simpleRow1.url);
		WallpaperDetailActivity localDetail = tap(local, R.id.thumbnail1_local, WallpaperDetailActivity.class);
		// In a detail opened from the local list, the download button deletes the file instead of
		// saving it.
		localDetail.findViewById(R.id.btn_download).performClick();
		assertFalse(new File(file).exists());
		assertEquals(local.getString(R.string.wallpaper_deletetip), ShadowToast.getTextOfLatestToast());
		// The favourite copy remains, so deleting a download leaves the favourites untouched.
		assertEquals(1, files(SystemConst.WALLPAPER_FAVORITE_PATH).length);
	}

	@Test
	public void localListsPageAndSwitchFoldersAndFollowADeletion() throws Exception {
		// Seven downloads make two pages, the second holding only the seventh picture.
		for (int i = 1; i <= 7; i++) {
			FileUtils.savePngFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), SystemConst.WALLPAPER_DOWNLOAD_PATH + i);
		}
		ActivityController<WallpaperLocalActivity> controller = Robolectric.buildActivity(WallpaperLocalActivity.class).setup();
		WallpaperLocalActivity local = controller.get();
		ListView list = local.findViewById(R.id.listview);
		TextView page = local.findViewById(R.id.txtvew_page);
		View tile = list.getAdapter().getView(0, null, list).findViewById(R.id.thumbnail1_local);
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)); // a scroll starts here
		assertEquals(null, shadowOf(local).getNextStartedActivity());
		local.findViewById(R.id.btn_navnext).performClick();
		assertEquals("2/2", page.getText().toString());
		shadowOf(local).clickMenuItem(R.id.menu_fav); // no favourites yet
		// An empty folder shows the tip and hides the list entirely.
		assertEquals(View.VISIBLE, local.findViewById(R.id.tipInfo).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		for (int i = 1; i <= 3; i++) {
			FileUtils.savePngFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), SystemConst.WALLPAPER_FAVORITE_PATH + i);
		}
		// Going to downloads page 2 and then to favourites shows the page number is not carried
		// over: the favourites start at 1/1.
		shadowOf(local).clickMenuItem(R.id.menu_download);
		local.findViewById(R.id.btn_navnext).performClick();
		shadowOf(local).clickMenuItem(R.id.menu_fav);
		assertEquals("1/1", page.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, secondTileOfRowInFullRowsView(list, 1, R.id.thumbnail2_local));
		// Row 0 is built like a grid row, with only an id set. Recycling its view for the local
		// row at position 1 must still give the local tile, so the adapter does not reuse a view
		// of the other kind.
		WallpaperRowModel web = new WallpaperRowModel();
		web.simpleRow1 = new WallpaperItem();
		web.simpleRow1.id = "1";
		WallpaperRowAdapter mixed = new WallpaperRowAdapter(local, Arrays.asList(web, (WallpaperRowModel) list.getAdapter().getItem(0)));
		assertNotNull(mixed.getView(1, mixed.getView(0, null, list), list).findViewById(R.id.thumbnail1_local));

		shadowOf(local).clickMenuItem(R.id.menu_download);
		local.findViewById(R.id.btn_navnext).performClick();
		// Opens the only wallpaper on downloads page 2 and deletes it from its detail screen.
		tap(local, R.id.thumbnail1_local, WallpaperDetailActivity.class).findViewById(R.id.btn_download).performClick();
		controller.pause().resume(); // back from deleting the last page's only wallpaper
		// On resume the list reloads: six files remain, which fill one page of 3 rows, so the page
		// falls back from 2 to 1.
		assertEquals("1/1", page.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void detailEndsItsWaitWithoutTheBigSizeOrAfterAFailedDownload() throws Exception {
		WallpaperDetailActivity detail = tap(grid(), R.id.thumbnail1, WallpaperDetailActivity.class);
		// The detail's own intent is copied and changed, so the same wallpaper is opened again
		// under new extras.
		Intent noBig = new Intent(detail.getIntent());
		noBig.removeExtra("bigurl");
		ShadowSystemProperties.override("ro.sf.lcd_density", "240"); // a large screen
		click(Robolectric.buildActivity(WallpaperDetailActivity.class, noBig).setup().get(), R.id.btn_download);
		String file = SystemConst.WALLPAPER_DOWNLOAD_PATH + files(SystemConst.WALLPAPER_DOWNLOAD_PATH)[0];
		// Even with a large screen set and bigurl removed, the download still finishes with the
		// 640-wide picture.
		assertEquals(640, BitmapFactory.decodeFile(file).getWidth());
		// The host does not resolve, so the fetch fails; click() returns only if that failure also
		// hides the wait layer.
		Intent failing = new Intent(noBig).putExtra("normalurl", "http://nohost.example/1.png");
		click(Robolectric.buildActivity(WallpaperDetailActivity.class, failing).setup().get(), R.id.btn_setwallpaper);
	}

	@Test
	public void setWallpaperChangesTheSystemWallpaper() throws Exception {
		WallpaperDetailActivity detail = tap(grid(), R.id.thumbnail1, WallpaperDetailActivity.class);
		click(detail, R.id.btn_setwallpaper);
		WallpaperManager manager = WallpaperManager.getInstance(detail);
		// The system wallpaper now has the 640 width of the detail's picture.
		assertEquals(640, ((BitmapDrawable) manager.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void addToContactSetsTheContactsPhoto() throws Exception {
		// Registers the contacts provider the screen reads, so the list shows just the one contact
		// inserted next.
		ContactsProvider.register();
		ContentValues mira = new ContentValues();
		mira.put("display_name", "Mira");
		// The returned uri's last segment is the new contact's id, which is used below to build
		// the uri of its photo.
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsProvider.CONTACTS_URI, mira);
		WallpaperDetailActivity detail = tap(grid(), R.id.thumbnail1, WallpaperDetailActivity.class);
		detail.findViewById(R.id.btn_addtocantact).performClick();
		// Add-to-contact starts ListContactsActivity, carrying the picture in its intent.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ListContactsActivity contacts = Robolectric.buildActivity(ListContactsActivity.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the picture is fetched
		ListView list = contacts.getListView();
		assertEquals(1, list.getAdapter().getCount());
		// Picks the one contact and confirms in the dialog that follows.
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Uri photo = Uri.parse("content://contacts/people/" + uri.getLastPathSegment() + "/photo");
		// The null check comes first because, while the wait polls, no toast may have been shown
		// yet.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals(contacts.getString(R.string.toast_addcontact_label)));
		Cursor cursor = contacts.getContentResolver().query(photo, new String[] {"data"}, null, null, null);
		assertTrue(cursor.moveToFirst());
		Bitmap bitmap = BitmapFactory.decodeByteArray(cursor.getBlob(0), 0, cursor.getBlob(0).length);
		assertNotNull(bitmap);
		// The photo stored for the contact is 150 wide, not the wallpaper's 640.
		assertEquals(150, bitmap.getWidth());
		cursor.close();

		// a saved picture, added after the user left the list and came back
		File file = new File(SystemConst.WALLPAPER_DOWNLOAD_PATH, "mira.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// singleUrl here is a file path rather than a web address, so the picture comes from disk.
		intent = new Intent().putExtra("singleUrl", file.getPath());
		ActivityController<ListContactsActivity> local = Robolectric.buildActivity(ListContactsActivity.class, intent).setup();
		// The screen is taken through a full pause, stop, restart and resume cycle before its list
		// is used.
		local.pause().stop().restart().start().resume();
		shadowOf(local.get().getListView()).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		cursor = contacts.getContentResolver().query(photo, new String[] {"data"}, null, null, null);
		assertTrue(cursor.moveToFirst());
		// The 400-wide file gives a 100-wide photo, and the same photo uri now returns it in place
		// of the earlier one.
		assertEquals(100, BitmapFactory.decodeByteArray(cursor.getBlob(0), 0, cursor.getBlob(0).length).getWidth());
		cursor.close();
	}

	@Test
	public void aFailedPictureFetchForAContactClosesItsProgressAndSaysSo() throws Exception {
		// The host does not resolve, so fetching the picture fails.
		Intent intent = new Intent().putExtra("singleUrl", "http://nohost.example/1.png");
		Robolectric.buildActivity(ListContactsActivity.class, intent).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Sorry,can not fecch the icon", ShadowToast.getTextOfLatestToast());
	}
}
