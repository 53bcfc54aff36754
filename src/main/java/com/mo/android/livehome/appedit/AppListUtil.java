/*
 * Stores hidden-app keys and custom title-and-icon records in two tables, IconHide and CUSTAPPS,
 * through DBUtil; each method opens and closes its own connection. Hidden keys are also cached in
 * hideAppSet, which is loaded on the first getHideAppsList call. The add, remove and clear methods
 * update the cache and the table together, so a caller holding the returned set sees each change.
 * Both loaders drop entries whose key matches no installed launcher activity, comparing without
 * regard to case. Custom records are not cached; every read queries the table.
 */
package com.mo.android.livehome.appedit;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mo.android.livehome.util.DBUtil;
import com.mo.android.livehome.util.SUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppListUtil {

	/**
	 * Null until getHideAppsList or loadHideAppsList runs; the add, remove and clear methods use
	 * it, so one of those must be called first.
	 */
	private Set<String> hideAppSet = null;
	private Context ctx = null;
	
	public AppListUtil(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Replaces hideAppSet with a new set, so a set returned by an earlier getHideAppsList call no
	 * longer follows changes.
	 */
	public void loadHideAppsList() {
		DBUtil db = new DBUtil(ctx);
		Cursor cursor = null;
		hideAppSet = new HashSet<String>();
		try {
			db.open();
			cursor = db.query("select * from IconHide");
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				for(int i = 0; i < count; i ++) {
					hideAppSet.add(cursor.getString(0));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			db.close();
		}
		// Runs after the connection closes, because removeHideApp opens its own.
		removeHideIconForUninstallApp();
	}
	
	/**
	 * Reads columns by position (0 key, 1 title, 2 icon blob); if two rows share a key, the later
	 * row wins in the map.
	 */
	public Map<String, CustomAppModel> getCustomAppsList() {
		Map<String, CustomAppModel> customAppsMap = new HashMap<String, CustomAppModel>();
		DBUtil db = new DBUtil(ctx);
		Cursor cursor = null;
		try {
			db.open();
			cursor = db.query("select * from CUSTAPPS");
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				for(int i = 0; i < count; i ++) {
					CustomAppModel item = new CustomAppModel();
					item.appId = cursor.getString(0);
					item.myTitle = cursor.getString(1);
					item.myIcon = cursor.getBlob(2);
					customAppsMap.put(item.appId, item);
					cursor.moveToNext();
				}
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			db.close();
		}
		removeCustAppsForUninstallApp(customAppsMap);
		return customAppsMap;
	}
	
	/**
	 * Collects missing keys first and removes them afterwards, because removing from hideAppSet
	 * while iterating over it would throw ConcurrentModificationException.
	 */
	public void removeHideIconForUninstallApp() {
		PackageManager manager = ctx.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> rInfos = manager.queryIntentActivities(mainIntent, 0);
		List<String> list = new ArrayList<String>();
		for(String s : hideAppSet) {
			boolean isFound = false;
			for(ResolveInfo info : rInfos) {
				if(s.equalsIgnoreCase(SUtil.getAppKey(info))) {
					isFound = true;
					break;
				}
			}
			if(!isFound) {
				list.add(s);
			}
		}

		for(String s : list) {
			removeHideApp(s);	
		}	
	}
	
	/**
	 * Removes keys that match no installed app from both the given map and CUSTAPPS; keys are
	 * collected first, for the same iteration reason as above.
	 */
	public void removeCustAppsForUninstallApp(Map<String, CustomAppModel> customAppsMap) {
		PackageManager manager = ctx.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> rInfos = manager.queryIntentActivities(mainIntent, 0);
		List<String> list = new ArrayList<String>();
		for(String itemKey : customAppsMap.keySet()) {
			boolean isFound = false;
			for(ResolveInfo info : rInfos) {
				if(itemKey.equalsIgnoreCase(SUtil.getAppKey(info))) {
					isFound = true;
					break;
				}
			}
			if(!isFound) {
				list.add(itemKey);
			}
		}
		for(String s : list) {
			customAppsMap.remove(s);
			removeCustApp(s);	
		}
	}
	
	public Set<String> getHideAppsList() {
		if(hideAppSet == null) {
			loadHideAppsList();
		}
		return hideAppSet;
	}
	
	/**
	 * Updates the cache and then the table; sqlEscapeString quotes the value for the SQL text.
	 */
	public void addHideApps(String appId) {
		hideAppSet.add(appId);
		DBUtil db = new DBUtil(ctx);
		try {
			db.open();
			db.execSQL("insert  into IconHide (ID) values ( "+DatabaseUtils.sqlEscapeString(appId)+")");
		} finally {
			db.close();
		}
	}
	
	public void removeHideApp(String appId) {
		hideAppSet.remove(appId);
		DBUtil db = new DBUtil(ctx);
		try {
			db.open();
			db.execSQL("delete from IconHide where ID="+DatabaseUtils.sqlEscapeString(appId));
		} finally {
			db.close();
		}
	}
	
	public void removeCustApp(String appId) {
		DBUtil db = new DBUtil(ctx);
		try {
			db.open();
			db.execSQL("delete from CUSTAPPS where ID="+DatabaseUtils.sqlEscapeString(appId));
		} finally {
			db.close();
		}
	}
	
	public void removeAllHideApp() {
		hideAppSet.clear();
		DBUtil db = new DBUtil(ctx);
		try {
			db.open();
			db.execSQL("delete from IconHide");
		} finally {
			db.close();
		}
	}
	
	/**
	 * Writes all three columns, null values included, unlike updateCustApps.
	 */
	public void insertCustApps(CustomAppModel model) {
		ContentValues values = new ContentValues(3);
		values.put("ID", model.appId);
		values.put("MYTITLE", model.myTitle);
		values.put("MYICON", model.myIcon);
		DBUtil db = new DBUtil(ctx);
		try {
			db.open();
			db.insert("CUSTAPPS", values);
		} finally {
			db.close();
		}
	}
	
	public void updateCustApps(CustomAppModel model) {
		ContentValues values = new ContentValues(3);
		// A null or empty key returns without writing.
		if(model.appId == null || model.appId.equals("")) {
			return;
		}
		// Only non-null fields are put, so a null title or icon leaves that column unchanged.
		if(model.myTitle != null) {
			values.put("MYTITLE", model.myTitle);
		}
		if(model.myIcon != null) {
			values.put("MYICON", model.myIcon);
		}
		DBUtil db = new DBUtil(ctx);
		try {
			db.open();
			db.update("CUSTAPPS", values, "ID=" + DatabaseUtils.sqlEscapeString(model.appId), null);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns true when at least one row has the key; SQLite matches table names without regard to
	 * case, so custapps and CUSTAPPS are the same table.
	 */
	public boolean isCustAppsExist(String id) {
		boolean isExist = false;
		DBUtil db = new DBUtil(ctx);
		Cursor cursor = null;
		try {
			db.open();
			cursor = db.query("select * from custapps where id=" + DatabaseUtils.sqlEscapeString(id));
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				if(count > 0) {
					isExist = true;
				}
				cursor.close();
			}
		} finally {
			db.close();
		}
		return isExist;
	}
	
	/**
	 * Returns null when no row matches; otherwise builds the record from the first matching row.
	 */
	public CustomAppModel getCustAppById(String id) {
		CustomAppModel item = null;
		DBUtil db = new DBUtil(ctx);
		Cursor cursor = null;
		try {
			db.open();
			cursor = db.query("select * from custapps where id=" + DatabaseUtils.sqlEscapeString(id));
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				if(count > 0) {
					item = new CustomAppModel();
					item.appId = cursor.getString(0);
					item.myTitle = cursor.getString(1);
					item.myIcon = cursor.getBlob(2);
				}
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return item;
	}
}
