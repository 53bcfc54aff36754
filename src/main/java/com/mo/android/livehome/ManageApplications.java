/*
 * Lists every installed application, sorted by display label, and opens the system's application
 * details screen for the tapped entry. onCreate asks the PackageManager for the list once, sorts
 * it in place and hands it to AppAdapter, which binds an icon and a label to each row.
 * onListItemClick reads the ApplicationInfo back by position to build the settings intent.
 */
package com.mo.android.livehome;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

/**
 * The installed applications by label, each with its icon; a tap opens the system's details of
 * the application (stop, uninstall, data).
 */
public class ManageApplications extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		// Flags 0 ask for no extra metadata. The list is built only here, so apps installed or
		// removed while the activity is open appear only after it is created again.
		List<android.content.pm.ApplicationInfo> apps = pm.getInstalledApplications(0);
		// Sorting before the adapter is made keeps list positions and adapter positions the same,
		// which onListItemClick relies on.
		Collections.sort(apps, new android.content.pm.ApplicationInfo.DisplayNameComparator(pm));
		setListAdapter(new AppAdapter(this, apps));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItemAtPosition returns the adapter's ApplicationInfo, so the tapped position must
		// index the sorted list.
		String packageName = ((android.content.pm.ApplicationInfo) l.getItemAtPosition(position)).packageName;
		try {
			// The data URI takes the form package:<name>, which is the form the application
			// details settings action reads.
			startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", packageName, null)));
		} catch (ActivityNotFoundException e) {
			// A device without the details screen throws ActivityNotFoundException, so a short
			// toast is shown instead.
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	private static class AppAdapter extends ArrayAdapter<android.content.pm.ApplicationInfo> {
		private final LayoutInflater mInflater;
		private final PackageManager mPm;

		AppAdapter(Context context, List<android.content.pm.ApplicationInfo> apps) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// ArrayAdapter's text view.
			super(context, 0, apps);
			mInflater = LayoutInflater.from(context);
			mPm = context.getPackageManager();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the list offers one. Inflating with attachToRoot false
			// leaves adding the row to the ListView.
			View view = convertView == null
					? mInflater.inflate(R.layout.manage_applications_item, parent, false) : convertView;
			// The icon and label are loaded from the PackageManager on every bind, with no
			// caching.
			android.content.pm.ApplicationInfo app = getItem(position);
			((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app.loadIcon(mPm));
			((TextView) view.findViewById(R.id.app_name)).setText(app.loadLabel(mPm));
			return view;
		}
	}
}
