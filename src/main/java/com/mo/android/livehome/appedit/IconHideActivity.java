/*
 * Lists installed launcher apps so the user can mark each one hidden or shown; a row's radio image
 * is on when its app key is in appHideSet. onCreate sets up the list, then a background thread
 * runs loadData and sends an empty message, and the handler on the UI thread then installs
 * AppsAdapter. loadData fills mApplications with the currently hidden launcher activities first,
 * then with every item of the launcher model's applications adapter. A row click calls hide, which
 * adds or removes the key through AppListUtil and swaps only that row's radio image. onDestroy
 * detaches the adapter and drops drawable callbacks and the collections.
 */
package com.mo.android.livehome.appedit;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.ApplicationInfo;
import com.mo.android.livehome.ApplicationsAdapter;
import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.LauncherModel;
import com.mo.android.livehome.R;
import com.mo.android.livehome.StretchScrollEffect;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.factory.PhoneModelFactory;
import com.mo.android.livehome.theme.ThemeManager;
import com.mo.android.livehome.util.BitmapReflection;
import com.mo.android.livehome.util.Common;
import com.mo.android.livehome.util.SUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IconHideActivity extends Activity
{
	/**
	 * Keys come from SUtil.getAppKey; loadData, getView and hide all test membership against this
	 * set as it was read in loadData.
	 */
	private Set<String> appHideSet;//contains appkey

	/**
	 * Backs AppsAdapter, and a list click position indexes straight into it, so its order is the
	 * on-screen order.
	 */
	private List<ApplicationInfo> mApplications;

	private List<ResolveInfo> rInfos; // all launcher activities in the phone

	private AppsAdapter appsAdapter;

	private ListView iconList;

	public Map<String, CustomAppModel> custAppsMap = null;

	private AppListUtil appUtil = null;

	private final LauncherModel sModel = Launcher.getModel();

	private final ThemeManager themeManager = ThemeManager.getInstance();

	/**
	 * Built on the UI thread during construction, so handleMessage runs there; it ignores the
	 * message contents, and any message rebuilds the adapter.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			try
			{
				appsAdapter = new AppsAdapter();
				iconList.setAdapter(appsAdapter);
			}
			catch (final Exception e)
			{
			}
		}
	};

	private AdapterView.OnItemClickListener listViewItemClicklistener = new AdapterView.OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			hide(view, position);
		}
	};

	/**
	 * Makes hide show its toast only on the first click for each activity instance.
	 */
	private boolean isShowOneTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.applist_layout);
		initView();

		appUtil = new AppListUtil(this.getBaseContext());

		// Reading the package list and decoding icons happens off the UI thread; the view is
		// touched only later, through the handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					loadData();
					// Sent only after loadData returns, so the adapter is created once the list is
					// filled; loadData swallows its own exceptions, so this still runs after a
					// failed load.
					handler.sendEmptyMessage(0);
				}
				catch (final Exception e)
				{
					Log.i("IconHideActivity", String.valueOf(e));
				}
			}
		}).start();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * 销毁IconHideActivity组件
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Detaches the adapter first so the list stops asking for rows that are about to be
			// released.
			iconList.setAdapter(null);
			if (appsAdapter != null)
			{
				appsAdapter.clear();
			}
			appsAdapter = null;

			// Must run before custAppsMap is set to null, because unbindAppDrawables also walks
			// that map.
			unbindAppDrawables(mApplications);

			if (appHideSet != null)
			{
				appHideSet.clear();
			}
			appHideSet = null;

			appUtil = null;

			if (custAppsMap != null)
			{
				custAppsMap.clear();
			}
			custAppsMap = null;
			System.gc();
			System.runFinalization();
			System.gc();
		}
		catch (final Exception e)
		{
		}
	}

	/**
	 * Drawable图片资源回收
	 * 
	 * @param applications
	 */
	private void unbindAppDrawables(List<ApplicationInfo> applications)
	{
		if (applications != null)
		{
			int N = applications.size();
			for (int i = 0; i < N; i++)
			{
				ApplicationInfo appInfo = applications.get(i);
				// Clearing the callback stops each drawable from keeping a reference to the view
				// that last drew it.
				appInfo.icon.setCallback(null);
			}
		}

		if (custAppsMap != null)
		{
			for (String packageName : custAppsMap.keySet())
			{
				CustomAppModel cm = custAppsMap.get(packageName);
				cm.myIcon = null;
			}
		}
	}

	public void initView()
	{
		iconList = (ListView) findViewById(R.id.hide_list);
		if (PhoneModelFactory.isMBNeedStretchEffect())
		{
			iconList.setOnTouchListener(new StretchScrollEffect(getBaseContext(), iconList));
		}
		iconList.setOnItemClickListener(listViewItemClicklistener);
	}

	private void loadData()
	{
		try
		{
			// With no model, the activity finishes, mApplications stays null, and the adapter
			// built afterwards reports zero rows.
			if (sModel == null || sModel.getApplicationsAdapter() == null)
			{
				finish();
				return;
			}

			final ApplicationsAdapter appsAdapter = sModel.getApplicationsAdapter();
			appHideSet = appUtil.getHideAppsList();

			if (mApplications == null)
			{
				mApplications = new ArrayList<ApplicationInfo>();
			}
			else
			{
				mApplications.clear();
			}

			// Custom data and the launcher-activity query are loaded only when something is
			// hidden; otherwise custAppsMap stays null and only the model's apps are listed.
			if (appHideSet.size() > 0)
			{
				custAppsMap = appUtil.getCustomAppsList();// 所有的自定义数据
				final PackageManager manager = getPackageManager();
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				rInfos = manager.queryIntentActivities(mainIntent, 0);

				if (rInfos != null && rInfos == null)
				{
					return;
				}

				int N = rInfos.size();

				for (int i = 0; i < N; i++)
				{
					final ResolveInfo info = rInfos.get(i);

					String appkey = SUtil.getAppKey(info);

					// Only launcher activities whose key is in the hidden set are rebuilt here.
					if (appHideSet.contains(appkey))
					{
						final ApplicationInfo application = new ApplicationInfo(info);
						final ActivityInfo activityInfo = info.activityInfo;
						ComponentName className = new ComponentName(activityInfo.packageName, activityInfo.name);

						int flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK;
						application.setActivity(className, flags);

						// A saved custom title or icon overrides the defaults below.
						if (custAppsMap.containsKey(appkey))
						{
							CustomAppModel cam = custAppsMap.get(appkey);
							if (cam.myTitle != null)
							{
								application.title = cam.myTitle;
							}

							if (cam.myIcon != null && cam.myIcon.length > 0)
							{
								Bitmap bitmap = BitmapFactory.decodeByteArray(cam.myIcon, 0, cam.myIcon.length);
								// On every SDK except Cupcake, the decoded bitmap's density is set
								// to the default density.
								if (Common.getSdkVersion() != Build.VERSION_CODES.CUPCAKE)
								{
									BitmapReflection.setDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
								}
								application.icon = new BitmapDrawable(bitmap);
							}
						}

						// Icon fallback order: custom icon, then theme icon, then a thumbnail of
						// the activity's own icon.
						if (application.icon == null)
						{
							Drawable d = getThemeIcon(info);
							if (d != null)
							{
								application.icon = d;
							}
							else
							{
								application.icon = Utilities.createIconThumbnail(activityInfo.loadIcon(manager), this);
							}
						}

						// Title fallback order: custom title, then the activity label, then the
						// activity class name.
						if (SUtil.isEmpty(application.title))
						{
							application.title = activityInfo.loadLabel(manager);
						}
						if (application.title == null)
						{
							application.title = activityInfo.name;
						}

						mApplications.add(application);
					}
				}
			}

			// The model's items are appended after the hidden entries, in the adapter's order.
			int N = appsAdapter.getCount();
			for (int i = 0; i < N; i++)
			{
				mApplications.add(appsAdapter.getItem(i));
			}

		}
		catch (final Exception e)
		{
		}
	}

	/**
	 * 重新加载所有自定义图标
	 */
	private void updateUserItems()
	{
		// This does nothing when no launcher instance is registered.
		Launcher launcher = Common.getInstance().getLanucher();
		if (launcher != null)
		{
			launcher.reLoadUserItems();
		}
	}

	/** 隐藏操作 */
	private void hide(View view, int position)
	{
		// Position indexes mApplications; the current state is read from appHideSet as loaded, and
		// the change is then persisted through appUtil.
		if (isShowOneTime)
		{
			Toast.makeText(IconHideActivity.this.getBaseContext(), getString(R.string.toast_hideapp_label), 3000)
					.show();
			isShowOneTime = false;
		}

		Launcher launcher = Common.getInstance().getLanucher();
		if (launcher == null)
		{
			// With no launcher instance, the package is restarted on SDK up to Eclair MR1, and on
			// later versions this process is killed.
			if (Common.getSdkVersion() <= Build.VERSION_CODES.ECLAIR_MR1)
			{
				ActivityManager activityMgr = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
				activityMgr.restartPackage("com.mo.android.livehome");
			}
			else
			{
				Process.killProcess(Process.myPid());
			}
		}

		// Marks the launcher to restart so the hidden set is applied when it comes back.
		Common.getInstance().getLanucher().setShouldRestart(true);
		ApplicationInfo info = mApplications.get(position);
		String appKey = info.appKey;
		boolean isHidden = appHideSet.contains(appKey);
		if (isHidden)
		{
			appUtil.removeHideApp(appKey);

			ImageView iconButton = (ImageView) view.findViewById(R.id.hide_display_icon);
			iconButton.setImageResource(R.drawable.btn_radio_off);
		}
		else
		{
			appUtil.addHideApps(appKey);

			ImageView iconButton = (ImageView) view.findViewById(R.id.hide_display_icon);
			iconButton.setImageResource(R.drawable.btn_radio_on);
		}
	}

	/**
	 * Holds no items of its own: getCount and getView read the activity's mApplications directly.
	 */
	public class AppsAdapter extends ArrayAdapter
	{

		public AppsAdapter()
		{
			super(IconHideActivity.this, 0);
		}

		public int getCount()
		{
			return mApplications == null ? 0 : mApplications.size();
		}

		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			View layout = convertView;
			if (null == layout)
			{
				// A new row is inflated only when no recycled view is offered.
				layout = getLayoutInflater().inflate(R.layout.applist_layout_item, null);
			}

			ApplicationInfo info = mApplications.get(position);

			String appKey = info.appKey;
			boolean isHidden = appHideSet.contains(appKey);
			CharSequence app_name = info.title;

			TextView iconName = (TextView) layout.findViewById(R.id.hide_icon_name);
			iconName.setText(app_name);

			ImageView iconImage = (ImageView) layout.findViewById(R.id.hide_icon);
			iconImage.setImageDrawable(info.icon);

			ImageView iconButton = (ImageView) layout.findViewById(R.id.hide_display_icon);
			if (isHidden)
			{
				iconButton.setImageResource(R.drawable.btn_radio_on);
			}
			else
			{
				iconButton.setImageResource(R.drawable.btn_radio_off);
			}

			return layout;
		}
	}

	/**
	 * 找到主题中的图标
	 */
	private Drawable getThemeIcon(ResolveInfo ri)
	{
		// The theme key joins the package and the activity names and lowercases them, e.g.
		// "com.example.app" plus "com.example.app.Main" gives
		// "com_example_app_com_example_app_main".
		String drawableKey = (ri.activityInfo.packageName + "_" + ri.activityInfo.name).replace('.', '_')
				.toLowerCase();

		return themeManager.getIcon(drawableKey);
	}
}
