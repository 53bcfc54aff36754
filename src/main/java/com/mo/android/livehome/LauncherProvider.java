/*
 * Stores the launcher's placed items in the SQLite table favorites and serves them through the
 * ContentResolver. Every query, update and delete runs on that one table, and where and args turn
 * a uri ending in a row id into an _id condition joined to the caller's selection. Changes notify
 * the uri they were made on, and queries register for notices on theirs. DatabaseHelper creates
 * the table on first open and fills it from the workspace XML that PhoneModelFactory picks. On an
 * upgrade from version 1 it runs the statements that DataBaseUpgrade builds.
 */
package com.mo.android.livehome;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.mo.android.livehome.factory.PhoneModelFactory;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The favorites store: desktop, dock and widget items in the SQLite table "favorites". On the
 * first run it is filled from R.xml.default_workspace.
 */
public class LauncherProvider extends ContentProvider {
	private static final String TAG = "LauncherProvider";

	public static final String AUTHORITY = "com.mo.android.livehome.settings";
	static final String TABLE_FAVORITES = "favorites";
	/** content://AUTHORITY/favorites, and /favorites/<_id> for one row. */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES);
	static final String DATABASE_NAME = "launcher.db";
	/** Version 2 moved the clock widgets' city ids into their intent (DataBaseUpgrade). */
	private static final int DATABASE_VERSION = 2;

	/** container of a desktop item; a dock item holds the ident of its ActionButton instead. */
	public static final int CONTAINER_DESKTOP = -100;
	/** itemType of an application; the widgets use the types of Widget and LiveHomeWidget. */
	public static final int ITEM_TYPE_APPLICATION = 0;
	/** itemType of a folder on the desktop; the applications in it have its _id as container. */
	public static final int ITEM_TYPE_USER_FOLDER = 2;
	/** iconType of an item whose iconPackage names a drawable of this package. */
	static final int ICON_TYPE_RESOURCE = 0;

	/**
	 * Created in onCreate; the database itself opens on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// One path segment, "favorites", is the whole table; anything longer is taken as one row.
		return uri.getPathSegments().size() == 1 ? "vnd.android.cursor.dir/" + TABLE_FAVORITES
				: "vnd.android.cursor.item/" + TABLE_FAVORITES;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = mOpenHelper.getReadableDatabase().query(TABLE_FAVORITES, projection,
				where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		// Registering the uri lets cursors held by the launcher learn of the notifyChange calls
		// below.
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_FAVORITES, null, values);
		// SQLite's insert gives -1 on failure; then no uri is returned and nobody is notified.
		if (rowId <= 0) {
			return null;
		}
		uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_FAVORITES, where(uri, selection),
				args(uri, selectionArgs));
		// Notices go out only when a row changed, so a delete or update that matched nothing stays
		// silent.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE_FAVORITES, values, where(uri, selection),
				args(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/** A uri that ends in a row id selects that row, as the first argument. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() == 1) {
			return selection;
		}
		// The caller's selection is wrapped in brackets so that an OR inside it cannot escape the
		// _id test.
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() == 1) {
			return selectionArgs;
		}
		// The row id goes first to match the leading _id=?. For favorites/5 with selection
		// "container=?" and args {"-100"}, where gives "_id=? AND (container=?)" and args gives
		// {"5", "-100"}.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] result = new String[n + 1];
		result[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, result, 1, n);
		}
		return result;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context mContext;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
					+ " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER,"
					+ " spanY INTEGER, itemType INTEGER, iconType INTEGER, iconPackage TEXT, icon BLOB, uri TEXT)");
			// The default items are written in the same onCreate, so a new database starts with
			// them unless the XML load fails.
			loadFavorites(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each step runs only for databases older than it; a null list from DataBaseUpgrade
			// means there is nothing to run.
			if (oldVersion < 2) {
				ArrayList<String> statements = DataBaseUpgrade.updateClockDatabase(db);
				if (statements != null) {
					for (String statement : statements) {
						db.execSQL(statement);
					}
				}
			}
		}

		/**
		 * Reads the default workspace: "favorite" elements are applications, "clock" and
		 * "search" the built-in widgets.
		 */
		private void loadFavorites(SQLiteDatabase db) {
			ContentValues values = new ContentValues();
			try {
				XmlResourceParser parser = mContext.getResources().getXml(PhoneModelFactory.getDefaultSettingXML());
				AttributeSet attrs = Xml.asAttributeSet(parser);
				int type;
				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
					// Depth 2 picks only the direct children of the root element; closing tags,
					// text and deeper elements are skipped.
					if (type != XmlPullParser.START_TAG || parser.getDepth() != 2) {
						continue;
					}
					String name = parser.getName();
					TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.Favorite);
					ItemInfo item;
					// An application row takes its intent, title and icon resource name from the
					// element's attributes before onAddToDatabase adds the item's own columns.
					if ("favorite".equals(name)) {
						item = new ItemInfo();
						item.itemType = ITEM_TYPE_APPLICATION;
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(new ComponentName(a.getString(R.styleable.Favorite_packageName),
								a.getString(R.styleable.Favorite_className)));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						values.put("intent", intent.toUri(0));
						values.put("title", a.getString(R.styleable.Favorite_appname));
						values.put("iconType", ICON_TYPE_RESOURCE);
						values.put("iconPackage", a.getString(R.styleable.Favorite_appiconname));
					} else {
						// Any element other than "favorite" or "clock" becomes the search widget.
						item = "clock".equals(name) ? Widget.makeClock() : Widget.makeSearch();
					}
					// Attributes left out place the item on the desktop at screen 0, cell 0,0.
					item.container = a.getInt(R.styleable.Favorite_container, CONTAINER_DESKTOP);
					item.screen = a.getInt(R.styleable.Favorite_screen, 0);
					item.cellX = a.getInt(R.styleable.Favorite_x, 0);
					item.cellY = a.getInt(R.styleable.Favorite_y, 0);
					a.recycle();
					item.onAddToDatabase(values);
					db.insert(TABLE_FAVORITES, null, values);
					// The one ContentValues is reused, so it is cleared after each insert to keep
					// one element's columns out of the next row.
					values.clear();
				}
			} catch (Exception e) {
				// Any failure ends the load; rows inserted before it stay, and the table is kept.
				Log.w(TAG, "Got exception parsing favorites.", e);
			}
		}
	}
}
