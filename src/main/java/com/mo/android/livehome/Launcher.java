/*
 * Sets up and runs the home screen activity. onCreate inflates the workspace screens and makes the
 * DragLayer the drag scroller, dragger and drop router for the workspace, delete zone and drawers;
 * the static LauncherModel then loads the user items and applications. One SharedPreferences file
 * drives loadPrefs, and results from the manager or settings either reapply it or restart the
 * process. Broadcasts reload the items on package changes, rescale the wallpaper, and rebuild some
 * widget views. Clicks are routed by view and tag: folders open as an overlay on the DragLayer,
 * apps and searches start through startActivitySafely, and the dock's drawer button toggles the
 * drawer.
 */
package com.mo.android.livehome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Process;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AnalogClock;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.font.FontFactory;
import com.mo.android.livehome.sys.FreeAsyncTask;
import com.mo.android.livehome.sys.LHSystemService;
import com.mo.android.livehome.theme.ThemeManager;
import com.mo.android.livehome.util.Common;
import com.mo.android.livehome.widget.bookmark.BookMarkWidgetFactory;
import com.mo.android.livehome.widget.calendar.CalendarWidgetFactory;
import com.mo.android.livehome.widget.clock.CityDB;
import com.mo.android.livehome.widget.clock.CityInfo;
import com.mo.android.livehome.widget.clock.ClockWidget;
import com.mo.android.livehome.widget.clock.WeatherReportClock;
import com.mo.android.livehome.widget.gmail.GmailList;
import com.mo.android.livehome.widget.weather.WeatherWidgetFactory;

import java.util.ArrayList;

/**
 * The home screen: the workspace of CellLayout screens with the desktop items of the
 * favorites, its page dots and screen-change effects, and the dock.
 */
public class Launcher extends Activity implements View.OnClickListener, ActionButton.SwipeListener {
	static final String TAG = "Launcher";
	static final String PREFERENCES = "launcher.preferences.almostnexus";

	/** Request code of the LiveHome manager and the settings; their results 119 and 120 come back here. */
	static final int REQUEST_MANAGER = 1;
	/** Request code of a LiveHome widget chooser; its RESULT_OK result becomes a desktop widget. */
	static final int REQUEST_PICK_LHWIDGET = 2;
	/** Request code with which a calendar event widget picks another event for itself. */
	static final int REQUEST_CALENDAR_EVENT = 15;

	/**
	 * Menu item ids count up from Menu.FIRST, so none collide; onOptionsItemSelected switches on
	 * them.
	 */
	private static final int MENU_ADD = Menu.FIRST;
	private static final int MENU_WALLPAPER = MENU_ADD + 1;
	static final int MENU_MANAGER = MENU_WALLPAPER + 1;
	static final int MENU_SETTINGS = MENU_MANAGER + 1;
	static final int MENU_ADD_FOLDER = MENU_SETTINGS + 1;

	/** Ident of the dock's middle button, which opens and closes the drawer. */
	static final int DRAWER_BUTTON = -700;

	/** Values of R.array.menu_binding_values, run by the swipe bindings. */
	private static final String BINDING_DEFAULT_SCREEN = "1";
	private static final String BINDING_MANAGER = "2";

	/**
	 * Static, so one model is shared by every Launcher instance in the process and survives the
	 * activity being recreated, until restart kills the process.
	 */
	private static final LauncherModel sModel = new LauncherModel();

	private DragLayer mDragLayer;
	private Workspace mWorkspace;
	private ActionButtonLayout mDock;
	private NavigationView mIndicator;
	private DesktopTransitionView mTransitionView;
	private QuickSearchBar mQuickSearchBar;
	private MenuHandle mMenuHandle;
	/** The open folder's view and its icon on the desktop. */
	private View mOpenFolder;
	private TextView mOpenFolderIcon;
	private LayoutInflater mInflater;
	/** The desktop labels' font of the prefs, or null; a new one takes a restart. */
	private Typeface mDesktopFont;
	/**
	 * Set through setShouldRestart and read and cleared in onResume, which then restarts instead
	 * of applying the effect.
	 */
	private boolean mShouldRestart;

