/*
 * Lists the themes available on the device and offers preview, wallpaper choice, apply and
 * uninstall for each. Themes come from installed packages that answer any of four theme intent
 * actions and from entries in the theme download directory. onResume rebuilds the list through
 * getThemeList, puts the built-in "0|Default" entry first, and falls back to it when the stored
 * theme id matches no entry. A tap stores the chosen id and file flag in nowSelPkgName and
 * isSelThemeFile, which the menu actions then read. Apply and the fallback show a progress dialog,
 * then do their work on a background thread that reports back through handler.
 */
package com.mo.android.livehome.theme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.R;
import com.mo.android.livehome.StretchScrollEffect;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.factory.PhoneModelFactory;
import com.mo.android.livehome.themebox.Wallpaper;
import com.mo.android.livehome.themebox.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalThemesActivity extends ListActivity {
	private ProgressDialog pd;
	private MyAdapter adapter;
	/**
	 * Id of the tapped theme, taken from the row's tag on each click and read by the menu actions
	 * and the delete confirmation.
	 */
	private String nowSelPkgName;
	private String curPkgName;// 当前应用的主题ID
	/**
	 * True when the tapped row came from the download directory rather than an installed package.
	 */
	private boolean isSelThemeFile = false;
	private static final int DELETE_THEME_DIALOG = 100;
	private final ThemeManager themeManager = ThemeManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Theme List");
		ListView lv = getListView();
		if (PhoneModelFactory.isMBNeedStretchEffect()) {
			lv.setOnTouchListener(new StretchScrollEffect(this, lv));
		}
		lv.setOnItemClickListener(listener);
	}

	protected void onResume() {
		super.onResume();
		updateListView();
	}

	/**
	 * Rebuilds the adapter from scratch; called on resume, after an apply finishes (message 0) and
	 * after a file theme is deleted.
	 */
	private void updateListView() {
		curPkgName = themeManager.getThemeId();
		List<SimpleTheme> list = getThemeList();

		// Id "0" is the built-in default; putting it at index 0 keeps it on top and lets
		// checkPkgExist match a stored id of "0".
		list.add(0, new SimpleTheme("0|Default", false));
		boolean isExist = checkPkgExist(list);
		// When the stored id matches no listed entry, the default theme is stored and the thread
		// only posts message 1, which closes the progress dialog.
		if (!isExist) {
			showLoadingDefaultTheme();
			themeManager.setApplyTheme("0", false);
			curPkgName = "0";
			Thread thread = new Thread(){
				public void run() {
					try {
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			thread.start();
		}
		adapter = new MyAdapter(this, list);
		this.setListAdapter(adapter);
	}

	private Dialog createMenuDialog(TextView tv) {
		String[] items = getResources().getStringArray(R.array.theme_operation);
		// Option index 1 is the wallpaper entry, so with three wallpaper pairs its label gets
		// "(3)" appended; with zero it is left unchanged.
		int count = getWallpaperCount();
		if(count > 0){
			items[1] = items[1] + "("+getWallpaperCount()+")";
		}
		
		Dialog dlg = new AlertDialog.Builder(LocalThemesActivity.this)
					.setTitle("Theme Operation")
					.setItems(items, itemListener)
					.create();

		return dlg;
	}

	/**
	 * Counts wallpaper pairs for the selected theme: "wallpaper" plus "wallpaper0" to
	 * "wallpaper9", each counted only when the image and its "_small" thumbnail both exist, giving
	 * 0 to 11. Installed packages are checked as drawable resources. File themes, id "0", or a
	 * package whose context can't be created are checked as files under
	 * THEME_DOWNLOAD_PATH/<id>/drawable/. Any exception returns the count reached so far.
	 */
	private int getWallpaperCount() {
		int count = 0;
		try {
			String themePkgName = nowSelPkgName;
			boolean isFileTheme = isSelThemeFile;
			Context context = null;
			String filedir = (SystemConst.THEME_DOWNLOAD_PATH + themePkgName) + "/drawable/";
			if(isFileTheme == false && themePkgName != null && !themePkgName.equals("0"))
				try {
					// A package that isn't installed leaves context null, which sends the count to
					// the file branch.
					context = createPackageContext(themePkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			if(isSelThemeFile == false && context!=null){ //system theme
				String wallPerThumb = "wallpaper_small";
				String wallPer = "wallpaper";
				int identifierThumb = context.getResources().getIdentifier(wallPerThumb, "drawable", themePkgName);
				int identifier = context.getResources().getIdentifier(wallPer, "drawable", themePkgName);
				if((identifierThumb != 0) && (identifier != 0)) count++;
				
				for(int i=0;i<10;i++){
					wallPerThumb = "wallpaper" + i + "_small";
					wallPer = "wallpaper" + i;
					
					identifierThumb = context.getResources().getIdentifier(wallPerThumb, "drawable", themePkgName);
					identifier = context.getResources().getIdentifier(wallPer, "drawable", themePkgName);
					if((identifierThumb != 0) && (identifier != 0)) count++;
				}
			}else{
				String wallPerThumb = "wallpaper_small";
				String wallPer = "wallpaper";
				boolean identifierThumb = FileUtils.isExist(filedir + wallPerThumb);
				boolean identifier = FileUtils.isExist(filedir + wallPer);
				if(identifierThumb && identifier) count++;
				
				for(int i=0;i<10;i++){
					wallPerThumb = "wallpaper" + i + "_small";
					wallPer = "wallpaper" + i;
					
					identifierThumb = FileUtils.isExist(filedir + wallPerThumb);
					identifier = FileUtils.isExist(filedir + wallPer);
					if(identifierThumb && identifier) count++;
				}
			}
		} catch (Exception e) {
		}
		return count;
	}
	
	private DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			 // Indexes follow the order of R.array.theme_operation: preview, wallpapers, apply,
			 // uninstall, cancel.
			 switch (which) {
				case 0:
					preview();
					break;
				case 1:
					selectWallpaper();
					break;
				case 2:
					apply();
					break;
				case 3:
					uninstall();
				case 4:
					cancel();
					break;
			 }
		}
	};

	private void selectWallpaper() {
		Intent intent = new Intent(LocalThemesActivity.this, Wallpaper.class);
		intent.putExtra("themePkgName", nowSelPkgName);
		intent.putExtra("isFileTheme", isSelThemeFile);
		startActivity(intent);
	}

	/**
	 * File themes go through the delete confirmation dialog. Installed packages go to the system
	 * uninstall screen through ACTION_DELETE with a package URI, and a failure to start it is
	 * shown as a toast.
	 */
	private void uninstall() {
		if (isSelThemeFile) {
			showDialog(DELETE_THEME_DIALOG);
		} else {
			Uri uri = Uri.fromParts("package", nowSelPkgName, null);
			Intent it = new Intent(Intent.ACTION_DELETE, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(LocalThemesActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void preview() {
		Intent intent = new Intent(LocalThemesActivity.this, ThemePreviewActivity.class);
		intent.putExtra("themePkgName", nowSelPkgName);
		intent.putExtra("isFileTheme", isSelThemeFile);
		startActivity(intent);
	}

	/**
	 * Stores the selection in ThemeManager, then sets the wallpaper off the UI thread. Message 0
	 * is sent after the try block whether or not that failed, so the progress dialog always closes
	 * and the list redraws with the new theme in red.
	 */
	private void apply() {
		showLoadingMsg();
		themeManager.setApplyTheme(nowSelPkgName, isSelThemeFile);
		// 设置墙纸
		Thread t = new Thread() {
			public void run() {
				// 设置墙纸
				InputStream is = null;
				try {
					// Set on the worker thread; the list rebuilt after message 0 highlights this
					// id.
					curPkgName = nowSelPkgName;
					if (isSelThemeFile == false) {
						Context context = themeManager.getThemeContext();
						if(context != null || curPkgName.equals("0") == false) {
							String pkgName = context.getPackageName();
							int identifier = context.getResources().getIdentifier("wallpaper", "drawable", pkgName);

							if (identifier != 0) {
								is = context.getResources().openRawResource(identifier);
								setWallpaper(is);
								is.close();
							}
						}
					} else {
						// File themes keep their wallpaper as a plain file named "wallpaper"
						// inside the theme's drawable folder.
						String wallpaperPath = SystemConst.THEME_DOWNLOAD_PATH + curPkgName + "/drawable/wallpaper";
						is = new FileInputStream(wallpaperPath);
						setWallpaper(is);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the stream here too, for the case where setWallpaper throws before
					// the stream is closed.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	private void showLoadingMsg() {
		try {
			pd = new ProgressDialog(LocalThemesActivity.this);
			pd.setMessage("Applying...");
			pd.setIndeterminate(true);
			pd.show();
		} catch (Exception ex) {

		}
	}
	
	private void showLoadingDefaultTheme() {
		try {
			pd = new ProgressDialog(LocalThemesActivity.this);
			pd.setMessage("Applying Default...");
			pd.setIndeterminate(true);
			pd.show();
		} catch (Exception ex) {

		}
	}

	/**
	 * Both loaders store into pd, so this dismisses whichever progress dialog was shown last.
	 */
	private void closeLoadingMsg() {
		try {
			if (pd != null)
				pd.dismiss();
		} catch (Exception ex) {

		}
	}

	// 创建handler
	private Handler handler = new Handler() {
		// Runs on the UI thread that created the handler: 0 ends an apply and refreshes the list,
		// 1 ends the default-theme fallback.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					closeLoadingMsg();
					updateListView();
					break;
				case 1:
					closeLoadingMsg();
					break;
			}
		};
	};

	private void cancel() {

	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView) view;
			isSelThemeFile = ((SimpleTheme) adapter.getItem(position)).isFileTheme;
			// The id is read from the tag that getView set on this row.
			nowSelPkgName = tv.getTag() + "";
			
			Dialog dlg = createMenuDialog(tv);
			dlg.show();
		}
	};

	/**
	 * Each themeName is "id|label". getView shows the label with a folder icon for file themes or
	 * a theme icon otherwise, stores the id as the tag, and colors the row red when the id equals
	 * curPkgName, ignoring case. Names that don't split into exactly two parts keep the default
	 * row text.
	 */
	class MyAdapter extends ArrayAdapter<SimpleTheme> {
		private List<SimpleTheme> list;

		public MyAdapter(Context context, List<SimpleTheme> objects) {
			super(context, android.R.layout.simple_list_item_1, objects);
			list = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) super.getView(position, convertView, parent);
			String[] str = list.get(position).themeName.split("\\|");
			boolean isFile = list.get(position).isFileTheme;
			if (str.length == 2) {
				if(isFile == true){
					tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tab_icon_folder), null, null, null);
				}else {
					tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tab_icon_theme), null, null, null);
				}
				tv.setCompoundDrawablePadding(15);
				tv.setText(str[1]);
				tv.setTag(str[0]);

				if (str[0].equalsIgnoreCase(curPkgName)) {
					tv.setTextColor(Color.RED);
				} else {
					tv.setTextColor(Color.WHITE);
				}
			}
			return tv;
		}
	}

	/**
	 * compareTo orders by time descending, so sorting puts the most recently modified download
	 * first; installed themes keep time 0.
	 */
	class SimpleTheme implements Comparable<SimpleTheme> {
		public String themeName;
		public boolean isFileTheme;
		public long time;

		public SimpleTheme(String _themeName, boolean _isFileTheme) {
			themeName = _themeName;
			isFileTheme = _isFileTheme;
		}
		
		public SimpleTheme(String _themeName, boolean _isFileTheme, long _time) {
			themeName = _themeName;
			isFileTheme = _isFileTheme;
			time = _time;
		}

		@Override
		public int compareTo(SimpleTheme another) {
			long anotherTime = another.time;
			return anotherTime > time ? 1 : (time == anotherTime ? 0 : -1);
		}
	}

	/**
	 * Builds the list in this order: download-directory entries sorted newest first, then packages
	 * answering the first intent action, then packages from the other three actions. Entries
	 * already present as the same "id|label" string are skipped. Directory entries use the file
	 * name as both id and label.
	 */
	private List<SimpleTheme> getThemeList() {
		Context context = getBaseContext();
		Intent intent = new Intent(Theme.INTENT_AHOME);
		PackageManager mgr = context.getPackageManager();
		List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
		List<SimpleTheme> themeList = new ArrayList<SimpleTheme>();

		File directory = new File(SystemConst.THEME_DOWNLOAD_PATH);
		if (directory.exists()) {
			FilenameFilter filter = new ZipFilter();
			File[] files = directory.listFiles(filter);
			for (File file : files) {
				String ret = file.getName() + "|" + file.getName();
				SimpleTheme theme = new SimpleTheme(ret, true, file.lastModified());
				themeList.add(theme);
			}
		}

		Collections.sort(themeList);
		for (ResolveInfo info : list) {
			String ret = String.valueOf(info.activityInfo.packageName) + "|" + info.loadLabel(mgr);
			SimpleTheme theme = new SimpleTheme(ret, false);
			themeList.add(theme);
		}

		intent = new Intent(Theme.INTENT_PANDAHOME);
		list = mgr.queryIntentActivities(intent, 0);
		for (ResolveInfo info : list) {
			String ret = String.valueOf(info.activityInfo.packageName) + "|" + info.loadLabel(mgr);
			if (!isPkgExist(themeList, ret)) {
				SimpleTheme theme = new SimpleTheme(ret, false);
				themeList.add(theme);
			}
		}

		intent = new Intent(Theme.INTENT_OPENHOME);
		list = mgr.queryIntentActivities(intent, 0);
		for (ResolveInfo info : list) {
			String ret = info.activityInfo.packageName + "|" + info.loadLabel(mgr);
			if (!isPkgExist(themeList, ret)) {
				SimpleTheme theme = new SimpleTheme(ret, false);
				themeList.add(theme);
			}
		}

		intent = new Intent(Theme.INTENT_ADW);
		list = mgr.queryIntentActivities(intent, 0);
		for (ResolveInfo info : list) {
			String ret = info.activityInfo.packageName + "|" + info.loadLabel(mgr);
			if (!isPkgExist(themeList, ret)) {
				SimpleTheme theme = new SimpleTheme(ret, false);
				themeList.add(theme);
			}
		}

		return themeList;
	}

	/**
	 * Compares the full "id|label" string, not the id alone.
	 */
	private boolean isPkgExist(List<SimpleTheme> themeList, String appkey) {
		for (SimpleTheme theme : themeList) {
			if (theme.themeName.equals(appkey)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Prefix test, so a stored id "0" matches "0|Default". A null stored id counts as present, so
	 * no fallback happens.
	 */
	private boolean checkPkgExist(List<SimpleTheme> themeList) {
		String pkgname = themeManager.getThemeId();
		if (pkgname != null) {
			for (SimpleTheme theme : themeList) {
				if (theme.themeName.startsWith(pkgname)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DELETE_THEME_DIALOG:
				CharSequence[] items = { getString(R.string.common_button_save), getString(R.string.common_button_cancell) };

				dialog = new AlertDialog.Builder(LocalThemesActivity.this)
					.setTitle(R.string.application_name)
					.setMessage(R.string.delete_theme_tip)
					.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								FileUtils.deleteFile(SystemConst.THEME_DOWNLOAD_PATH+ nowSelPkgName);
								updateListView();
							}
						})
					.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				break;

		}
		return dialog;
	}

	/**
	 * Accepts only names that don't end in ".zip", in any letter case, so archives in the download
	 * directory are left out of the list.
	 */
	public class ZipFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			return !isZip(name);
		}

		public boolean isZip(String filename) {
			String file = filename.toLowerCase();
			return file.endsWith(".zip");
		}
	}

}
