/*
 * Robolectric tests of the task manager screens: the process list with its checked kill and the
 * stored set of spared apps, the rules that leave system and visible processes out, the settings
 * screen's notification toggle and row-height dialog, the tab host, the services adapter and the
 * uninstall screen. The helper run keeps mProcesses and the package manager in step, and
 * startProcesses hands the list as it stands to the shadow activity manager before the screen is
 * built. Lists that a worker thread fills are awaited by polling while idling the main looper.
 */
package com.mo.android.livehome.taskmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Grows with each run call and is cleared only by a test; every startProcesses shows its
	 * current contents.
	 */
	private final List<RunningAppProcessInfo> mProcesses = new ArrayList<RunningAppProcessInfo>();

	private void run(String name, int importance) {
		// Pids count up from 1000, so each process is distinct, and the package list names only
		// the process itself so it maps to its own installed package.
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1000 + mProcesses.size(), new String[] {name});
		info.importance = importance;
		mProcesses.add(info);
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = name;
		pkg.applicationInfo.processName = name;
		// Row titles show this label, so "Label " plus the package name ties a row to its process.
		pkg.applicationInfo.nonLocalizedLabel = "Label " + name;
		shadowOf(mContext.getPackageManager()).installPackage(pkg);
	}

	private ShadowActivityManager activityManager() {
		return shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
	}

	/** Waits for the list that a worker thread fills and the main thread shows. */
	private static ListView shownList(Activity activity, int id) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(id);
		// Up to 500 passes of 10 ms, about five seconds, idling each time so the adapter the
		// worker posts gets set; on timeout the adapter stays null and the caller's next use
		// fails.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	private static View row(ListView list, int position) {
		// A fresh row comes straight from the adapter, so no layout pass is needed and off-screen
		// positions work too.
		return list.getAdapter().getView(position, null, list);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.app_name)).getText().toString();
	}

	private static int check(View row) {
		// The check mark is compared by the resource id its drawable was made from, btn_check_on
		// or btn_check_off.
		return shadowOf(((ImageView) row.findViewById(R.id.app_selected)).getDrawable()).getCreatedFromResId();
	}

	private ListView startProcesses() throws InterruptedException {
		// The current mProcesses is handed over on each start, so later run or clear calls change
		// the next list.
		activityManager().setProcesses(mProcesses);
		return shownList(Robolectric.buildActivity(ProcessActivity.class).setup().get(), R.id.listbody);
	}

	@Test
	public void appsTabListsBackgroundAppsAndKillsTheCheckedOnes() throws Exception {
		// An empty stored list spares no app, so every row starts checked, as the check on the
		// second row shows.
		TaskManagerUtil.setTaskApps(mContext, "");
		// The stored row height of 90 comes back as each row's layout height.
		mContext.getSharedPreferences("launcher.preferences.almostnexus", 0).edit().putInt("taskmgr_itemheight", 90).commit();
		// Of these four only one (cached) and two (service) are listed: the foreground process and
		// the one named system are left out.
		run("com.example.one", RunningAppProcessInfo.IMPORTANCE_CACHED);
		run("com.example.front", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		run("system", RunningAppProcessInfo.IMPORTANCE_CACHED);
		run("com.example.two", RunningAppProcessInfo.IMPORTANCE_SERVICE);
		ListView list = startProcesses();
		assertEquals(2, list.getAdapter().getCount());
		View one = row(list, 0);
		View two = row(list, 1);
		assertEquals("Label com.example.one", title(one));
		assertNotNull(((TextView) one.findViewById(R.id.app_name)).getCompoundDrawables()[0]);
		// With no memory figure for the process, the size field shows memory_unknown.
		assertEquals(mContext.getString(R.string.memory_unknown),
				((TextView) one.findViewById(R.id.app_size)).getText().toString());
		assertEquals(R.drawable.btn_check_on, check(two));
		assertEquals(90, two.getLayoutParams().height);

		// A tap unchecks the second app: the kill spares it and stores it, so it starts unchecked next time.
		list.performItemClick(two, 1, 1);
		// The kill button belongs to the activity that hosts the list.
		Activity activity = (Activity) list.getContext();
		activity.findViewById(R.id.textview_killproc).performClick();
		// Only the checked app is ended.
		assertEquals("com.example.one", activityManager().getBackgroundPackage());
		// The unchecked package becomes the stored task-apps string, and a fresh list reads it
		// back as unchecked.
		assertEquals("com.example.two", TaskManagerUtil.getTaskApps(mContext));
		list = startProcesses();
		assertEquals(R.drawable.btn_check_on, check(row(list, 0)));
		assertEquals(R.drawable.btn_check_off, check(row(list, 1)));

		// Checked again before a kill, it is checked again next time.
		list.performItemClick(row(list, 1), 1, 1);
		((Activity) list.getContext()).findViewById(R.id.textview_killproc).performClick();
		// Checking the app again before a kill takes it out of the stored string, so it starts
		// checked once more.
		assertEquals(R.drawable.btn_check_on, check(row(startProcesses(), 1)));
	}

	@Test
	public void systemAndVisibleProcessesAreLeftOutAndNoProcessIsAnEmptyList() throws Exception {
		// Cached importance would let these in, so leaving them out goes by process name.
		for (String name : new String[] {"com.android.phone", "android.process.media", "com.android.inputmethod.latin",
				"com.google.process.gapps", "com.android.alarmclock"}) {
			run(name, RunningAppProcessInfo.IMPORTANCE_CACHED);
		}
		// A visible process is left out just like a foreground one.
		run("com.example.visible", RunningAppProcessInfo.IMPORTANCE_VISIBLE);
		run("com.example.kept", RunningAppProcessInfo.IMPORTANCE_SERVICE);
		// A second process whose package list names the kept package; the count of one shows it
		// adds no second row.
		mProcesses.add(new RunningAppProcessInfo("com.example.kept:remote", 99, new String[] {"com.example.kept"}));
		mProcesses.get(mProcesses.size() - 1).importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		ListView list = startProcesses();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Label com.example.kept", title(row(list, 0)));

		mProcesses.clear();
		// With no process at all the adapter is still set, only empty, so shownList returns
		// without timing out.
		assertEquals(0, startProcesses().getAdapter().getCount());
	}

	@Test
	public void notificationFollowsItsSettingAndOpensTheTaskManager() {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		TaskManagerSetting setting = Robolectric.buildActivity(TaskManagerSetting.class).setup().get();
		ListView prefs = setting.getListView();
		// Position 2 toggles the notification: the first click posts it, the second cancels it.
		prefs.performItemClick(null, 2, 2);
		// It is posted under NOTIFY_ID, is ongoing, and its content intent opens
		// TaskManagerActivity.
		Notification notification = shadowOf(nm).getNotification(TaskManagerUtil.NOTIFY_ID);
		assertEquals(new ComponentName(mContext, TaskManagerActivity.class),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent());
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);

		prefs.performItemClick(null, 2, 2);
		assertNull(shadowOf(nm).getNotification(TaskManagerUtil.NOTIFY_ID));

		// A new row height is the one handed back to the caller.
		prefs.performItemClick(null, 1, 1);
		// The height dialog is the latest one; its seek bar is the content view's second child.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setProgress(50);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive click posted before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Seek-bar progress 50 must come back as 80 in the itemHeight extra of the screen's result
		// intent.
		assertEquals(80, shadowOf(setting).getResultIntent().getIntExtra("itemHeight", 0));
	}

	@Test
	public void tabsAndServicesScreen() {
		TaskManagerActivity tabs = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		// The tab with tag "3" hosts UninstallActivity through an intent.
		assertEquals(new ComponentName(mContext, UninstallActivity.class),
				shadowOf(shadowOf(host).getSpecByTag("3")).getContentAsIntent().getComponent());
		ServiceActivity services = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		// Setting up the services screen starts the system RunningServices settings activity.
		assertEquals(new ComponentName("com.android.settings", "com.android.settings.RunningServices"),
				shadowOf(services).getNextStartedActivity().getComponent());

		// A row that showed a service without memory shows the size of the next one that has it.
		RunningServiceInfo info = new RunningServiceInfo();
		info.service = new ComponentName("com.example.sync", "com.example.sync.Sync");
		info.process = "com.example.sync";
		DetailService sized = new DetailService(services, info);
		// Only sized gets a PsRow, here an empty one; the first DetailService over the same info
		// never fetches one.
		sized.fetchPsRow(new ProcessInfo() {
			@Override
			public PsRow getPsRow(String processName) {
				return new PsRow();
			}
		});
		// ServiceListAdapter is an inner class, so it is built on the services instance.
		ServiceActivity.ServiceListAdapter adapter = services.new ServiceListAdapter(services,
				new ArrayList<DetailService>(Arrays.asList(new DetailService(services, info), sized)));
		View row = adapter.getView(0, null, null);
		// The row made for position 0 is recycled for position 1, so the adapter must make the
		// size view visible again on reuse.
		assertEquals(View.VISIBLE, adapter.getView(1, row, null).findViewById(R.id.app_size).getVisibility());
	}

	@Test
	public void uninstallAsksTheSystemToDeleteTheSelectedApp() throws Exception {
		ComponentName component = new ComponentName("com.example.gone", "com.example.gone.Main");
		// A launchable activity labelled Gone, so the launcher's model lists it.
		ActivityInfo info = shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(component);
		info.nonLocalizedLabel = "Gone";
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(component, filter);
		// The launcher is set up first, since the uninstall screen's rows are found through
		// Launcher.getModel.
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		ActivityController<UninstallActivity> screen = Robolectric.buildActivity(UninstallActivity.class).setup();
		UninstallActivity uninstall = screen.get();
		ListView list = shownList(uninstall, R.id.hide_list);
		int position = 0;
		// The test relies on the uninstall list following the order of the model's applications
		// adapter, looking up the position by title.
		while (!"Gone".equals(String.valueOf(Launcher.getModel().getApplicationsAdapter().getItem(position).title))) {
			position++;
		}
		list.performItemClick(row(list, position), position, position);
		uninstall.findViewById(R.id.textview_uninstall).performClick();
		// Uninstall asks the system with ACTION_DELETE on a package: URI, for the platform to do
		// the removal.
		Intent delete = shadowOf(uninstall).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:com.example.gone"), delete.getData());

		// Back after the uninstall, the shown list keeps its rows until the main thread takes the new ones.
		int before = list.getAdapter().getCount();
		// Removing the package from the model, which is what the system would cause after an
		// uninstall.
		Launcher.getModel().removePackage(launcher, "com.example.gone", "com.example.gone.Main");
		// Pausing and resuming makes the screen load its list again.
		screen.pause().resume();
		// Sleeping without idling, for up to half a second, must leave the count unchanged, since
		// the new rows reach the adapter only through the main looper.
		for (int i = 0; i < 50 && list.getAdapter().getCount() == before; i++) {
			Thread.sleep(10);
		}
		assertEquals(before, list.getAdapter().getCount());
		// Once the main looper runs, the new list arrives with one row fewer.
		for (int i = 0; i < 500 && list.getAdapter().getCount() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(before - 1, list.getAdapter().getCount());
	}
}
