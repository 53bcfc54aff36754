/*
 * Builds the launcher's two lists of items and keeps the drawer's adapter in step with them.
 * loadApplications asks the package manager for launcher activities and drops the hidden ones. It
 * passes each of the rest through makeApplication and applyActivity, which choose the custom title
 * and icon, the theme icon and the label, and the sorted result fills mApplicationsAdapter.
 * loadUserItems walks the favorites rows of LauncherProvider, builds application, folder and
 * widget items and binds them on the launcher; the static add, move and delete methods write items
 * back through the content resolver. updatePackage, addPackage and removePackage change single
 * drawer entries and do nothing before an adapter exists.
 */
package com.mo.android.livehome;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mo.android.livehome.appedit.AppListUtil;
import com.mo.android.livehome.appedit.CustomAppModel;
import com.mo.android.livehome.theme.ThemeManager;
import com.mo.android.livehome.util.BitmapReflection;
import com.mo.android.livehome.util.SUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The launcher's data: the launchable activities for the drawers (hidden apps left out, custom
 * titles and icons and the theme's icons applied) and the desktop and dock items of the
 * favorites table.
 */
public class LauncherModel {
	private static final String TAG = "LauncherModel";

	/**
	 * Made by the first loadApplications and replaced when a later load comes from a different
	 * launcher context; null before then.
	 */
	private ApplicationsAdapter mApplicationsAdapter;
	/**
	 * True only while loadApplications runs; the finally block clears it together with mRunning
	 * even when the load throws.
	 */
	private boolean mApplicationsLoading;
	private boolean mRunning;

	public ApplicationsAdapter getApplicationsAdapter() {
		return mApplicationsAdapter;
	}

