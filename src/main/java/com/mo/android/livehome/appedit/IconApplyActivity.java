/*
 * Lets the user pick an installed icon pack from a grid, preview its icons, and then either apply
 * them to the launcher's apps or reset to the default icons. The single GridView switches between
 * two adapters. IconPackAdapter lists the packs; clicking one swaps in an IconAdapter over that
 * pack's icons, and curIconPack remembers which pack is open. Apply and reset both go through
 * confirmation dialogs. Apply rewrites the CUSTAPPS table and the saved pack id, then restarts the
 * process or flags the launcher to restart. A "from" extra starting with livehome_iconpkg:
 * preselects the matching pack on creation.
 */
package com.mo.android.livehome.appedit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mo.android.livehome.ApplicationInfo;
import com.mo.android.livehome.ApplicationsAdapter;
import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.LauncherModel;
import com.mo.android.livehome.LiveHomeSettingsHelper;
import com.mo.android.livehome.MyArrayAdapter;
import com.mo.android.livehome.R;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.factory.IconFactory;
import com.mo.android.livehome.factory.IconModel.IconPack;
import com.mo.android.livehome.util.Common;
import com.mo.android.livehome.util.DBUtil;
import com.mo.android.livehome.util.IconUtil;

import java.util.List;

public class IconApplyActivity extends Activity {
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog. EXIST1 is used when there
	 * is no grid or adapter; EXIST2 is used while the pack list is still showing.
	 */
	public static final int DIALOG_APPLY_CONFIRM = 0;
	public static final int DIALOG_RESET_CONFIRM = 1;
	public static final int DIALOG_NOICONPKG_EXIST1 = 2;
	public static final int DIALOG_NOICONPKG_EXIST2 = 3;
	private GridView grid = null;
	private IconPackAdapter iconPackAdapter = null;
	private IconAdapter iconAdapter = null;
	private List<String> icons = null;
	/**
	 * Pack whose icons are on screen. It is set in gridViewItemClick and supplies the packName
	 * part of the "packName|iconName" keys given to IconFactory.
	 */
	private IconPack curIconPack = null;

	private Button btnBack = null;
	private Button btnMoreIconTheme = null;
	private Button btnApplyIcon = null;
	private Button btnResetIcon = null;

	/**
	 * Pack id saved in settings, read once in onCreate; IconPackAdapter draws that pack's label in
	 * red.
	 */
	private String currentIconName = null;

	String outFrom = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init layout
		setContentView(R.layout.iconapply);
		// init view
		initView();

		currentIconName = LiveHomeSettingsHelper.getIconPackageId(getBaseContext());

