/*
 * Lists every launcher activity with its chosen icon and title, and lets the user, row by row,
 * open an editor or toggle whether the app is hidden. Each change is written to storage through
 * AppListUtil and pushed to the launcher model. rInfos and mApplications are parallel lists in the
 * same sorted order, so a row position selects an entry in both. appSet is the set object held
 * inside appUtil, so appUtil's add and remove calls also change what the rows and the count text
 * show. A loading dialog opened in onCreate is closed through handler once onResume has run.
 */
package com.mo.android.livehome.appedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.ApplicationInfo;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppListActivity extends Activity {

	/**
	 * Launcher activities sorted by display name; index i here, index i in mApplications and list
	 * row i all describe the same app.
	 */
	private List<ResolveInfo> rInfos;
	private TextView countText;
	private ListView iconList;
	/**
	 * True while pd is on screen; the handler dismisses only when this is set.
	 */
	private boolean showing = false;
	/**
	 * Volatile because the loading thread reads it in a loop while the main thread sets it in
	 * onResume; without it the loop might never see the change.
	 */
	private volatile boolean loadingFinished = false;
	private List<ApplicationInfo> mApplications;
	private Set<String> appSet;
	/**
	 * Custom title and icon per app key, read once in initView; later edits are fetched again with
	 * getCustAppById instead.
	 */
	public Map<String, CustomAppModel> custAppsMap = null;
	private AppsAdapter appsAdapter;
	private ProgressDialog pd;
	private AppListUtil appUtil = null;
	private final ThemeManager themeManager = ThemeManager.getInstance();
	/**
	 * Number of launcher activities found; shown as the first value in the count text.
	 */
	private int count;
	/**
	 * Row last sent to the editor; -1 means none, and updateApplication then does nothing.
	 */
	private int selPosition = -1;
	private final LauncherModel sModel = Launcher.getModel();
	private final Launcher launcher = Common.getInstance().getLanucher();
	/**
	 * Operation labels whose indices match DialogMenuItemListener's cases: 0 edit, 1 hide or
	 * display, 2 cancel. Entry 1 is rewritten for each dialog.
	 */
	private String[] menuItem = null;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and the dialog
	 * is dismissed on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(showing) {
				closeLoadingMsg();
			}
		}
	};

	private void showLoadingMsg() {
		if(pd != null) {
			pd.show();
			showing = true;
		}
	}

	private void closeLoadingMsg() {
		if(pd != null) {
			pd.dismiss();
			showing = false;
		}
	}

	public void setLoadingFinish(boolean isFinish) {
		loadingFinished = isFinish;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applist_layout);
		pd = new ProgressDialog(this);
		pd.setMessage(this.getString(R.string.toast_loading_apps));
		pd.setIndeterminate(true);
		showLoadingMsg();
		// Cleared before the thread starts so that it waits for this launch's onResume.
		setLoadingFinish(false);
		appUtil = new AppListUtil(getBaseContext());
		// Waits 300 ms, then spins until onResume sets loadingFinished. Only then does it ask the handler
		// to close the loading dialog, so the dialog stays up until the activity is resumed.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while(true) {
					if(loadingFinished) {
						break;
					}
				}
				handler.sendEmptyMessage(0);
			};
		}).start();
		// Builds the whole list on the main thread before the first onResume, while the loading
		// dialog is showing.
		initView();
		menuItem= this.getResources().getStringArray(R.array.appicon_operation);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Releases the loading thread, which then posts the message that closes the dialog.
		setLoadingFinish(true);
	}

	@Override
	public void onStop() {
		// Dismisses the dialog if it is still up, so it is not left showing after the activity
		// stops.
		closeLoadingMsg();
		super.onStop();
	}

	public void initView() {
		countText=(TextView)this.findViewById(R.id.icon_hide_count);
		iconList = (ListView)this.findViewById(R.id.hide_list);
		if(PhoneModelFactory.isMBNeedStretchEffect()){
			iconList.setOnTouchListener(new StretchScrollEffect(getBaseContext(), iconList));
		}
		// The first call loads the hidden keys from storage and prunes keys of apps that are no
		// longer installed.
		appSet = appUtil.getHideAppsList();
		custAppsMap = appUtil.getCustomAppsList();
		// mApplications is null in a fresh instance, so this branch always runs when called from
		// onCreate.
		if(mApplications == null || mApplications.size() <= 0) {
			PackageManager manager = getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			rInfos = manager.queryIntentActivities(mainIntent, 0);
			// Sorted before mApplications is built, so both lists share one order.
			Collections.sort(rInfos, new ResolveInfo.DisplayNameComparator(manager));
			count =rInfos.size();
			if (rInfos != null) {
				if (mApplications == null) {
					mApplications = new ArrayList<ApplicationInfo>(count);
				}
				mApplications.clear();
				for (int i = 0; i < count; i++) {
					ResolveInfo info = rInfos.get(i);
					ApplicationInfo application = new ApplicationInfo(info);
					ActivityInfo activityInfo = info.activityInfo;
					String appkey = SUtil.getAppKey(info);
					// Icon priority is the stored custom icon, then the theme icon, then a
					// thumbnail of the activity's own icon. Title priority is the custom title,
					// then the activity label, then the class name.
					if(custAppsMap.containsKey(appkey)) {
						CustomAppModel item = custAppsMap.get(appkey);
						if(item.myTitle != null) {
							application.title = item.myTitle;
						}
						if(item.myIcon != null && item.myIcon.length > 0) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(item.myIcon, 0, item.myIcon.length);
							// On every SDK but Cupcake, the decoded bitmap is set to the default
							// density (160) so it is scaled as a baseline-density image.
							if(Common.getSdkVersion() != Build.VERSION_CODES.CUPCAKE) {
								BitmapReflection.setDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
							}
							application.icon = new BitmapDrawable(bitmap);
						}
					}
					if(application.icon == null) {
						Drawable d = getThemeIcon(info);
						if(d !=null){
							application.icon = d;
						}else {
							application.icon = Utilities.createIconThumbnail(activityInfo.loadIcon(manager), this);
						}
					}
					if(SUtil.isEmpty(application.title)) {
						application.title = activityInfo.loadLabel(manager);
					}
					if (application.title == null) {
						application.title = activityInfo.name;
					}
					mApplications.add(application);
				}
			}
		}
		appsAdapter = new AppsAdapter();
		iconList.setAdapter(appsAdapter);
		iconList.setOnItemClickListener(listViewItemClicklistener);
		// Fills the string with the total and the hidden count; for example, 40 apps with 3 hidden
		// passes 40 and 3.
		countText.setText(getString(R.string.icon_hide_count,count, appSet.size()));
	}

	/**
	 * Builds the row's menu. Label 1 reads "Display App" when the row's key is in appSet and "Hide
	 * App" otherwise, so the same action toggles in either direction.
	 */
	private Dialog createMenuDialog(View view, int position) {
		final ResolveInfo info = rInfos.get(position);
		String appKey =SUtil.getAppKey(info);
		boolean isHidden= appSet.contains(appKey);
		if(isHidden) {
			menuItem[1]="Display App";
		}else {
			menuItem[1]="Hide App";
		}
		DialogMenuItemListener menuItemListener  = new DialogMenuItemListener(view, position);
		return new AlertDialog.Builder(this).setTitle("Icon Manager").setItems(menuItem,
				menuItemListener).create();
	}

	/**
	 * Sends the package, the activity class name and the current title to the editor. The result
	 * arrives in onActivityResult under request code 1001, and selPosition marks the row it
	 * applies to.
	 */
	private void editAppIcon(int position) {
		selPosition = position;
		Intent intent = new Intent(this, AppCustomActivity.class);
		ApplicationInfo info =  mApplications.get(position);
		ResolveInfo rsinfoItem = rInfos.get(position);
		intent.putExtra("packagename", rsinfoItem.activityInfo.packageName);
		intent.putExtra("activityinfoname", rsinfoItem.activityInfo.name);
		intent.putExtra("APPNAME", info.title);
		startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1001) {
			// A null intent, for example when the editor returns without one, leaves the list and
			// launcher unchanged.
			if(data != null) {
				String appkey = data.getExtras().getString("appkey");
				updateApplication(appkey);
				updateUserItems();
			}
		}
	}

	/**
	 * Reads the record back from storage, replaces the row's icon (as a thumbnail) and title where
	 * the record has them, redraws the list, then sends the record to the launcher model.
	 */
	private void updateApplication(String appkey) {
		if(selPosition != -1) {
			CustomAppModel item = appUtil.getCustAppById(appkey);
			ApplicationInfo info = mApplications.get(selPosition);
			if(item != null && item.myIcon != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(item.myIcon, 0, item.myIcon.length);
				if(Common.getSdkVersion() != Build.VERSION_CODES.CUPCAKE) {
					BitmapReflection.setDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
				}
				info.icon = Utilities.createIconThumbnail(new BitmapDrawable(bitmap), this);
			}
			if(item != null && item.myTitle != null) {
				info.title = item.myTitle;
			}
			appsAdapter.notifyDataSetChanged();
			ResolveInfo rsInfoItem = rInfos.get(selPosition);
			if(launcher != null) {
				sModel.updatePackage(launcher, rsInfoItem.activityInfo.packageName, rsInfoItem.activityInfo.name, item);
			}
		}
	}

	/**
	 * Asks the launcher to reload its user items after any change here.
	 */
	private void updateUserItems() {
		if(launcher != null) {
			launcher.reLoadUserItems();
		}
	}

	/**
	 * Toggles hiding for one row. Unhiding removes the key, turns the radio off and adds the app
	 * back to the launcher with its custom record. Hiding stores the key, turns the radio on and
	 * removes the app from the launcher. The row view is updated directly, without notifying the
	 * adapter.
	 */
	private void hide(View view, int position) {
		final ResolveInfo info = rInfos.get(position);
		String appKey =SUtil.getAppKey(info);
		boolean isHidden= appSet.contains(appKey);
		if(isHidden) {
			appUtil.removeHideApp(appKey);
			((ImageView)view.findViewById(R.id.hide_display_icon)).setImageResource(R.drawable.btn_radio_off);
			CustomAppModel custAppItem = appUtil.getCustAppById(appKey);
			if(launcher != null) {
				sModel.addPackage(launcher, info.activityInfo.packageName, info.activityInfo.name, custAppItem);
			}
		} else {
			appUtil.addHideApps(appKey);
			((ImageView)view.findViewById(R.id.hide_display_icon)).setImageResource(R.drawable.btn_radio_on);
			if(launcher != null) {
				sModel.removePackage(launcher, info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		// appSet.size() already includes this change, because appUtil changed the same set.
		countText.setText(getString(R.string.icon_hide_count,count, appSet.size()));
		updateUserItems();
	}

	private void cancel() {

	}

	private AdapterView.OnItemClickListener listViewItemClicklistener=new  AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			createMenuDialog(view, position).show();
		}
	};

	/**
	 * Theme key is package + "_" + class, with dots replaced by underscores, then lowercased; for
	 * example, package a.b with class a.b.Main gives "a_b_a_b_main".
	 */
	private Drawable getThemeIcon(ResolveInfo ri){
		String drawableKey=new StringBuilder().append(ri.activityInfo.packageName).append("_").append(ri.activityInfo.name).toString().replace('.', '_').toLowerCase();
		return themeManager.getIcon(drawableKey);
	}

	/**
	 * Holds no items of its own. getCount and getView read mApplications and rInfos directly, so
	 * notifyDataSetChanged redraws the rows from those lists.
	 */
	public class AppsAdapter extends ArrayAdapter {
		public AppsAdapter() {
			super(AppListActivity.this, 0);
		}

		@Override
		public int getCount() {
			return mApplications.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout;
			// Reuses a recycled row when the list offers one, and inflates a new row only when
			// none is given.
			if(convertView == null) {
				layout = getLayoutInflater().inflate(R.layout.applist_layout_item, null);
			}else {
				layout = convertView;
			}
			ApplicationInfo info = mApplications.get(position);
			ResolveInfo ri = rInfos.get(position);
			String appKey =SUtil.getAppKey(ri);
			boolean isHidden= appSet.contains(appKey);
			CharSequence app_name=info.title;
			TextView iconName= (TextView)layout.findViewById(R.id.hide_icon_name);
			iconName.setText(app_name);
			ImageView iconImage= (ImageView)layout.findViewById(R.id.hide_icon);
			iconImage.setImageDrawable(info.icon);
			ImageView iconButton= (ImageView)layout.findViewById(R.id.hide_display_icon);
			// The radio is on exactly when the app's key is in appSet.
			if(isHidden){
				iconButton.setImageResource(R.drawable.btn_radio_on);
			}else{
				iconButton.setImageResource(R.drawable.btn_radio_off);
			}
			return layout;
		}
	}

	/**
	 * Keeps the clicked row's view and position so the chosen action applies to that row.
	 */
	private class DialogMenuItemListener implements DialogInterface.OnClickListener {
		private View view;
		private int position;
		public DialogMenuItemListener(View view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				AppListActivity.this.editAppIcon(position);
				break;
			case 1:
				AppListActivity.this.hide(view, position);
				break;
			case 2:
				AppListActivity.this.cancel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unhides every app in storage, in appSet and in the launcher, then redraws all rows with their
	 * radio turned off.
	 */
	public void clearSelectedApp() {
		// Adds hidden apps back to the launcher before removeAllHideApp, because the check reads
		// appSet, which that call empties.
		for(ResolveInfo info : rInfos) {
			String appKey = SUtil.getAppKey(info);
			if(launcher != null && appSet.contains(appKey)) {
				sModel.addPackage(launcher, info.activityInfo.packageName, info.activityInfo.name, appUtil.getCustAppById(appKey));
			}
		}
		appUtil.removeAllHideApp();
		countText.setText(getString(R.string.icon_hide_count,count, appSet.size()));
		// Redraws every row, so all radios read appSet again and show off.
		appsAdapter.notifyDataSetChanged();
		updateUserItems();
	}

	/**
	 * Hides every activity that answers either of these two theme or skin intent actions, in storage
	 * and in the launcher.
	 */
	public void clearThirdHome() {
		Context ctx = getBaseContext();
        Intent queryIntent = new Intent("mobi.bbase.ahome.THEME");
        PackageManager manager = ctx.getPackageManager();
        List<ResolveInfo> apps = manager.queryIntentActivities(queryIntent, 0);
        // Each match is hidden by key, both in storage and in the launcher.
        for(ResolveInfo info : apps) {
        	String appKey =SUtil.getAppKey(info);
        	appUtil.addHideApps(appKey);
        	if(launcher != null) {
        		sModel.removePackage(launcher, info.activityInfo.packageName, info.activityInfo.name);
        	}
        }
        Intent qIntent = new Intent("com.betterandroid.launcher2.skins");
        List<ResolveInfo> aps = manager.queryIntentActivities(qIntent, 0);
        for(ResolveInfo info : aps) {
        	String appKey =SUtil.getAppKey(info);
        	appUtil.addHideApps(appKey);
        	if(launcher != null) {
        		sModel.removePackage(launcher, info.activityInfo.packageName, info.activityInfo.name);
        	}
        }
        // appSet is a set, so a key matched by both actions counts once in the hidden total.
        countText.setText(getString(R.string.icon_hide_count,count, appSet.size()));
        appsAdapter.notifyDataSetChanged();
        updateUserItems();
	}
}
