/*
 * Lists the running background app processes so the user can tick which ones to kill, and
 * remembers the unticked packages between runs. onCreate builds the views and loads hideSet from a
 * stored '#'-joined string. Each onResume or menu refresh starts a worker thread that reads the
 * running processes, filters them, wraps each one in a DetailProcess, ticks it in appSet unless it
 * is in hideSet, and builds a new adapter; updateView then installs that adapter on the UI thread.
 * Taps move a package between appSet and hideSet, and hideSet is saved before any kill. Killing
 * uses restartPackage up to SDK 7 and a reflective killBackgroundProcesses call after that.
 */
package com.mo.android.livehome.taskmgr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.LiveHomeSettingsHelper;
import com.mo.android.livehome.R;
import com.mo.android.livehome.StretchScrollEffect;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.factory.PhoneModelFactory;
import com.mo.android.livehome.util.Common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessActivity extends Activity {

	protected static final String ACTION_LOAD_FINISH = "com.mo.android.livehome.taskmgr.ACTION_LOAD_FINISH";
	/**
	 * The task dialog compares the clicked item's position with these values, so they must follow
	 * the order of the entries in R.array.operation.
	 */
	public static final int MENU_KILL = 0;
	public static final int MENU_IS_SELECT = 1;
	public static final int MENU_SWITCH = 2;
	public static final int MENU_DETAIL = 3;
	public static final int MENU_CANCEL = 4;

	protected ActivityManager activityManager;

	private PackagesInfo packagesInfo;
	private ProcessInfo processInfo;
	private ListView mProcesslistView;
	private ProcessListAdapter adapter;
	/**
	 * Packages ticked for killing. getRunningProcess and clickTheApp fill it, and the kill button
	 * and the adapter's check icons read it.
	 */
	private Set<String> appSet = new HashSet<String>();
	/**
	 * Packages the user unticked. initHideSet loads it and saveAppsPref stores it, and
	 * getRunningProcess leaves these packages out of appSet.
	 */
	private Set<String> hideSet = new HashSet<String>();
	private View killProcView;

	private static final int MENU_REFRESH = Menu.FIRST + 1;
	private static final int MENU_SETTING = Menu.FIRST + 2;
	private static final int MENU_EXIT = Menu.FIRST + 3;
	
	List<Integer> SystemUid = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs inside initView, or
		// the framework throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		initView();
		TaskManagerUtil.enableNotification(getBaseContext());
		initHideSet();
	}

	private void initHideSet() {
		String tasks = TaskManagerUtil.getTaskApps(getBaseContext());
		// A null or empty stored value leaves hideSet empty, so the next scan ticks every listed
		// process. saveAppsPref writes "" for an empty set, which lands here again.
		if (tasks == null || tasks.equals("")) {
			return;
		}
		// For example, "a.b#c.d" adds "a.b" and "c.d".
		String[] arr = tasks.split("#");
		for (String task : arr) {
			hideSet.add(task);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume makes a new PackagesInfo, so getRunningProcess resolves packages against it
		// instead of the one made in initView.
		packagesInfo = new PackagesInfo(this);
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Clearing the drawable's callback stops the background from keeping a reference to the
		// view after the activity is gone.
		if (killProcView.getBackground() != null) {
			killProcView.getBackground().setCallback(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.task_refresh).setIcon(R.drawable.ic_refresh)
				.setAlphabeticShortcut('R');
		menu.add(0, MENU_SETTING, 0, R.string.task_setting).setIcon(R.drawable.ic_launcher_appwidget)
				.setAlphabeticShortcut('S');
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT:
			setResult(12);
			finish();
			break;
		case MENU_REFRESH:
			refresh();
			break;
		case MENU_SETTING:
			Intent intent = new Intent(this, TaskManagerSetting.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	private void initView() {

		setContentView(R.layout.taskmgr);
		mProcesslistView = (ListView) findViewById(R.id.listbody);
		// The stretch overscroll touch handler is only fitted on models that PhoneModelFactory
		// selects.
		if (PhoneModelFactory.isMBNeedStretchEffect()) {
		    mProcesslistView.setOnTouchListener(new StretchScrollEffect(this, mProcesslistView));
		}
		mProcesslistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packagesInfo = new PackagesInfo(this);
		mProcesslistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DetailProcess dp = adapter.getItem(position);
				// A tap only flips the row's tick; nothing is killed until the kill view is
				// clicked.
				clickTheApp(view, dp.getPackageName());
			}
		});

		mProcesslistView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final DetailProcess dp = (DetailProcess) parent.getItemAtPosition(position);
				getTaskMenuDialog(dp, view).show();
				return true;
			}
		});

		killProcView = findViewById(R.id.textview_killproc);
		((TextView) killProcView).setText(R.string.task_killproc);
		killProcView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hide set is saved first because killing this app's own package below ends
				// the process, and any later save would never run.
				saveAppsPref();
				Class<? extends ActivityManager> amclass = activityManager.getClass();
				// SDK 7 and below use restartPackage. Later versions look up
				// killBackgroundProcesses by reflection on the manager's runtime class.
				if (Common.getSdkVersion() <= Build.VERSION_CODES.ECLAIR_MR1) {
					for (String pkgName : appSet) {
						activityManager.restartPackage(pkgName);
					}
				} else {
					try {
						Method method = amclass.getDeclaredMethod("killBackgroundProcesses", String.class);
                        method.setAccessible(true);
                        // The try covers the whole loop, so one failed invoke stops the kills for
                        // the packages iterated after it.
                        for (String pkgName : appSet) {
                            // Killing this app's own process ends everything at once, so packages
                            // iterated after it are not killed and refresh does not run.
                            if (pkgName.equals("com.mo.android.livehome")) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } else {
                                method.invoke(activityManager, pkgName);
                            }
                        }
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				refresh();
			}
		});
	}
	
	/**
	 * Kills a single package by the same SDK split as the kill view. On SDK 7 and below, even this
	 * app's own package goes through restartPackage.
	 */
	private void killProcHighVersion(String pkgName) {
	    if (Common.getSdkVersion() <= Build.VERSION_CODES.ECLAIR_MR1) {
            activityManager.restartPackage(pkgName);
        } else if (pkgName.equals("com.mo.android.livehome")) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Class<? extends ActivityManager> amclass = activityManager.getClass();
            try {
                Method method = amclass.getDeclaredMethod("killBackgroundProcesses", String.class);
                method.setAccessible(true);
                method.invoke(activityManager, pkgName);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
	}

	public void clickTheApp(View view, String pkgName) {
		// The row's check icon is changed in place, so the list does not need a rebuild. A package
		// is never in both sets after a toggle: ticking "a.b" adds it to appSet and removes it
		// from hideSet, and unticking does the reverse.
		ImageView imgView = (ImageView) view.findViewById(R.id.app_selected);
		if (appSet.contains(pkgName)) {
			appSet.remove(pkgName);
			hideSet.add(pkgName);
			imgView.setImageResource(R.drawable.btn_check_off);
		} else {
			appSet.add(pkgName);
			hideSet.remove(pkgName);
			imgView.setImageResource(R.drawable.btn_check_on);
		}
	}

	public void refresh() {
		// The new ProcessInfo is made on the calling thread; the process list and adapter are
		// built off the UI thread, and only updateView touches views.
		processInfo = new ProcessInfo();
		// Listing processes and reading package data is slow, so it runs on this thread.
		// updateView hands the view work back to the UI thread.
		new Thread() {
			public void run() {
				getRunningProcess();
				updateView();
			}
		}.start();
	}

	public PackagesInfo getPackagesInfo() {
		return packagesInfo;
	}

	public ProcessInfo getProcessInfo() {
		return processInfo;
	}

	/**
	 * Builds the list behind the adapter and adds the shown, non-hidden packages to appSet. The
	 * adapter field is written here, on the worker thread, before updateView reads it.
	 */
	private void getRunningProcess() {
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager
				.getRunningAppProcesses();
		// The activity manager gives null, not an empty list, when nothing runs.
		if (runningAppProcessInfoList == null) {
			runningAppProcessInfoList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		}
		ArrayList<DetailProcess> list = new ArrayList<DetailProcess>();
		for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
			String processName = appProcess.processName;
			// System, telephony, "android*" and input-method processes, a few named packages, and
			// any foreground or visible process are left out of the list.
			if (processName.equals("system") || processName.equals("com.android.phone")
					|| processName.startsWith("android") || processName.startsWith("com.android.inputmethod")
					|| processName.equalsIgnoreCase("com.android.alarmclock")
					|| processName.equalsIgnoreCase("com.google.process.gapps")
					|| processName.equalsIgnoreCase("com.htc.android.mail")
					|| processName.equalsIgnoreCase("com.motorola.android.vvm")
					|| processName.equalsIgnoreCase("android.process.acore")
					|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				continue;
			}
			// Application info comes from packagesInfo, then package info, then the ps row from
			// the ProcessInfo made in refresh. isGoodProcess is checked only after all three are
			// fetched.
			DetailProcess dp = new DetailProcess(this, appProcess);
			dp.fetchApplicationInfo(packagesInfo);
			dp.fetchPackageInfo();
			dp.fetchPsRow(processInfo);

			if (dp.isGoodProcess()) {
				list.add(dp);
				// Both branches come to the same rule: add the package unless it is hidden. With
				// hideSet {"x"}, package "x" is listed but left unticked, and every other package
				// is ticked.
				if (hideSet.size() <= 0) {
					appSet.add(dp.getPackageName());
				} else {
					if (!hideSet.contains(dp.getPackageName())) {
						appSet.add(dp.getPackageName());
					}
				}
			}
		}
		adapter = new ProcessListAdapter(this, list);
	}

	private void updateView() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Free memory goes into the parent activity's title.
				// setProgressBarIndeterminateVisibility(false) clears the spinner made possible by
				// the window feature requested in onCreate.
				long availableSize = MemoryStatus.getFreeMemory(activityManager);
				setMemoryTip(getString(R.string.memory_available, MemoryStatus.formatSize(availableSize)));
				setProgressBarIndeterminateVisibility(false);
				mProcesslistView.setAdapter(adapter);
			}
		});
	}

	private void setMemoryTip(String text) {
		// getParent is non-null only when this activity is embedded in a host activity such as a
		// tab host. Run on its own, the memory text is dropped.
		Activity act = ProcessActivity.this.getParent();
		if (act != null) {
			act.setTitle(text);
		}
	}

	/**
	 * Builds the long-press menu for one row. The view is passed so that "select" can flip that
	 * row's check icon.
	 */
	public Dialog getTaskMenuDialog(final DetailProcess dp, final View view) {
		return new AlertDialog.Builder(ProcessActivity.this).setTitle(R.string.operation).setItems(
				R.array.operation, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case MENU_KILL:
							killProcHighVersion(dp.getPackageName());
							// After killing this app's own package the process is gone, so saving
							// and refreshing only happen for other packages.
							if (!dp.getPackageName().equals(getPackageName())) {
								saveAppsPref();
								refresh();
							}
							break;
						case MENU_IS_SELECT:
							clickTheApp(view, dp.getPackageName());
							break;
						case MENU_SWITCH:
							// getIntent can return null, for example when there is nothing to
							// switch to, and then the item does nothing.
							Intent intent = dp.getIntent();
							if (intent != null) {
								startActivity(intent);
							}
							break;
						case MENU_DETAIL:

							Intent i = new Intent();
							i.setClassName("com.android.settings",
									"com.android.settings.InstalledAppDetails");
							String pkgname = dp.getPackageName();
							// Settings' app-details screen reads the package name from a different
							// extra key before FROYO than from FROYO on.
							if (Common.getSdkVersion() < Build.VERSION_CODES.FROYO) {
								i.putExtra("com.android.settings.ApplicationPkgName", pkgname);
							} else {
								i.putExtra("pkg", pkgname);
							}
							startActivity(i);
							break;

						}
					}
				}).create();
	}

	/**
	 * Joins hideSet with '#' and drops the trailing separator, e.g. {"a.b", "c.d"} becomes
	 * "a.b#c.d". Empty names are skipped. With nothing to write, the empty string is stored.
	 */
	private void saveAppsPref() {
		StringBuffer buf = new StringBuffer();
		for (String pkgName : hideSet) {
			if (pkgName.equals("")) {
				continue;
			}
			buf.append(pkgName).append("#");
		}

		// The substring drops the trailing '#' added after the last name.
		TaskManagerUtil.setTaskApps(getBaseContext(),
				buf.length() > 0 ? buf.substring(0, buf.length() - 1) : "");
	}

	/**
	 * Binds each DetailProcess to a task_item row showing icon, title, memory size and a check
	 * icon taken from appSet.
	 */
	public final class ProcessListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<DetailProcess> list;
		private ProcessActivity ctx;
		private PackageManager pm;
		private int itemHeight;

		public ProcessListAdapter(ProcessActivity context, ArrayList<DetailProcess> list) {
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			ctx = context;
			pm = ctx.getPackageManager();
			itemHeight = LiveHomeSettingsHelper.getTaskmgrItemHeight(ctx);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public DetailProcess getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailProcess dp = list.get(position);
			ViewHolder holder;
			// Rows are inflated once and their child views are cached in a ViewHolder tag.
			// Recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.task_item, null);
				// Every row gets the fixed height read from the launcher settings when the adapter
				// was built.
				LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, itemHeight);
				((LinearLayout) convertView).setLayoutParams(layoutParams);
				holder = new ViewHolder();
				holder.appName = (TextView) convertView.findViewById(R.id.app_name);
				holder.appSize = (TextView) convertView.findViewById(R.id.app_size);
				holder.appSelected = (ImageView) convertView.findViewById(R.id.app_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Drawable d = null;
			if (d != null) {
				holder.appName.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			} else {
				// The row icon is the application's own icon, shrunk by
				// Utilities.createIconThumbnail.
				holder.appName.setCompoundDrawablesWithIntrinsicBounds(Utilities
						.createIconThumbnail(dp.getAppinfo().loadIcon(pm), getBaseContext()), null, null,
						null);
			}

			holder.appName.setText(dp.getTitle());
			String pkgName = dp.getPackageName();
			// The tick is taken from appSet on every bind, because a recycled row may still show
			// another package's state.
			if (appSet.contains(pkgName)) {
				holder.appSelected.setImageDrawable(ctx.getResources().getDrawable(R.drawable.btn_check_on));
			} else {
				holder.appSelected.setImageDrawable(ctx.getResources().getDrawable(R.drawable.btn_check_off));
			}

			ProcessInfo.PsRow row = dp.getPsrow();
			// With no ps row for the process, the memory text reads as unknown.
			if (row == null) {
				holder.appSize.setText(R.string.memory_unknown);
			} else {
				if (dp.getPackageName().equalsIgnoreCase("com.mo.android.livehome")) {
					// The ps row's mem is scaled before formatting, by 90 for this app's own
					// package and by 100 for others. For example, mem 500 shows as 50,000 bytes,
					// or 45,000 for the own package.
					holder.appSize.setText(Formatter.formatFileSize(ctx, row.mem * 90));
				} else {
					holder.appSize.setText(Formatter.formatFileSize(ctx, row.mem * 100));
				}
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView appName;
		TextView appSize;
		ImageView appSelected;
	}

	/**
	 * Collects the uids of the processes named system, com.android.phone or android.process.acore,
	 * matched ignoring case, in list order.
	 */
	public List<Integer> getSystemAppUid(List<ActivityManager.RunningAppProcessInfo> processes) {

		List<Integer> uids = new ArrayList<Integer>();

		for (ActivityManager.RunningAppProcessInfo process : processes) {

			if (process.processName.equalsIgnoreCase("system")
					|| process.processName.equalsIgnoreCase("com.android.phone")
					|| process.processName.equalsIgnoreCase("android.process.acore")) {
				Integer uid = getAppUid(process);
				uids.add(uid);
			}
		}

		return uids;
	}

	public int getAppUid(ActivityManager.RunningAppProcessInfo info) {

		// The pid is the fallback value when reading the uid field by reflection fails for any
		// reason, since the exception is swallowed.
		int uid = info.pid;

		try {
			Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("uid");
			field.setAccessible(true);
			uid = field.getInt(info);

		} catch (Exception e) {
		}

		return uid;
	}

	/**
	 * Loops over SystemUid, so that list must be set before this is called. Each Integer is
	 * unboxed for the == comparison.
	 */
	public boolean isSystemApp(ActivityManager.RunningAppProcessInfo info) {
		int uid = getAppUid(info);
		for (Integer item : SystemUid) {
			if (uid == item) {
				return true;
			}
		}

		return false;
	}
}