		// open the icon package named in the "from" extra
		outFrom = getIntent().getStringExtra("from");
		// indexOf returning 0 means the extra starts with the prefix, and the remainder is the
		// pack name: "livehome_iconpkg:abc" gives "abc". A null iconPackAdapter means initView
		// found no packs, so there is nothing to select.
		if (outFrom != null && outFrom.indexOf("livehome_iconpkg:") == 0) {
			if (iconPackAdapter == null) {
				return;
			}
			String packName = outFrom.substring("livehome_iconpkg:".length());

			int count = iconPackAdapter.getCount();
			// Names match ignoring case. After the first match the grid holds an IconAdapter, so
			// gridViewItemClick's instanceof check turns any later match into a no-op.
			for (int i = 0; i < count; i++) {
				if (iconPackAdapter.getItem(i).packName.equalsIgnoreCase(packName)) {
					gridViewItemClick(i);
				}
			}
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(BtnBackClickListener);
		btnResetIcon = (Button) findViewById(R.id.button_reset);
		btnResetIcon.setOnClickListener(BtnResetClickListener);
		btnApplyIcon = (Button) findViewById(R.id.button_apply);
		btnApplyIcon.setOnClickListener(BtnApplyClickListener);
		btnMoreIconTheme = (Button) findViewById(R.id.button_more);
		btnMoreIconTheme.setOnClickListener(BtnMoreIconThemeClickListener);

		// The grid is looked up and wired only when packs exist. Otherwise grid stays null and the
		// tip text is shown; the back and apply handlers test for that null.
		List<IconPack> packs = IconFactory.getIconPacks(this);
		if (packs != null && packs.size() > 0) {
			grid = (GridView) findViewById(R.id.gridview_content);
			grid.setOnItemClickListener(gridClickListener);

			iconPackAdapter = new IconPackAdapter(IconApplyActivity.this, packs);
			grid.setAdapter(iconPackAdapter);
		} else {
			findViewById(R.id.TextViewTip).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pairs icons with apps by position: the i-th icon of the open pack goes to the i-th app in
	 * the launcher's applications adapter, stopping at the shorter list. Each pair becomes a row
	 * holding the app's appKey, its title and the icon bytes. The table is emptied before the
	 * batch insert so only this pack's rows remain, and the finally block closes the database
	 * whether or not a statement throws.
	 */
	private void applyIconPack() {
		LauncherModel model = Launcher.getModel();
		ApplicationsAdapter appsAdapter = model.getApplicationsAdapter();

		// This method runs only from the apply dialog, which is shown only while the grid holds an
		// IconAdapter, so the cast holds.
		IconAdapter iconAdapter = (IconAdapter) grid.getAdapter();
		int iconCount = iconAdapter.getCount();
		int count = appsAdapter.getCount();
		Context ctx = getBaseContext();
		ContentValues[] valuesArray = new ContentValues[count];
		String info;
		Drawable drawable;
		ApplicationInfo applicationInfo;
		for (int i = 0; i < count && i < iconCount; i++) {
			info = iconAdapter.getItem(i);
			drawable = IconFactory.getIconDrawable(ctx, curIconPack.packName + "|" + info);

			applicationInfo = appsAdapter.getItem(i);
			valuesArray[i] = new ContentValues(3);
			valuesArray[i].put("ID", applicationInfo.appKey);
			valuesArray[i].put("MYTITLE", applicationInfo.title.toString());
			valuesArray[i].put("MYICON", IconUtil.getBytesFromDrawable(drawable));
		}

		DBUtil db = new DBUtil(ctx);
		try {
			db.execSQL("DELETE FROM CUSTAPPS;");
			db.batchInsert("CUSTAPPS", valuesArray);
		} finally {
			db.close();
		}
		LiveHomeSettingsHelper.setIconPackageId(ctx, curIconPack.packName);

		// restart current app
		if (Common.getInstance().getLanucher() == null) {
			// With no running launcher, the process itself is restarted: restartPackage on SDK
			// levels up to ECLAIR_MR1, otherwise by killing its own pid. With a launcher running,
			// it is only flagged to restart.
			if (Common.getSdkVersion() <= Build.VERSION_CODES.ECLAIR_MR1) {
				ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				mActivityManager.restartPackage("com.mo.android.livehome");
			} else {
				Process.killProcess(Process.myPid());
			}
		} else {
			Common.getInstance().getLanucher().setShouldRestart(true);
		}
	}

	/**
	 * Removes every custom icon row and stores an empty pack id; a running launcher is flagged to
	 * restart.
	 */
	private void resetIconPack() {
		DBUtil db = new DBUtil(getBaseContext());
		try {
			db.execSQL("DELETE FROM CUSTAPPS;");
		} finally {
			db.close();
		}
		LiveHomeSettingsHelper.setIconPackageId(getBaseContext(), "");

		if (Common.getInstance().getLanucher() != null) {
			Common.getInstance().getLanucher().setShouldRestart(true);
		}
	}

	/**
	 * Returns from the icon view to the pack list by reattaching the kept iconPackAdapter; with no
	 * grid there is no list, so the activity ends.
	 */
	private void changeGridViewAdapter() {
		if (grid == null) {
			finish();
		} else {
			grid.setAdapter(iconPackAdapter);
		}
	}

	/**
	 * Acts only while the pack list is shown, so clicks on preview icons do nothing. It loads the
	 * chosen pack's icon names and replaces the grid's adapter with an IconAdapter over them.
	 */
	private void gridViewItemClick(int position) {
		if (grid.getAdapter() instanceof IconPackAdapter) {
			curIconPack = iconPackAdapter.getItem(position);
			icons = IconFactory.getPackIcons(getBaseContext(), curIconPack);
			iconAdapter = new IconAdapter(IconApplyActivity.this, icons);
			grid.setAdapter(iconAdapter);
		}
	}

	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
			gridViewItemClick(position);
		}
	};

	private View.OnClickListener BtnBackClickListener = new View.OnClickListener() {

		// Back steps from the icon view to the pack list, and leaves the activity when already on
		// the pack list or when there is no grid.
		public void onClick(View v) {
			if (grid == null) {
				finish();
			}
			if (grid != null && grid.getAdapter() instanceof IconPackAdapter) {
				finish();
			} else {
				changeGridViewAdapter();
			}

		}
	};