	public boolean isApplicationsLoading() {
		return mApplicationsLoading;
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * Fills the drawer adapter with every launchable activity that is not hidden, sorted by
	 * title. Each launcher gets its own adapter, which later loads refill.
	 */
	void loadApplications(Launcher launcher) {
		mRunning = true;
		mApplicationsLoading = true;
		try {
			PackageManager manager = launcher.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> infos = manager.queryIntentActivities(mainIntent, 0);
			AppListUtil appUtil = new AppListUtil(launcher);
			Set<String> hidden = appUtil.getHideAppsList();
			Map<String, CustomAppModel> custom = appUtil.getCustomAppsList();
			ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
			// Each resolved activity is keyed with SUtil.getAppKey, and that one key drives both
			// the hidden test and the custom lookup; a null from custom.get leaves the activity's
			// own title and icon.
			for (ResolveInfo info : infos) {
				String appKey = SUtil.getAppKey(info);
				if (!hidden.contains(appKey)) {
					apps.add(makeApplication(launcher, info, custom.get(appKey)));
				}
			}
			Collections.sort(apps, new ApplicationsAdapter.ApplicationInfoComparator());
			// An adapter bound to another launcher context is not reused; a new one takes the
			// sorted list directly.
			if (mApplicationsAdapter == null || mApplicationsAdapter.getContext() != launcher) {
				mApplicationsAdapter = new ApplicationsAdapter(launcher, apps);
			} else {
				// With change notices off, the clear and the adds form one update, announced once
				// by the notifyDataSetChanged after the loop.
				mApplicationsAdapter.setNotifyOnChange(false);
				mApplicationsAdapter.clear();
				for (ApplicationInfo app : apps) {
					mApplicationsAdapter.add(app);
				}
				mApplicationsAdapter.notifyDataSetChanged();
			}
		} finally {
			mApplicationsLoading = false;
			mRunning = false;
		}
	}

	/**
	 * Reads the favorites and hands each desktop and dock item to the launcher: applications,
	 * folders and widgets by their item type; the applications in a folder go into its contents.
	 */
	void loadUserItems(Launcher launcher) {
		ContentResolver resolver = launcher.getContentResolver();
		Cursor c = resolver.query(LauncherProvider.CONTENT_URI, null, null, null, null);
		if (c == null) {
			return;
		}
		HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
		ArrayList<ApplicationInfo> inFolders = new ArrayList<ApplicationInfo>();
		try {
			while (c.moveToNext()) {
				ItemInfo item = null;
				// The type column chooses the builder: 0 an application, 2 a folder, every other
				// value a widget template.
				int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
				if (itemType == LauncherProvider.ITEM_TYPE_APPLICATION) {
					item = makeUserApplication(launcher, c);
				} else if (itemType == LauncherProvider.ITEM_TYPE_USER_FOLDER) {
					FolderInfo folder = new FolderInfo();
					folder.title = c.getString(c.getColumnIndexOrThrow("title"));
					item = folder;
				} else {
					item = makeUserWidget(c, itemType);
				}
				// Rows that no builder could use, such as an application with a bad intent or no
				// component, are skipped and never bound.
				if (item == null) {
					continue;
				}
				item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
				item.itemType = itemType;
				item.container = c.getLong(c.getColumnIndexOrThrow("container"));
				item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
				item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
				item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
				item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
				item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
				// Folders are indexed by their row id so that the applications whose container is
				// that id can find them after the loop.
				if (item instanceof FolderInfo) {
					folders.put(item.id, (FolderInfo) item);
				}
				// An application with a positive container is held back instead of bound; every
				// other item, desktop ones with container -100 included, goes straight to the
				// launcher.
				if (item.container > 0 && item instanceof ApplicationInfo) {
					inFolders.add((ApplicationInfo) item);
				} else {
					launcher.bindItem(item);
				}
			}
		} finally {
			c.close();
		}
		// Folder contents are filled only after the cursor is closed, so every folder row has been
		// read whatever order the rows came in; an application whose container names no loaded
		// folder is dropped.
		for (ApplicationInfo app : inFolders) {
			FolderInfo folder = folders.get(app.container);
			if (folder != null) {
				folder.contents.add(app);
			}
		}
	}

	/**
	 * Puts the item at the place given and saves it there: a new favorites row for an item not
	 * yet saved, else its row changes.
	 */
	static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX,
			int cellY) {
		// The place is set on the item before onAddToDatabase so that the values written carry the
		// new container, screen and cells.
		item.container = container;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;
		ContentValues values = new ContentValues();
		item.onAddToDatabase(values);
		ContentResolver resolver = context.getContentResolver();
		// An id of -1 marks an item with no row yet; the insert's uri gives its new id, and a null
		// uri leaves it at -1.
		if (item.id == -1) {
			Uri uri = resolver.insert(LauncherProvider.CONTENT_URI, values);
			if (uri != null) {
				item.id = ContentUris.parseId(uri);
			}
		} else {
			// Saved items are updated through their row uri, favorites/<_id>, which
			// LauncherProvider turns into an _id selection.
			resolver.update(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, item.id), values, null, null);
		}
	}

	/** Removes the item's row, and for a folder the rows of the applications in it. */
	static void deleteItemFromDatabase(Context context, ItemInfo item) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, item.id), null, null);
		if (item instanceof FolderInfo) {
			// The folder's applications hold its _id in container, so this second delete removes
			// them along with it.
			resolver.delete(LauncherProvider.CONTENT_URI, "container=?", new String[] { String.valueOf(item.id) });
		}
	}

	/**
	 * An application row. When its activity is not installed, the row's own title and drawable
	 * are shown, and starting it fails with a toast.
	 */
	private ApplicationInfo makeUserApplication(Context context, Cursor c) {
		Intent intent;
		try {
			// Both failures below return null, which loadUserItems takes as a row to skip.
			intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
		} catch (URISyntaxException e) {
			Log.w(TAG, "Bad intent in favorites", e);
			return null;
		}
		ComponentName component = intent.getComponent();
		if (component == null) {
			return null;
		}
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
		// An activity that is no longer installed gets a bare ResolveInfo holding only the
		// component's package and class names, so the item can still be built and placed.
		if (resolveInfo == null) {
			resolveInfo = new ResolveInfo();
			resolveInfo.activityInfo = new ActivityInfo();
			resolveInfo.activityInfo.packageName = component.getPackageName();
			resolveInfo.activityInfo.name = component.getClassName();
		}
		ApplicationInfo info = new ApplicationInfo(resolveInfo);
		info.intent = intent;
		// loadTitleAndIcon resolves the intent again; when that fails, the row's title is shown
		// and iconPackage is looked up as a drawable name of this package.
		if (!loadTitleAndIcon(context, info)) {
			info.title = c.getString(c.getColumnIndexOrThrow("title"));
			String iconName = c.getString(c.getColumnIndexOrThrow("iconPackage"));
			// getIdentifier gives 0 for an unknown name and a null name is treated the same, so
			// both fall back to ic_launcher_application.
			int id = iconName == null ? 0
					: context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
			info.icon = Utilities.createIconThumbnail(context.getResources().getDrawable(
					id != 0 ? id : R.drawable.ic_launcher_application), context);
		}
		return info;
	}

	/**
	 * A widget row: the template of its type (a LiveHome clock by its style), with the intent
	 * that its chooser gave; null for an unknown type.
	 */
	private static Widget makeUserWidget(Cursor c, int itemType) {
		// A type that getWidgetByType does not know is handed to makeLHClock as a clock style.
		Widget widget = LiveHomeWidget.getWidgetByType(itemType);
		if (widget == null) {
			widget = LiveHomeWidget.makeLHClock(itemType);
		}
		String uri = c.getString(c.getColumnIndexOrThrow("intent"));
		// Only LiveHomeWidget items carry an intent; a bad uri is logged and the widget is still
		// returned without one.
		if (widget instanceof LiveHomeWidget && uri != null) {
			try {
				((LiveHomeWidget) widget).intent = Intent.parseUri(uri, 0);
			} catch (URISyntaxException e) {
				Log.w(TAG, "Bad intent in favorites", e);
			}
		}
		return widget;
	}

	/** A drawer entry for the activity, with its custom title and icon when it has them. */
	private static ApplicationInfo makeApplication(Context context, ResolveInfo info, CustomAppModel custom) {
		ApplicationInfo application = new ApplicationInfo(info);
		// NEW_TASK with RESET_TASK_IF_NEEDED is the same flag pair that LauncherProvider writes
		// for default favorites.
		application.setActivity(new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		applyActivity(context, application, info.activityInfo, custom);
		return application;
	}

	/**
	 * Sets the title and icon of an application item from its installed activity; false when
	 * the activity is not installed.
	 */
	static boolean loadTitleAndIcon(Context context, ApplicationInfo info) {
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(info.intent, 0);
		if (resolveInfo == null) {
			return false;
		}
		// The custom entry is looked up by the item's appKey, so a desktop item gets the same
		// custom title and icon as its drawer entry.
		applyActivity(context, info, resolveInfo.activityInfo, new AppListUtil(context).getCustAppById(info.appKey));
		return true;
	}

	/**
	 * Title: the custom one, else the activity's label, else its class name. Icon: the custom
	 * one, else the theme's icon for the activity, else the activity's own.
	 */
	private static void applyActivity(Context context, ApplicationInfo info, ActivityInfo activityInfo,
			CustomAppModel custom) {
		PackageManager manager = context.getPackageManager();
		// Title and icon are both reset first so that a call with a null custom, such as a reset
		// from updatePackage, drops any earlier custom values.
		info.title = custom == null ? null : custom.myTitle;
		info.icon = null;
		if (custom != null && custom.myIcon != null && custom.myIcon.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(custom.myIcon, 0, custom.myIcon.length);
			// The decoded bitmap is marked with DisplayMetrics.DENSITY_DEFAULT before the
			// thumbnail is made from it.
			BitmapReflection.setDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
			info.icon = Utilities.createIconThumbnail(new BitmapDrawable(context.getResources(), bitmap), context);
		}
		if (info.icon == null) {
			info.icon = ThemeManager.getInstance().getIcon(manager, activityInfo);
		}
		// A custom title that SUtil.isEmpty rejects gives way to the activity's label, and a null
		// label gives way to the activity's class name.
		if (SUtil.isEmpty(info.title)) {
			info.title = activityInfo.loadLabel(manager);
		}
		if (info.title == null) {
			info.title = activityInfo.name;
		}
		try {
			// Install time feeds ApplicationInfoComparatorInstalledTime; a package the manager
			// cannot find gets 0, which sorts after every later install.
			info.firstInstallTime = manager.getPackageInfo(activityInfo.packageName, 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			info.firstInstallTime = 0;
		}
	}

	/**
	 * A new custom title or icon (or none, for a reset) of one activity reaches its drawer
	 * entry; the desktop and dock take it on Launcher.reLoadUserItems.
	 */
	public void updatePackage(Launcher launcher, String packageName, String className, CustomAppModel item) {
		ApplicationInfo info = findApplication(packageName, className);
		if (info != null) {
			// The intent must still resolve; for an activity gone from the device nothing changes.
			ResolveInfo resolveInfo = launcher.getPackageManager().resolveActivity(info.intent, 0);
			if (resolveInfo != null) {
				applyActivity(launcher, info, resolveInfo.activityInfo, item);
				// The entry is changed in place, so one notifyDataSetChanged redraws it.
				mApplicationsAdapter.notifyDataSetChanged();
			}
		}
	}

	/** Puts an activity that is shown again back into the drawer. */
	public void addPackage(Launcher launcher, String packageName, String className, CustomAppModel item) {
		// An entry already in the drawer is not added twice, and before the first load there is no
		// adapter to add to.
		if (mApplicationsAdapter == null || findApplication(packageName, className) != null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageName, className));
		ResolveInfo resolveInfo = launcher.getPackageManager().resolveActivity(intent, 0);
		if (resolveInfo != null) {
			mApplicationsAdapter.add(makeApplication(launcher, resolveInfo, item));
			// The whole adapter is sorted again by title so that the new entry takes its place in
			// order.
			mApplicationsAdapter.sort(new ApplicationsAdapter.ApplicationInfoComparator());
		}
	}

	/** Takes a hidden activity out of the drawer. */
	public void removePackage(Launcher launcher, String packageName, String className) {
		ApplicationInfo info = findApplication(packageName, className);
		if (info != null) {
			mApplicationsAdapter.remove(info);
		}
	}

	private ApplicationInfo findApplication(String packageName, String className) {
		if (mApplicationsAdapter == null) {
			return null;
		}
		ComponentName component = new ComponentName(packageName, className);
		// Entries are matched by their intent's component, from the last index down, so the last
		// of any duplicates is the one returned.
		for (int i = mApplicationsAdapter.getCount() - 1; i >= 0; i--) {
			ApplicationInfo info = mApplicationsAdapter.getItem(i);
			if (component.equals(info.intent.getComponent())) {
				return info;
			}
		}
		return null;
	}

	/** Newest install first. */
	public static class ApplicationInfoComparatorInstalledTime implements Comparator<ApplicationInfo> {
		public final int compare(ApplicationInfo a, ApplicationInfo b) {
			// Larger install times come first: with a at 100 and b at 200 the result is 1, so b
			// sorts before a; equal times give 0.
			return a.firstInstallTime < b.firstInstallTime ? 1 : a.firstInstallTime == b.firstInstallTime ? 0 : -1;
		}
	}
}
