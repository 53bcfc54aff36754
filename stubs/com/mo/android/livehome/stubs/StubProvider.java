package com.mo.android.livehome.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in helper: the common part of the system content-provider stand-ins (SMS, contacts, calendar,
 * browser, gmail). Each registration gets a fresh in-memory SQLite database built from its schema.
 * Writes a subclass does not serve are refused.
 */
public abstract class StubProvider extends ContentProvider {
	private final String[] mSchema;
	protected SQLiteDatabase mDb;

	protected StubProvider(String... schema) {
		mSchema = schema;
	}

	@Override
	public boolean onCreate() {
		// The database is in memory only, so its rows vanish with the provider, unlike the system
		// providers, which keep theirs in files.
		mDb = SQLiteDatabase.create(null);
		for (String sql : mSchema) {
			mDb.execSQL(sql);
		}
		return true;
	}

	/** Queries table with the uri's own condition (where, whereArgs) joined to the caller's selection. */
	protected Cursor query(String table, String where, String[] whereArgs, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(table, projection, DatabaseUtils.concatenateWhere(where, selection),
				args(whereArgs, selectionArgs), null, null, sortOrder);
	}

	protected static String[] args(String[] whereArgs, String[] selectionArgs) {
		return selectionArgs == null ? whereArgs : DatabaseUtils.appendSelectionArgs(whereArgs, selectionArgs);
	}

	protected void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		// No uri has a MIME type here; the system providers return one.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("insert " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete " + uri);
	}
}