	private View.OnClickListener BtnMoreIconThemeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens a market search for more packs through an ACTION_VIEW intent; the no-pack
			// dialog uses the same URI.
			Uri uri = Uri.parse("market://search?q=pub:LiveHome");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			IconApplyActivity.this.startActivity(it);
		};
	};

	private View.OnClickListener BtnApplyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Apply is confirmed only once a pack is open: no grid means no packs are installed,
			// and an IconPackAdapter means the user is still choosing a pack.
			if (grid == null || grid.getAdapter() == null) {
				showDialog(DIALOG_NOICONPKG_EXIST1);
			} else {
				if (grid.getAdapter() instanceof IconPackAdapter) {
					showDialog(DIALOG_NOICONPKG_EXIST2);
				} else {
					showDialog(DIALOG_APPLY_CONFIRM);
				}

			}
		};
	};

	private View.OnClickListener BtnResetClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_RESET_CONFIRM);
		};
	};

	/**
	 * Shows each pack as a centered label under its package's app icon, scaled by
	 * Utilities.createIconThumbnail. If the package is not found, the label is shown without an
	 * icon.
	 */
	private class IconPackAdapter extends MyArrayAdapter<IconPack> {
		public IconPackAdapter(Context context, List<IconPack> packs) {
			super(context, 0, packs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IconPack info = getItem(position);

			Drawable d = null;
			try {
				d = getPackageManager().getApplicationIcon(info.packName);

				if (d != null) {
					d = Utilities.createIconThumbnail(d, getContext());
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			TextView tv;
			if (convertView == null) {
				tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
			} else {
				tv = (TextView) convertView;
			}
			tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			tv.setText(info.name);
			if (info.packName.equalsIgnoreCase(currentIconName)) {
				tv.setTextColor(Color.RED);
			} else {
				tv.setTextColor(Color.WHITE);
			}
			return tv;
		}
	}

	/**
	 * Shows each icon name of curIconPack as a text-less TextView with the icon drawn on top, so
	 * curIconPack must be set before this adapter is attached.
	 */
	private class IconAdapter extends MyArrayAdapter<String> {
		public IconAdapter(Context context, List<String> packs) {
			super(context, 0, packs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String info = getItem(position);

			TextView tv;
			if (convertView == null) {
				tv = new TextView(getContext());
			} else {
				tv = (TextView) convertView;
			}
			Drawable d = IconFactory.getIconDrawable(getContext(), curIconPack.packName + "|" + info);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			return tv;
		}
	}

	/**
	 * Each dialog is built on the first showDialog call for its id. None can be dismissed with
	 * back, so the user must press a button; the cancel buttons only close the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_APPLY_CONFIRM:
			dialog = new AlertDialog.Builder(IconApplyActivity.this).setInverseBackgroundForced(true).setIcon(R.drawable.ic_launcher_home2)
				.setTitle(R.string.application_name).setMessage(R.string.apply_icon_confirm).setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						applyIconPack();
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
			break;
		case DIALOG_RESET_CONFIRM:
			dialog = new AlertDialog.Builder(IconApplyActivity.this).setInverseBackgroundForced(true).setIcon(R.drawable.ic_launcher_home2)
				.setTitle(R.string.application_name).setMessage(R.string.reset_icon_confirm).setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						resetIconPack();
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
			break;
		case DIALOG_NOICONPKG_EXIST1:
			dialog = new AlertDialog.Builder(IconApplyActivity.this).setInverseBackgroundForced(true).setIcon(R.drawable.ic_launcher_home2)
				.setTitle(R.string.application_name).setMessage("Sorry, you don't have any iconpkg. pls click Button 'More Icon' to get the iconpkg.")
				.setCancelable(false).setPositiveButton(R.string.icon_button_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri.parse("market://search?q=pub:LiveHome");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						IconApplyActivity.this.startActivity(it);
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
			break;
		case DIALOG_NOICONPKG_EXIST2:
			dialog = new AlertDialog.Builder(IconApplyActivity.this).setInverseBackgroundForced(true).setIcon(R.drawable.ic_launcher_home2)
				.setTitle(R.string.application_name).setMessage("Please, click the icon package first.").setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the adapter drops the grid's hold on the adapters and their drawables.
		// runFinalization between the two gc calls lets the second pass collect objects released
		// by finalizers.
		if (grid != null) {
			grid.setAdapter(null);
		}
		// enforce GC
		System.gc();
		System.runFinalization();
		System.gc();
	}

}
