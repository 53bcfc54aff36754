package com.mo.android.livehome;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.font.FontFactory;
import com.mo.android.livehome.util.Common;

/**
 * The home screen: the workspace of CellLayout screens with the desktop items of the
 * favorites, its page dots and screen-change effects, and the dock.
 */
public class Launcher extends Activity implements View.OnClickListener, ActionButton.SwipeListener {
	static final String TAG = "Launcher";
	static final String PREFERENCES = "launcher.preferences.almostnexus";

	/** Request code of the LiveHome manager and the settings; their results 119 and 120 come back here. */
	static final int REQUEST_MANAGER = 1;

	private static final int MENU_ADD = Menu.FIRST;
	private static final int MENU_WALLPAPER = MENU_ADD + 1;
	static final int MENU_MANAGER = MENU_WALLPAPER + 1;
	private static final int MENU_SETTINGS = MENU_MANAGER + 1;

	/** Values of R.array.menu_binding_values, run by the swipe bindings. */
	private static final String BINDING_DEFAULT_SCREEN = "1";
	private static final String BINDING_MANAGER = "2";

	private static final LauncherModel sModel = new LauncherModel();

	private DragLayer mDragLayer;
	private Workspace mWorkspace;
	private ActionButtonLayout mDock;
	private NavigationView mIndicator;
	private DesktopTransitionView mTransitionView;
	private LayoutInflater mInflater;
	private boolean mShouldRestart;

