/*
 * Shows the device's running services so they can be stopped. On platforms above 2.1 it only opens
 * the system Settings running-services screen and shows a description with a link back to it. On
 * 2.1 and below, refresh() starts a worker thread that queries ActivityManager, drops system and
 * listed processes, and wraps each remaining service in a DetailService with its process row and
 * application info. The thread then builds a new adapter, and updateView installs it on the UI
 * thread. appSet holds the checked package names and is shared by the row click handler, the kill
 * button and the adapter's getView.
 */
package com.mo.android.livehome.taskmgr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.LiveHomeSettingsHelper;
import com.mo.android.livehome.R;
import com.mo.android.livehome.StretchScrollEffect;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.util.Common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServiceActivity extends Activity {
	/**
	 * Option menu item ids, offset from Menu.FIRST and matched in onOptionsItemSelected.
	 */
	private static final int MENU_REFRESH = Menu.FIRST + 1;
	private static final int MENU_SETTING = Menu.FIRST + 2;
	private static final int MENU_EXIT = Menu.FIRST + 3;

	public static final int MENU_IS_SELECT = 1;

	public static final int MENU_SWITCH = 2;
	public static final int MENU_DETAIL = 3;

	/**
	 * Positions in the R.array.operation list that getTaskMenuDialog switches on: 0 stops the
	 * package's service and 3 opens the installed-app details screen.
	 */
	public static final int MENU_KILL = 0;

	/**
	 * Button that stops the service of every checked package; onDestroy clears its background
	 * drawable's callback.
	 */
	private View killProcView;

	/**
	 * Package names currently checked. Each query adds every listed package, clickTheApp toggles
	 * single entries, getView draws the check marks from it and the kill button iterates it.
	 */
	private Set<String> appSet = new HashSet<String>();

	/**
	 * Assigned only on the 2.1-and-below path of initView, which is also the only path where
	 * refresh queries it.
	 */
	protected ActivityManager activityManager;

	private ListView mServiceListView;

	private android.widget.TextView txtViewDesc;
	private android.widget.TextView txtViewStartService;

	/**
	 * Replaced on the worker thread by getRunningService and attached to the list only in
	 * updateView.
	 */
	private ServiceListAdapter adapter;
	private PackagesInfo packagesInfo;
	private ProcessInfo processInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Above 2.1 the system screen is opened right away, before this activity's own view is
		// built.
		if (Common.getSdkVersion() > Build.VERSION_CODES.ECLAIR_MR1) {// > 2.1
			startSystemServiceMgr();
		}
		// The window feature must be requested before setContentView, which initView calls.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so package information reflects installs and removals made while
		// the activity was away.
		packagesInfo = new PackagesInfo(this);
		refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dropping the drawable's callback removes its reference back to the view.
		Drawable taskmgrBG = killProcView.getBackground();
		if (taskmgrBG != null)
			taskmgrBG.setCallback(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.task_refresh)
				.setIcon(R.drawable.ic_refresh).setAlphabeticShortcut('R');
		menu.add(0, MENU_SETTING, 0, R.string.task_setting)
				.setIcon(R.drawable.ic_launcher_appwidget)
				.setAlphabeticShortcut('S');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			this.refresh();
			break;
		case MENU_SETTING:
			Intent it = new Intent(this, TaskManagerSetting.class);
			startActivity(it);
			break;
		case MENU_EXIT:
			this.setResult(12);
			this.finish();
		}
		return true;
	}

	/**
	 * Opens Settings' running services screen by explicit class name. Any exception, such as the
	 * screen not existing, is swallowed and the caller carries on.
	 */
	private void startSystemServiceMgr() {
		try {
			Intent it = new Intent();
			it.setClassName("com.android.settings",
					"com.android.settings.RunningServices");
			startActivity(it);
		} catch (Exception e) {
		}
	}

	private void initView() {
		this.setContentView(R.layout.service);
		mServiceListView = (ListView) this.findViewById(R.id.listbody);

		txtViewDesc = (TextView) findViewById(R.id.txtViewDesc);
		killProcView = findViewById(R.id.textview_killproc);

		txtViewStartService = (TextView) findViewById(R.id.txtviewService);

		// Above 2.1 only the description and the link are shown and the method returns early, so
		// nothing below is set up and activityManager stays null.
		if (Common.getSdkVersion() > Build.VERSION_CODES.ECLAIR_MR1) {// > 2.1
			txtViewDesc.setVisibility(View.VISIBLE);
			txtViewStartService.setVisibility(View.VISIBLE);

			mServiceListView.setVisibility(View.GONE);
			killProcView.setVisibility(View.GONE);

			txtViewStartService.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSystemServiceMgr();
				}
			});
			return;
		}

		mServiceListView.setOnTouchListener(new StretchScrollEffect(this,
				mServiceListView));
		mServiceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		activityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		packagesInfo = new PackagesInfo(this);

		mServiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				DetailService ds = adapter.getItem(position);
				clickTheApp(view, ds.getPackageName());
			}
		});

		((TextView) killProcView).setText(R.string.task_killservices);
		// Stops each checked package's service and then queries again; the new query re-checks
		// every package still listed.
		killProcView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				for (String item : appSet) {
					killService(item);
				}

				refresh();
			}
		});
	}

	/**
	 * Scans the adapter's current items linearly and returns the first one with this package name,
	 * or null if none match. It needs an adapter built by a completed query.
	 */
	private DetailService getDetailService(String pkgName) {
		int nCount = adapter.getCount();

		for (int i = 0; i < nCount; i++) {
			DetailService dt = adapter.getItem(i);
			if (dt.getPackageName().equals(pkgName)) {
				return dt;
			}
		}

		return null;
	}

	/**
	 * On 2.1 and below, stops the service component of the first listed entry for this package. On
	 * newer platforms it does nothing. Exceptions are printed and not rethrown.
	 */
	private void killService(String pkgName) {
		try {
			if (Common.getSdkVersion() <= Build.VERSION_CODES.ECLAIR_MR1) {// <= 2.1
				DetailService dtservice = getDetailService(pkgName);
				if (dtservice != null) {
					stopService(new Intent().setComponent(dtservice
							.getServiceInfo().service));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the package in appSet and swaps the row's check image at once without reloading the
	 * list; getView draws the same state when the row is recycled.
	 */
	public void clickTheApp(View view, String pkgName) {
		ImageView imgView = (ImageView) view.findViewById(R.id.app_selected);
		if (appSet.contains(pkgName)) {
			appSet.remove(pkgName);
			imgView.setImageResource(R.drawable.btn_check_off);
		} else {
			appSet.add(pkgName);
			imgView.setImageResource(R.drawable.btn_check_on);
		}
	}

	/**
	 * The query runs off the UI thread. updateView() then posts the new adapter back to the UI
	 * thread.
	 */
	public void refresh() {
		// Above 2.1 no query runs and the list stays hidden.
		if (Common.getSdkVersion() <= Build.VERSION_CODES.ECLAIR_MR1) {// <= 2.1
			// A fresh ProcessInfo is created before the thread starts, because getRunningService
			// reads it from there.
			processInfo = new ProcessInfo();
			new Thread() {
				@Override
				public void run() {
					getRunningService();
					updateView();
				}
			}.start();
		}
	}

	public PackagesInfo getPackagesInfo() {
		return packagesInfo;
	}

	public ProcessInfo getProcessInfo() {
		return this.processInfo;
	}

	/**
	 * Asks for at most 100 running services, skips the excluded ones and builds a DetailService
	 * for each of the rest. Every kept package is added to appSet, and the method finishes by
	 * creating a new adapter.
	 */
	private void getRunningService() {
		List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager
				.getRunningServices(100);

		ArrayList<DetailService> list = new ArrayList<DetailService>();
		for (ActivityManager.RunningServiceInfo ts : runningServiceInfoList) {

			// Skipped: services not started whose clientLabel reads 0, services with a negative
			// activeSince, and processes that are system or com.android.phone, start with android
			// or com.android.inputmethod, or equal one of the listed names ignoring case.
			if ((ts != null && !ts.started && getClientLabel(ts) == 0)
					|| (ts != null && ts.process.equals("system"))
					|| (ts.activeSince < 0)
					|| (ts.process.equals("com.android.phone"))
					|| (ts != null && ts.process.startsWith("android"))
					|| (ts.process.startsWith("com.android.inputmethod"))
					|| (ts.process.equalsIgnoreCase("com.android.alarmclock"))
					|| (ts.process.equalsIgnoreCase("com.google.process.gapps"))
					|| (ts.process.equalsIgnoreCase("com.htc.android.mail"))
					|| (ts.process
							.equalsIgnoreCase("com.motorola.android.vvm"))
					|| (ts.process
							.equalsIgnoreCase("android.process.acore")))
				continue;
			// Drops services whose flags have bit 8 set. For example, flags 9 gives 9 & 8 = 8 and
			// is skipped. Since refresh only queries at 2.1 and below, this check takes effect
			// only at exactly ECLAIR_MR1.
			if (Common.getSdkVersion() >= Build.VERSION_CODES.ECLAIR_MR1
					&& (getFlags(ts) & FLAG_PERSISTENT_PROCESS) != 0)
				continue;

			DetailService ds = new DetailService(this, ts);
			ds.fetchPsRow(processInfo);
			ds.fetchApplicationInfo(packagesInfo);
			list.add(ds);
			// Every listed package starts checked, so pressing the kill button right after a
			// refresh targets all shown services.
			appSet.add(ds.getPackageName());
		}

		adapter = new ServiceListAdapter(this, list);
	}

	/**
	 * Reads clientLabel by reflection. If the field is missing or unreadable it returns 1, so the
	 * clientLabel test never excludes such a service.
	 */
	public int getClientLabel(ActivityManager.RunningServiceInfo info) {
		int result = 1;
		try {
			Field field = ActivityManager.RunningServiceInfo.class
					.getDeclaredField("clientLabel");
			field.setAccessible(true);
			result = field.getInt(info);
		} catch (Exception e) {
		}
		return result;
	}

	public static final int FLAG_PERSISTENT_PROCESS = 8;

	/**
	 * Reads flags by reflection. The fallback of 1 has bit 8 clear, so the persistent-process test
	 * keeps a service whose flags can't be read.
	 */
	public int getFlags(ActivityManager.RunningServiceInfo info) {
		int result = 1;
		try {
			Field field = ActivityManager.RunningServiceInfo.class
					.getDeclaredField("flags");
			field.setAccessible(true);
			result = field.getInt(info);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Runs on the UI thread after the worker thread has assigned adapter. It shows free memory,
	 * stops the title bar spinner and attaches the new adapter.
	 */
	private void updateView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				long availableSize = MemoryStatus
						.getFreeMemory(activityManager);
				setMemoryTip(getString(R.string.memory_available,
						MemoryStatus.formatSize(availableSize)));

				setProgressBarIndeterminateVisibility(false);
				mServiceListView.setAdapter(adapter);
			}

		});
	}

	/**
	 * The memory text goes to the parent activity's title, for example the hosting tab activity;
	 * without a parent it is dropped.
	 */
	private void setMemoryTip(String text) {
		Activity parent = getParent();
		if (parent != null)
			parent.setTitle(text);
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView appName;
		TextView appSize;
		ImageView appSelected;
	}

	/**
	 * One row per DetailService, with the list position as the item id.
	 */
	public final class ServiceListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private ArrayList<DetailService> list;
		private ServiceActivity ctx;
		private PackageManager pm;
		private int itemHeight;

		public ServiceListAdapter(ServiceActivity context,
				ArrayList<DetailService> list) {

			mInflater = LayoutInflater.from(context);
			this.list = list;
			ctx = context;
			pm = ctx.getPackageManager();
			// Read once per adapter; a new adapter is built on every query, so a changed height
			// setting applies after the next refresh.
			itemHeight = LiveHomeSettingsHelper.getTaskmgrItemHeight(ctx);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public DetailService getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DetailService ds = list.get(position);
			// The service component's package decides the check state and the own-package size
			// factor; the icon and the label fallback use ds.getPackageName().
			String pkgName = ds.getServiceInfo().service.getPackageName();
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.task_item, null);
				// Each row gets full width and the configured fixed height.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, itemHeight);
				((LinearLayout) convertView).setLayoutParams(layoutParams);

				holder = new ViewHolder();
				holder.appName = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.appSize = (TextView) convertView
						.findViewById(R.id.app_size);

				holder.appSelected = (ImageView) convertView
						.findViewById(R.id.app_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Drawable d = null;
			if (d != null)
				holder.appName.setCompoundDrawablesWithIntrinsicBounds(d, null,
						null, null);
			else {
				// The application icon is shrunk to a thumbnail. If the package is not found, the
				// trace is printed and the row keeps whatever icon it had.
				try {
					holder.appName
							.setCompoundDrawablesWithIntrinsicBounds(
									Utilities.createIconThumbnail(
											pm.getApplicationIcon(ds
													.getPackageName()), ctx
													.getBaseContext()), null,
									null, null);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			String title = ds.getTitle();

			if (title == null)
				holder.appName.setText(ds.getPackageName());
			else
				holder.appName.setText(title);

			// The check image is set on every bind so a recycled row never shows another package's
			// state.
			if (appSet.contains(pkgName)) {
				holder.appSelected.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_check_on));
			} else {
				holder.appSelected.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_check_off));
			}

			ProcessInfo.PsRow row = ds.getPsrow();
			// Without a process row the size field is hidden; a recycled row with one shows it again.
			if (row == null) {
				holder.appSize.setVisibility(View.GONE);
				holder.appSize.setText(R.string.memory_unknown);
			} else {
				holder.appSize.setVisibility(View.VISIBLE);
				// The row's mem value is scaled by 100, or by 90 for this launcher's own package,
				// and formatted as a byte size. For example, mem 2048 gives 204800 bytes, or
				// 184320 for the launcher.
				if (pkgName.equalsIgnoreCase("com.mo.android.livehome"))
					holder.appSize.setText(Formatter.formatFileSize(ctx,
							row.mem * 90));
				else
					holder.appSize.setText(Formatter.formatFileSize(ctx,
							row.mem * 100));
			}
			return convertView;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static final int MENU_CANCEL = 4;

	/**
	 * Builds a dialog listing R.array.operation. Position 0 stops ds's service, position 3 opens
	 * the system app details screen, and any other position does nothing.
	 */
	public Dialog getTaskMenuDialog(final DetailService ds, View view) {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.operation)
				.setItems(R.array.operation,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case MENU_KILL:

									killService(ds.getPackageName());

									// After stopping this app's own package no refresh is started.
									if (!ds.getPackageName().equals(
											getPackageName()))
										refresh();
									break;
								case MENU_DETAIL:
									Intent detailsIntent = new Intent();
									detailsIntent
											.setClassName(
													"com.android.settings",
													"com.android.settings.InstalledAppDetails");

									String pkgName = ds.getPackageName();

									// Before Froyo the details screen takes the package under the
									// long extra key; from Froyo on it reads "pkg".
									if (Common.getSdkVersion() < Build.VERSION_CODES.FROYO)
										detailsIntent
												.putExtra(
														"com.android.settings.ApplicationPkgName",
														pkgName);
									else
										detailsIntent.putExtra("pkg", pkgName);
									startActivity(detailsIntent);
									break;

								default:
									break;
								}

							}
						}).create();
	}

}
