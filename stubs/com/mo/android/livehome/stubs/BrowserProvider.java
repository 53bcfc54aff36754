package com.mo.android.livehome.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the browser's bookmarks provider (authority "browser", android.provider.Browser.BOOKMARKS_URI
 * = content://browser/bookmarks) as the bookmark widget uses it: query and insert on bookmarks; an insert
 * notifies content://browser/bookmarks. Table bookmarks: _id, title, url, bookmark (1 for a bookmark,
 * 0 by default), created, favicon and thumbnail (image bytes). Rows come back in insertion order unless
 * a sort order is given. Seed with inserts into content://browser/bookmarks.
 */
public class BrowserProvider extends StubProvider {
	public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("browser", "bookmarks", 0);
	}

	public BrowserProvider() {
		super("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, bookmark INTEGER DEFAULT 0,"
				+ " created INTEGER, favicon BLOB, thumbnail BLOB)");
	}

	public static BrowserProvider register() {
		return Robolectric.setupContentProvider(BrowserProvider.class, "browser");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (MATCHER.match(uri) != 0) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return query("bookmarks", null, null, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != 0) {
			return super.insert(uri, values);
		}
		Uri result = ContentUris.withAppendedId(BOOKMARKS_URI, mDb.insert("bookmarks", null, values));
		changed(BOOKMARKS_URI);
		return result;
	}
}