	private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sModel.loadApplications(Launcher.this);
			reLoadUserItems();
		}
	};

	private final BroadcastReceiver mWallpaperReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadWallpaper();
		}
	};

	/** The model of the running launcher; it exists before any launcher does. */
	public static LauncherModel getModel() {
		return sModel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferenceInit.initSharedPreference(this);
		Common.getInstance().setLauncher(this);
		mInflater = getLayoutInflater();
		setContentView(R.layout.launcher);
		setupViews();
		loadWallpaper();
		sModel.loadUserItems(this);
		sModel.loadApplications(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		registerReceiver(mPackageReceiver, filter);
		filter = new IntentFilter(SystemConst.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(SystemConst.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		registerReceiver(mPackageReceiver, filter);
		registerReceiver(mWallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
	}

	private void setupViews() {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mWorkspace.setLauncher(this);
		int screens = prefs.getInt("desktopScreens", getResources().getInteger(R.integer.config_desktopScreens));
		for (int i = 0; i < screens; i++) {
			mInflater.inflate(R.layout.workspace_screen, mWorkspace);
		}
		mWorkspace.setDefaultScreen(prefs.getInt("defaultScreen", getResources().getInteger(R.integer.config_defaultScreen)));
		mDragLayer.setDragScroller(mWorkspace);

		mTransitionView = (DesktopTransitionView) findViewById(R.id.animationView);
		mWorkspace.setTransitionView(mTransitionView);
		mIndicator = (NavigationView) findViewById(R.id.index_view);
		mWorkspace.setIndicator(mIndicator);

		mDock = (ActionButtonLayout) findViewById(R.id.mini_content);
		mDock.setLauncher(this);
		mDock.setDragLayer(mDragLayer);
		mDock.initActionButtonLayout();
		loadPrefs();
	}

	/** Applies the prefs that the settings change: dock, page dots, scrolling and effect. */
	private void loadPrefs() {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		mDock.updateABStyle(Integer.parseInt(prefs.getString("main_dock_style", "2")));
		mIndicator.setIphoneDots(prefs.getBoolean("uiDots", true));
		mIndicator.setAutoHide(prefs.getBoolean("uiDesktopIndicatorAutohide", false));
		((FrameLayout.LayoutParams) mIndicator.getLayoutParams()).gravity = prefs.getBoolean(
				"uiDesktopIndicatorAtBottom", false) ? Gravity.BOTTOM : Gravity.TOP;
		mIndicator.requestLayout();
		mWorkspace.setScrollParams(prefs.getInt("desktopSpeed", getResources().getInteger(R.integer.config_desktopSpeed)),
				prefs.getInt("desktopBounce", getResources().getInteger(R.integer.config_desktopBounce)));
		mWorkspace.setWallpaperScroll(prefs.getBoolean("wallpaperScrolling", true));
		mWorkspace.setEffect(LiveHomeSettingsHelper.getDesktopEffect(this));
	}

	/** The system wallpaper, scaled to the screen's height, as the workspace draws it. */
	private void loadWallpaper() {
		Drawable drawable = null;
		try {
			drawable = WallpaperManager.getInstance(this).getDrawable();
		} catch (RuntimeException e) {
			Log.w(TAG, "No wallpaper", e);
		}
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			int height = getResources().getDisplayMetrics().heightPixels;
			int width = Math.max(getResources().getDisplayMetrics().widthPixels,
					bitmap.getWidth() * height / Math.max(1, bitmap.getHeight()));
			mWorkspace.mWallpaper = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} else {
			mWorkspace.mWallpaper = null;
		}
		mWorkspace.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mShouldRestart) {
			mShouldRestart = false;
			restart();
			return;
		}
		mWorkspace.setEffect(LiveHomeSettingsHelper.getDesktopEffect(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPackageReceiver);
		unregisterReceiver(mWallpaperReceiver);
		if (Common.getInstance().getLanucher() == this) {
			Common.getInstance().setLauncher(null);
		}
	}

	/** Ends the process; being the home activity, the launcher is started again afresh. */
	private void restart() {
		finish();
		Process.killProcess(Process.myPid());
	}

	/** The launcher restarts itself on its next resume (icons or hidden apps changed). */
	public void setShouldRestart(boolean shouldRestart) {
		mShouldRestart = shouldRestart;
	}

	/** Shows a desktop or dock item that the model read from the favorites. */
	void bindItem(ItemInfo item) {
		if (item.container == LauncherProvider.CONTAINER_DESKTOP) {
			if (item instanceof ApplicationInfo) {
				mWorkspace.addInScreen(createShortcut((ApplicationInfo) item), item.screen, item.cellX,
						item.cellY, 1, 1);
			}
		} else {
			mDock.updateABInfoByItemInfo(item);
		}
	}

	/** The desktop icon of an application, labelled in the desktop font of the prefs. */
	View createShortcut(ApplicationInfo info) {
		TextView favorite = (TextView) mInflater.inflate(R.layout.application, mWorkspace.getScreen(0), false);
		favorite.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
		favorite.setText(info.title);
		Typeface font = FontFactory.getFont(this, LiveHomeSettingsHelper.getDesktopIconLabelFontPackage(this) + "@"
				+ LiveHomeSettingsHelper.getDesktopIconLabelFontPath(this));
		if (font != null) {
			favorite.setTypeface(font);
		}
		favorite.setTag(info);
		favorite.setOnClickListener(this);
		return favorite;
	}

	/**
	 * Shows the desktop and dock items again from the favorites, with the custom titles and
	 * icons as they are now.
	 */
	public void reLoadUserItems() {
		mWorkspace.removeAllItems();
		for (int i = mDock.getChildCount() - 1; i >= 0; i--) {
			((ActionButton) mDock.getChildAt(i)).UpdateLaunchInfo(null);
		}
		sModel.loadUserItems(this);
	}

	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof ApplicationInfo) {
			Intent intent = ((ApplicationInfo) tag).intent;
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			IntentReflection.getInstance().setSourceBounds(intent,
					new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
			startActivitySafely(intent);
		}
	}

	void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Launcher does not have the permission to launch " + intent, e);
		}
	}

	/** A vertical fling on the dock runs the swipe-up binding. */
	public void onSwipe() {
		runBinding("swipeupActions");
	}

	/** Runs the action that the binding pref (swipeupActions, swipedownActions) names. */
	void runBinding(String key) {
		String binding = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(key, "0");
		if (BINDING_DEFAULT_SCREEN.equals(binding)) {
			mWorkspace.snapToScreen(mWorkspace.getDefaultScreen());
		} else if (BINDING_MANAGER.equals(binding)) {
			startManager();
		}
	}

	/** The live wallpaper, or null for a still one. */
	public WallpaperInfo getWallpaperInfo() {
		return WallpaperManager.getInstance(this).getWallpaperInfo();
	}

	/** The LiveHome widget list; it comes with the desktop widgets. */
	public void showLHWidgetDialog() {
	}

	/** The drawer's search bar (R.id.quick_search), when the drawer is there. */
	View getQuickSearchBar() {
		return findViewById(R.id.quick_search);
	}

	/** The grid drawer (R.id.all_apps_view), when it has been inflated from its stub. */
	View getApplicationsGrid() {
		return findViewById(R.id.all_apps_view);
	}

	/** The list drawer (R.id.all_apps_listview), when it has been inflated. */
	View getApplicationListView() {
		return findViewById(R.id.all_apps_listview);
	}

	void closeAllApplications() {
		View grid = getApplicationsGrid();
		if (grid instanceof AllAppsView) {
			((AllAppsView) grid).close(false);
		}
		View list = getApplicationListView();
		if (list != null) {
			list.setVisibility(View.GONE);
		}
	}

	private void startManager() {
		Intent intent = new Intent();
		intent.setClassName(this, "com.mo.android.livehome.LiveHomeManagerActivityNew");
		startActivityForResult(intent, REQUEST_MANAGER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ADD, 0, R.string.menu_add).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_WALLPAPER, 0, R.string.menu_wallpaper).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, MENU_MANAGER, 0, R.string.menu_livehome_settings).setIcon(android.R.drawable.ic_menu_manage);
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ADD:
			showLHWidgetDialog();
			return true;
		case MENU_WALLPAPER:
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
					getString(R.string.chooser_wallpaper)));
			return true;
		case MENU_MANAGER:
			startManager();
			return true;
		case MENU_SETTINGS:
			Intent intent = new Intent();
			intent.setClassName(this, "com.mo.android.livehome.MyLauncherSettings");
			startActivityForResult(intent, REQUEST_MANAGER);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 119 from the manager or the settings restarts the launcher, 120 applies the changed
	 * prefs. The widget choosers' results come here too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == SystemConst.RESULT_FINISH_ACTIVITY) {
			restart();
		} else if (resultCode == SystemConst.RESULT_UPDATE_PARAMS) {
			loadPrefs();
		}
	}
}