	private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any package change reloads the application list first, then rebuilds every desktop
			// and dock item from the favorites.
			sModel.loadApplications(Launcher.this);
			reLoadUserItems();
		}
	};

	/** SystemConst.UPDATE_LHWIDGET_BROARDCAST_ACTION: the stored contacts changed. */
	private final BroadcastReceiver mWidgetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only views whose itemType is 1004 are rebuilt; the cast holds because getWidgetViews
			// returns only views tagged with a LiveHomeWidget.
			for (View view : getWidgetViews()) {
				if (((LiveHomeWidget) view.getTag()).itemType == 1004) {
					rebuildWidgetView(view);
				}
			}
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
		// Runs before setupViews, which reads the preferences.
		SharedPreferenceInit.initSharedPreference(this);
		Common.getInstance().setLauncher(this);
		LiveHomeWidgetHelper.getInstance().init(this);
		mInflater = getLayoutInflater();
		// Order matters here: loadWallpaper and the item loading write into the workspace, so the
		// views must exist first, and setupDrawers comes after loadApplications, whose adapter it
		// hands to the drawers.
		setContentView(R.layout.launcher);
		setupViews();
		loadWallpaper();
		sModel.loadUserItems(this);
		sModel.loadApplications(this);
		setupDrawers();

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		registerReceiver(mPackageReceiver, filter);
		// The second filter has no data scheme, so it matches these actions even though they carry
		// no package data.
		filter = new IntentFilter(SystemConst.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(SystemConst.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		registerReceiver(mPackageReceiver, filter);
		registerReceiver(mWallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		// RECEIVER_NOT_EXPORTED keeps other apps from sending this broadcast to the receiver.
		registerReceiver(mWidgetReceiver, new IntentFilter(SystemConst.UPDATE_LHWIDGET_BROARDCAST_ACTION),
				RECEIVER_NOT_EXPORTED);
		startService(new Intent(this, LHSystemService.class));
	}

	private void setupViews() {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mWorkspace.setLauncher(this);
		// The screen count comes from the pref or, failing that, the resource default; each
		// inflate appends one screen, so the indexes run from 0 to screens - 1.
		int screens = prefs.getInt("desktopScreens", getResources().getInteger(R.integer.config_desktopScreens));
		for (int i = 0; i < screens; i++) {
			mInflater.inflate(R.layout.workspace_screen, mWorkspace);
		}
		mWorkspace.setDefaultScreen(prefs.getInt("defaultScreen", getResources().getInteger(R.integer.config_defaultScreen)));
		// The layer scrolls the workspace at the edges, the workspace starts drags through the
		// layer, and the workspace is the first drop target, so targets added later take
		// precedence where they overlap.
		mDragLayer.setDragScroller(mWorkspace);
		mWorkspace.setDragger(mDragLayer);
		mDragLayer.addDropTarget(mWorkspace);

		mTransitionView = (DesktopTransitionView) findViewById(R.id.animationView);
		mWorkspace.setTransitionView(mTransitionView);
		mIndicator = (NavigationView) findViewById(R.id.index_view);
		mWorkspace.setIndicator(mIndicator);

		mDock = (ActionButtonLayout) findViewById(R.id.mini_content);
		mDock.setLauncher(this);
		mDock.setDragLayer(mDragLayer);
		mDock.initActionButtonLayout();

		DeleteZone deleteZone = (DeleteZone) findViewById(R.id.delete_zone);
		mDragLayer.addDropTarget(deleteZone);
		// The delete zone is both a target and a listener, so it hears of drag start and end even
		// when it is not under the finger.
		mDragLayer.addDragListener(deleteZone);
		mQuickSearchBar = (QuickSearchBar) getQuickSearchBar();
		mMenuHandle = (MenuHandle) findViewById(R.id.menubar);
		mMenuHandle.setLauncher(this);
		// A long press on the grid/list switch puts the newest apps first.
		mMenuHandle.findViewById(R.id.imageview_switch).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mMenuHandle.sortAppsByInstalledTime();
				return true;
			}
		});
		// The lookup key is package + "@" + path; a null result leaves the labels in their default
		// font.
		mDesktopFont = FontFactory.getFont(this, LiveHomeSettingsHelper.getDesktopIconLabelFontPackage(this) + "@"
				+ LiveHomeSettingsHelper.getDesktopIconLabelFontPath(this));
		// loadPrefs uses mDock, mIndicator, mMenuHandle and mQuickSearchBar, which must all be set
		// above.
		loadPrefs();
	}

	/**
	 * The grid drawer of the pref drawerNew (paged, or the scrolling grid) and the list drawer,
	 * both showing the model's applications.
	 */
	private void setupDrawers() {
		boolean drawerNew = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean("drawerNew",
				getResources().getBoolean(R.bool.config_drawerNew));
		// Only the stub chosen by the pref is inflated, and it decides which class comes back, so
		// the wiring branches on instanceof.
		View grid = ((ViewStub) findViewById(drawerNew ? R.id.stub_drawer_new : R.id.stub_drawer_old)).inflate();
		if (grid instanceof AllAppsGridView) {
			((AllAppsGridView) grid).setLauncher(this);
			((AllAppsGridView) grid).setDragger(mDragLayer);
			((AllAppsGridView) grid).setAdapter(sModel.getApplicationsAdapter());
		} else {
			((AllAppsSlidingView) grid).setLauncher(this);
			((AllAppsSlidingView) grid).setDragger(mDragLayer);
			((AllAppsSlidingView) grid).setAdapter(sModel.getApplicationsAdapter());
		}
		// The list drawer exists alongside whichever grid was inflated, and both share the model's
		// one adapter, so a single notifyDataSetChanged updates both.
		AllAppsListView list = (AllAppsListView) getApplicationListView();
		list.setLauncher(this);
		list.setDragger(mDragLayer);
		list.setAdapter(sModel.getApplicationsAdapter());
	}

	/**
	 * Applies the prefs that the settings change: dock, page dots, scrolling and the drawer's
	 * labels; as the default home it ends the other home apps' background processes. The effect
	 * is set on each resume.
	 */
	private void loadPrefs() {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		// The dock style is stored as a string, default "2", and parsed to an int.
		mDock.updateABStyle(Integer.parseInt(prefs.getString("main_dock_style", "2")));
		mIndicator.setIphoneDots(prefs.getBoolean("uiDots", true));
		mIndicator.setAutoHide(prefs.getBoolean("uiDesktopIndicatorAutohide", false));
		((FrameLayout.LayoutParams) mIndicator.getLayoutParams()).gravity = prefs.getBoolean(
				"uiDesktopIndicatorAtBottom", false) ? Gravity.BOTTOM : Gravity.TOP;
		// The gravity is changed on the existing layout params, so requestLayout is needed for the
		// move between top and bottom to take effect.
		mIndicator.requestLayout();
		mWorkspace.setScrollParams(prefs.getInt("desktopSpeed", getResources().getInteger(R.integer.config_desktopSpeed)),
				prefs.getInt("desktopBounce", getResources().getInteger(R.integer.config_desktopBounce)));
		mWorkspace.setWallpaperScroll(prefs.getBoolean("wallpaperScrolling", true));
		mMenuHandle.setShowWithAnimated(prefs.getBoolean("Drawer.TopBar.Animation", false));
		mQuickSearchBar.setAutoCloseSearchbar(prefs.getBoolean("uiAutoCloseSearchBar",
				getResources().getBoolean(R.bool.autoCloseSearchBar)));
		ApplicationsAdapter apps = sModel.getApplicationsAdapter();
		// The adapter may not exist yet; when it does, its icon attributes are reapplied and both
		// drawers redraw.
		if (apps != null) {
			apps.applyIconAttris();
			apps.notifyDataSetChanged();
		}
		if (prefs.getBoolean("livehome_defaulthome", false)) {
			new FreeAsyncTask().execute();
		}
	}

	/** The system wallpaper, scaled to the screen's height, as the workspace draws it. */
	private void loadWallpaper() {
		// A RuntimeException from the wallpaper service is logged and treated as no wallpaper.
		Drawable drawable = null;
		try {
			drawable = WallpaperManager.getInstance(this).getDrawable();
		} catch (RuntimeException e) {
			Log.w(TAG, "No wallpaper", e);
		}
		// Only bitmap wallpapers are drawn; any other drawable, or none, leaves mWallpaper null.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			int height = getResources().getDisplayMetrics().heightPixels;
			// Example: a 2000 by 1000 bitmap on a 720 by 1280 screen gets height 1280 and width
			// max(720, 2000 * 1280 / 1000) = 2560, which keeps the aspect ratio without going
			// narrower than the screen; Math.max(1, ...) avoids dividing by zero.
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
		// A pending restart comes before anything else; returning skips the effect because the
		// process is about to end.
		if (mShouldRestart) {
			mShouldRestart = false;
			restart();
			return;
		}
		// The screen-change effect is read again on every resume, so a new setting shows on return
		// without a restart.
		mWorkspace.setEffect(LiveHomeSettingsHelper.getDesktopEffect(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPackageReceiver);
		unregisterReceiver(mWallpaperReceiver);
		unregisterReceiver(mWidgetReceiver);
		// The shared reference is cleared only if it still points here, so a newer launcher
		// registered during recreation is kept.
		if (Common.getInstance().getLanucher() == this) {
			Common.getInstance().setLauncher(null);
		}
	}

	/** Ends the process; being the home activity, the launcher is started again afresh. */
	private void restart() {
		finish();
		// Nothing after killProcess runs; finish comes first so the activity is finished before
		// the process goes.
		Process.killProcess(Process.myPid());
	}

	/** The launcher restarts itself on its next resume (icons or hidden apps changed). */
	public void setShouldRestart(boolean shouldRestart) {
		mShouldRestart = shouldRestart;
	}

	/** Shows a desktop or dock item that the model read from the favorites. */
	void bindItem(ItemInfo item) {
		// Desktop items go into their screen and cell; any other container is taken as a dock
		// button and handed to the dock.
		if (item.container == LauncherProvider.CONTAINER_DESKTOP) {
			if (item instanceof ApplicationInfo) {
				// Shortcuts and folders always take one cell; widgets use their stored span.
				mWorkspace.addInScreen(createShortcut((ApplicationInfo) item), item.screen, item.cellX,
						item.cellY, 1, 1);
			} else if (item instanceof FolderInfo) {
				mWorkspace.addInScreen(createFolder((FolderInfo) item), item.screen, item.cellX, item.cellY, 1, 1);
			} else if (item instanceof Widget) {
				View view = createWidgetView((Widget) item);
				// A widget whose factory gives no view is not shown, and its favorites row is left
				// as it is.
				if (view != null) {
					mWorkspace.addInScreen(view, item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
				}
			}
		} else {
			mDock.updateABInfoByItemInfo(item);
		}
	}

	/** The desktop icon of an application, labelled in the desktop font of the prefs. */
	View createShortcut(ApplicationInfo info) {
		// Screen 0 is passed only so the inflater builds the right layout params; false keeps the
		// view detached until addInScreen places it.
		TextView favorite = (TextView) mInflater.inflate(R.layout.application, mWorkspace.getScreen(0), false);
		favorite.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
		favorite.setText(info.title);
		if (mDesktopFont != null) {
			favorite.setTypeface(mDesktopFont);
		}
		favorite.setTag(info);
		favorite.setOnClickListener(this);
		// Clicks return to onClick, which starts the tag's intent; long presses are handled by the
		// workspace.
		favorite.setOnLongClickListener(mWorkspace);
		return favorite;
	}

	/** The desktop icon of a closed folder, with its title. */
	private TextView createFolder(FolderInfo info) {
		TextView icon = (TextView) mInflater.inflate(R.layout.folder_icon, mWorkspace.getScreen(0), false);
		icon.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getInstance().getFolderCloseDrawable(), null,
				null);
		icon.setText(info.title);
		icon.setTag(info);
		icon.setOnClickListener(this);
		icon.setOnLongClickListener(mWorkspace);
		return icon;
	}

	/** A new empty folder in a free cell of the current screen, saved in the favorites. */
	void addFolder() {
		int screen = mWorkspace.getCurrentScreen();
		int[] cell = new int[2];
		// Only the current screen is searched; with no free 1 by 1 cell a toast shows and nothing
		// is saved.
		if (!mWorkspace.getScreen(screen).findVacantCell(cell, 1, 1)) {
			Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
			return;
		}
		FolderInfo info = new FolderInfo();
		info.title = getText(R.string.folder_name);
		// bindItem reads container, screen and cell, so the save that records them must come
		// before it.
		LauncherModel.addOrMoveItemInDatabase(this, info, LauncherProvider.CONTAINER_DESKTOP, screen, cell[0], cell[1]);
		bindItem(info);
	}

	/** Shows the folder's applications over the desktop; a tap starts one, the title closes it. */
	private void openFolder(TextView icon) {
		// Only one folder is open at a time; any open one is closed first.
		closeFolder();
		final FolderInfo info = (FolderInfo) icon.getTag();
		// The folder view is added to the DragLayer, so it draws over the workspace, and a drag
		// picture draws over it.
		View folder = mInflater.inflate(R.layout.user_folder, mDragLayer, false);
		TextView close = (TextView) folder.findViewById(R.id.folder_close);
		close.setText(info.title);
		close.setOnClickListener(this);
		GridView content = (GridView) folder.findViewById(R.id.folder_content);
		// Each folder gets its own adapter over its contents, and the click handler indexes that
		// same list by position.
		content.setAdapter(new ApplicationsAdapter(this, info.contents));
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivitySafely(info.contents.get(position).intent);
				closeFolder();
			}
		});
		mDragLayer.addView(folder);
		mOpenFolder = folder;
		mOpenFolderIcon = icon;
		// opened and the open-folder icon are set here and reversed in closeFolder.
		info.opened = true;
		icon.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getInstance().getFolderOpenDrawable(), null, null);
	}

	private void closeFolder() {
		if (mOpenFolder != null) {
			mDragLayer.removeView(mOpenFolder);
			((FolderInfo) mOpenFolderIcon.getTag()).opened = false;
			mOpenFolderIcon.setCompoundDrawablesWithIntrinsicBounds(null,
					ThemeManager.getInstance().getFolderCloseDrawable(), null, null);
			mOpenFolder = null;
			mOpenFolderIcon = null;
		}
	}

	/**
	 * The desktop view of a widget, tagged with it: the built-in search and clock, and the
	 * LiveHome widgets from the layout of their xml file (the Gmail list set to the account of the
	 * widget's intent), the LiveHome clocks (10001-10005) and the weather widget (10006) from
	 * their factories; null when a factory has no view for the intent's style.
	 */
	View createWidgetView(Widget widget) {
		View view;
		// The cases are stored itemType numbers; any type not listed is inflated from the widget's
		// layoutResource with no further setup.
		switch (widget.itemType) {
		case 1000:
			view = createClockWidget();
			break;
		case 1005: // the bookmark and calendar widgets from their intent
			view = BookMarkWidgetFactory.getBookmarkWidgetByIntent(((LiveHomeWidget) widget).intent, this,
					mWorkspace.getScreen(0));
			break;
		case 10007:
		case 10008:
			// The same factory serves both types, 10007 with the date style and 10008 with the
			// event style.
			view = CalendarWidgetFactory.getCalendarWidgetByIntent(((LiveHomeWidget) widget).intent, this,
					mWorkspace.getScreen(0), widget.itemType == 10007 ? CalendarWidgetFactory.Calendar_STYLE_DATE
							: CalendarWidgetFactory.Calendar_STYLE_EVENT);
			break;
		case 1001:
			view = createSearchWidget();
			break;
		case 10001:
		case 10002:
		case 10003:
		case 10004:
		case 10005:
			view = createLHClock((LiveHomeWidget) widget);
			break;
		case 10006:
			view = WeatherWidgetFactory.getWeatherViewByIntent(((LiveHomeWidget) widget).intent, this,
					mWorkspace.getScreen(0), city(((LiveHomeWidget) widget).intent, "cityid"));
			break;
		case 1007:
			view = mInflater.inflate(widget.layoutResource, mWorkspace.getScreen(0), false);
			((GmailList) view).setAccount(((LiveHomeWidget) widget).intent.getStringExtra("account"));
			break;
		default:
			view = mInflater.inflate(widget.layoutResource, mWorkspace.getScreen(0), false);
			break;
		}
		// Only the factory cases can give null here; callers then skip the widget.
		if (view == null) {
			return null;
		}
		// The tag ties the view back to its widget for long presses, rebuilds and getWidgetViews.
		view.setTag(widget);
		view.setOnLongClickListener(mWorkspace);
		return view;
	}

	/**
	 * A LiveHome clock for the cities of its intent; the weather clock also takes the intent's
	 * hour and temperature styles.
	 */
	private View createLHClock(LiveHomeWidget widget) {
		// When the intent has no id under a key, 0 is passed to getCityInfoById.
		View clock = ClockWidget.getClockViewByWidgetType(widget.itemType, this, city(widget.intent, "cityid"),
				city(widget.intent, "travelcityid"));
		if (clock instanceof WeatherReportClock) {
			((WeatherReportClock) clock).setIntent(widget.intent);
		}
		return clock;
	}

	/** The city whose id the intent holds under key (putCityIds), or null. */
	private CityInfo city(Intent intent, String key) {
		return new CityDB(this).getCityInfoById(this, intent.getIntExtra(key, 0));
	}

	/** The search widget in the theme's art: the field and its button start a search. */
	private View createSearchWidget() {
		ThemeManager theme = ThemeManager.getInstance();
		View search = mInflater.inflate(R.layout.widget_search, mWorkspace.getScreen(0), false);
		// The theme supplies the plate, field and button art; the field and both buttons send
		// clicks to onClick, which starts a global search or a voice web search depending on the
		// view's id.
		search.findViewById(R.id.search_plate).setBackgroundDrawable(theme.getSearchPlate());
		View text = search.findViewById(R.id.search_src_text);
		text.setBackgroundDrawable(theme.getSearchTextfield());
		text.setOnClickListener(this);
		ImageButton button = (ImageButton) search.findViewById(R.id.searchBotton);
		button.setImageDrawable(theme.getSearchButton());
		button.setOnClickListener(this);
		button = (ImageButton) search.findViewById(R.id.search_voice_btn);
		button.setImageDrawable(theme.getVoiceButton());
		button.setOnClickListener(this);
		return search;
	}

	/** The analog clock with the theme's dial and hands. */
	private View createClockWidget() {
		ThemeManager theme = ThemeManager.getInstance();
		AnalogClock clock = (AnalogClock) mInflater.inflate(R.layout.widget_clock, mWorkspace.getScreen(0), false);
		// AnalogClock takes Icons for its dial and hands, so each theme drawable is first drawn
		// into a bitmap by toIcon.
		clock.setDial(toIcon(theme.getDial()));
		clock.setHourHand(toIcon(theme.getHourHand()));
		clock.setMinuteHand(toIcon(theme.getMinuteHand()));
		return clock;
	}

	private static Icon toIcon(Drawable drawable) {
		// A drawable with no intrinsic size (-1) or size 0 still gets a 1 by 1 bitmap, since
		// createBitmap rejects sizes below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return Icon.createWithBitmap(bitmap);
	}

	/** The desktop views of the LiveHome widgets. */
	private ArrayList<View> getWidgetViews() {
		ArrayList<View> views = new ArrayList<View>();
		// Every workspace child is read through getScreen, as a CellLayout, and only children
		// tagged with a LiveHomeWidget are kept.
		for (int i = 0; i < mWorkspace.getChildCount(); i++) {
			CellLayout screen = mWorkspace.getScreen(i);
			for (int j = 0; j < screen.getChildCount(); j++) {
				if (screen.getChildAt(j).getTag() instanceof LiveHomeWidget) {
					views.add(screen.getChildAt(j));
				}
			}
		}
		return views;
	}

	/** Builds a widget's view again in its cell, so that it shows its data as it is now. */
	private void rebuildWidgetView(View old) {
		// The old widget object becomes the new view's tag, so its id and place are unchanged.
		View view = createWidgetView((Widget) old.getTag());
		// The new view takes the old index and layout params, so it keeps its cell and span; when
		// the factory gives null, the old view stays.
		if (view != null) {
			CellLayout screen = (CellLayout) old.getParent();
			int index = screen.indexOfChild(old);
			screen.removeViewAt(index);
			screen.addView(view, index, old.getLayoutParams());
		}
	}

	/**
	 * A chooser's result as a desktop widget in the first free cells of the current screen,
	 * saved in the favorites: the widget of the xml file lhWidgetXmlRes, a LiveHome clock
	 * (custom_widget) or the weather widget. The result is the widget's intent, with its cities
	 * by id.
	 */
	private void completeAddLHWidget(Intent data) {
		LiveHomeWidget widget = null;
		// The result is tried in order as an xml resource id, then a custom_widget clock name,
		// then the weather marker; any other result adds nothing.
		int xmlRes = data.getIntExtra(SystemConst.LIVEHOME_WIDGET_XMLRES, 0);
		if (xmlRes != 0) {
			widget = LHWidgetXmlReader.getInstance().parser(getResources().getXml(xmlRes));
		} else if (data.getStringExtra("custom_widget") != null) {
			widget = LiveHomeWidget.makeLHClock(data.getStringExtra("custom_widget"));
		} else if ("LHHOME_WEATHER".equals(data.getStringExtra("EXTRA_CUSTOM_WIDGET"))) {
			widget = LiveHomeWidget.makeWeather();
		}
		if (widget == null) {
			return;
		}
		// The city ids are added before the intent is stored in the widget, so the saved intent
		// names its cities by id.
		putCityIds(data);
		widget.intent = data;
		int[] cell = new int[2];
		int screen = mWorkspace.getCurrentScreen();
		// Only the current screen is searched with the widget's span; a full screen shows a toast
		// and saves nothing.
		if (!mWorkspace.getScreen(screen).findVacantCell(cell, widget.spanX, widget.spanY)) {
			Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
			return;
		}
		View view = createWidgetView(widget);
		if (view == null) {
			return;
		}
		// The view is built before saving, so a widget without a view is never written to the
		// favorites.
		LauncherModel.addOrMoveItemInDatabase(this, widget, LauncherProvider.CONTAINER_DESKTOP, screen, cell[0], cell[1]);
		mWorkspace.addInScreen(view, screen, cell[0], cell[1], widget.spanX, widget.spanY);
	}

	/**
	 * Adds the ids of a clock's or weather result's cities as cityid and travelcityid, the form
	 * that CityDB.getCityInfoById reads back: the stored intent (toURI) drops a Parcelable.
	 */
	private static void putCityIds(Intent data) {
		// Any of the three keys sets cityid, and when several are present the last one in this
		// order wins: with both city_info and weathercity, the weathercity number is kept.
		for (String key : new String[] {"city_info", "homeCity", "weathercity"}) {
			CityInfo city = data.getParcelableExtra(key);
			if (city != null) {
				data.putExtra("cityid", city.num);
			}
		}
		CityInfo travel = data.getParcelableExtra("travelCity");
		if (travel != null) {
			data.putExtra("travelcityid", travel.num);
		}
	}

	/**
	 * Another event for the calendar event widget whose row id is the result's itemId: the
	 * result becomes its stored intent and its view is built again.
	 */
	private void completeChangeCalendarEvent(Intent data) {
		// A missing itemId gives -1, which matches only a widget whose id is still -1.
		long id = data.getLongExtra("itemId", -1);
		for (View view : getWidgetViews()) {
			LiveHomeWidget widget = (LiveHomeWidget) view.getTag();
			if (widget.id == id) {
				widget.intent = data;
				// The widget is saved at its current place so the new intent is stored, then its
				// view is rebuilt from that intent.
				LauncherModel.addOrMoveItemInDatabase(this, widget, widget.container, widget.screen, widget.cellX,
						widget.cellY);
				rebuildWidgetView(view);
			}
		}
	}

	/**
	 * Shows the desktop and dock items again from the favorites, with the custom titles and
	 * icons as they are now.
	 */
	public void reLoadUserItems() {
		// The desktop is emptied and every dock button reset to no launch info before loading, so
		// no item shows twice.
		mWorkspace.removeAllItems();
		for (int i = mDock.getChildCount() - 1; i >= 0; i--) {
			((ActionButton) mDock.getChildAt(i)).updateLaunchInfo(null);
		}
		sModel.loadUserItems(this);
	}

	public void onClick(View v) {
		Object tag = v.getTag();
		// The drawer button is checked before any tag, then folders, the folder title, apps and
		// the search views; other clicks do nothing.
		if (v instanceof ActionButton && ((ActionButton) v).getActionButtonIdent() == DRAWER_BUTTON) {
			if (isAllAppsVisible()) {
				closeAllApplications();
			} else {
				showAllApplications();
			}
		} else if (tag instanceof FolderInfo) {
			openFolder((TextView) v);
		} else if (v.getId() == R.id.folder_close) {
			closeFolder();
		} else if (tag instanceof ApplicationInfo) {
			Intent intent = ((ApplicationInfo) tag).intent;
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			// The icon's on-screen rectangle is set as the intent's source bounds through
			// IntentReflection before launch.
			IntentReflection.getInstance().setSourceBounds(intent,
					new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
			startActivitySafely(intent);
		} else if (v.getId() == R.id.search_voice_btn) {
			startActivitySafely(new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
		} else if (v.getId() == R.id.search_src_text || v.getId() == R.id.searchBotton) {
			startActivitySafely(new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH));
		}
	}

	void startActivitySafely(Intent intent) {
		// NEW_TASK starts each activity in a task of its own; a missing activity or a refused
		// permission shows a toast instead of escaping as an exception.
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
		// An unset binding reads "0", which matches neither action, so nothing happens.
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

	/** The LiveHome widget list: the chosen kind's chooser is started for a result placed on the desktop. */
	public void showLHWidgetDialog() {
		final ListAdapter adapter = LiveHomeWidgetHelper.getInstance().getSelectActionAdapter();
		new AlertDialog.Builder(this).setTitle(R.string.launcher_lhwidgets)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The chosen entry's intent starts its chooser, whose result comes back to
						// onActivityResult under REQUEST_PICK_LHWIDGET.
						startActivityForResult(((LiveHomeWidgetHelper.LHWidgetBean) adapter.getItem(which))
								.getLHWidgetIntent(), REQUEST_PICK_LHWIDGET);
					}
				}).show();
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

	/** Opens the drawer of the stored style, the grid or the list, with the menu bar over it. */
	void showAllApplications() {
		closeFolder();
		// A true style shows the list drawer; otherwise the grid opens through AllAppsView.
		if (LiveHomeSettingsHelper.getDrawerStyle(this)) {
			getApplicationListView().setVisibility(View.VISIBLE);
		} else {
			((AllAppsView) getApplicationsGrid()).open(false);
		}
		mMenuHandle.updateMenuHandle();
		mMenuHandle.setVisibility(View.VISIBLE);
	}

	boolean isAllAppsVisible() {
		return getApplicationsGrid().getVisibility() == View.VISIBLE
				|| getApplicationListView().getVisibility() == View.VISIBLE;
	}

	void closeAllApplications() {
		View grid = getApplicationsGrid();
		// The grid is closed only if it is an AllAppsView, the list is only hidden, and the search
		// bar and menu bar are hidden with them.
		if (grid instanceof AllAppsView) {
			((AllAppsView) grid).close(false);
		}
		View list = getApplicationListView();
		if (list != null) {
			list.setVisibility(View.GONE);
		}
		mQuickSearchBar.hideSearchBar();
		mMenuHandle.setVisibility(View.GONE);
	}

	/** Back closes an open folder or the drawer first. */
	@Override
	public void onBackPressed() {
		// Each press closes one layer: the folder first, then the drawer, and only then the
		// default back handling.
		if (mOpenFolder != null) {
			closeFolder();
		} else if (isAllAppsVisible()) {
			closeAllApplications();
		} else {
			super.onBackPressed();
		}
	}

	private void startManager() {
		startActivityForResult(new Intent(this, LiveHomeManagerActivityNew.class), REQUEST_MANAGER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ADD, 0, R.string.menu_add).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_ADD_FOLDER, 0, R.string.add_folder).setIcon(R.drawable.ic_launcher_folder);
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
		case MENU_ADD_FOLDER:
			addFolder();
			return true;
		case MENU_WALLPAPER:
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
					getString(R.string.chooser_wallpaper)));
			return true;
		case MENU_MANAGER:
			startManager();
			return true;
		case MENU_SETTINGS:
			// Settings use the manager's request code, so their restart and update results are
			// handled the same way.
			startActivityForResult(new Intent(this, MyLauncherSettings.class), REQUEST_MANAGER);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 119 from the manager or the settings restarts the launcher, 120 applies the changed
	 * prefs. A widget chooser's or a calendar event widget's RESULT_OK adds or changes a widget;
	 * a cancelled one changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes are tested before request codes, so the restart and update results act
		// alike whichever activity sent them.
		if (resultCode == SystemConst.RESULT_FINISH_ACTIVITY) {
			restart();
		} else if (resultCode == SystemConst.RESULT_UPDATE_PARAMS) {
			loadPrefs();
		} else if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_PICK_LHWIDGET) {
				completeAddLHWidget(data);
			} else if (requestCode == REQUEST_CALENDAR_EVENT) {
				completeChangeCalendarEvent(data);
			}
		}
	}
}
