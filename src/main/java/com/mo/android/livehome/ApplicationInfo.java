/*
 * Holds one launchable activity: its title, its icon, the launch intent built by setActivity, and
 * the appKey used to look up custom values. The copy constructor gives drag sources a separate
 * object with its own Intent. onAddToDatabase adds the title and the intent URI to the fields the
 * superclass writes.
 */
package com.mo.android.livehome;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.mo.android.livehome.util.SUtil;

/**
 * A launchable activity as the drawer, the desktop and the dock show it.
 */
public class ApplicationInfo extends ItemInfo {

	public CharSequence title;

	public Drawable icon;

	/** Starts the activity; set by setActivity. */
	public Intent intent;

	/** "package|activity" as SUtil.getAppKey gives it: the key of custom titles, icons and hidden apps. */
	public String appKey;

	/** True once icon has been made a thumbnail. */
	boolean filtered;

	/** When the package was first installed (ms), for sorting by install time. */
	public long firstInstallTime;

	/**
	 * Title and icon stay null: callers fill them from custom values, the theme or the activity.
	 */
	public ApplicationInfo(ResolveInfo info) {
		// Only appKey is set here. The intent stays null until setActivity is called.
		appKey = SUtil.getAppKey(info);
	}

	public ApplicationInfo(ApplicationInfo info) {
		super(info);
		title = info.title;
		icon = info.icon;
		// The Intent is copied, so changing the copy's intent does not affect the original. The
		// icon Drawable and the title are shared by both objects.
		intent = info.intent == null ? null : new Intent(info.intent);
		appKey = info.appKey;
		filtered = info.filtered;
		firstInstallTime = info.firstInstallTime;
	}

	/**
	 * Makes intent a MAIN/LAUNCHER intent for the component with the flags given.
	 */
	public void setActivity(ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		// setFlags replaces all flags rather than adding to them.
		intent.setFlags(launchFlags);
	}

	/** Also the title and the intent, which start the app again after a restart. */
	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		// A null title or intent is stored as a null column value.
		values.put("title", title == null ? null : title.toString());
		values.put("intent", intent == null ? null : intent.toUri(0));
	}

	@Override
	public String toString() {
		// Gives "null" when the title is missing.
		return String.valueOf(title);
	}
}
