package com.mo.android.livehome.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the system SMS provider (authority "sms") as the SMS widget uses it:
 * content://sms/ (all messages), content://sms/inbox (type 1) and content://sms/# for query, insert,
 * update (e.g. read) and delete; every write notifies its uri. Table sms: _id, thread_id, address,
 * date, body, read, type. An insert without thread_id joins the thread of the same address, or opens one.
 * Seed with inserts into content://sms/inbox.
 */
public class SmsProvider extends StubProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://sms/");
	private static final int ALL = 0, INBOX = 1, ONE = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("sms", null, ALL);
		MATCHER.addURI("sms", "inbox", INBOX);
		MATCHER.addURI("sms", "#", ONE);
	}

	public SmsProvider() {
		super("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
				+ " body TEXT, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1)");
	}

	public static SmsProvider register() {
		return Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	/** The condition of each uri (by match code) on table sms; whereArgs gives its argument. */
	private static final String[] WHERE = {null, "type = ?", "_id = ?"};

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return match;
	}

	private static String[] whereArgs(Uri uri, int match) {
		return match == ALL ? null : new String[] {match == INBOX ? "1" : uri.getLastPathSegment()};
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int m = match(uri);
		return query("sms", WHERE[m], whereArgs(uri, m), projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (match(uri) == INBOX) {
			row.put("type", 1);
		}
		if (!row.containsKey("thread_id")) {
			// Threads are matched by the exact address text, unlike the system provider, which
			// matches numbers through its canonical addresses.
			long thread = DatabaseUtils.longForQuery(mDb,
					"SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ?), IFNULL(MAX(thread_id), 0) + 1) FROM sms",
					new String[] {row.getAsString("address")});
			row.put("thread_id", thread);
		}
		Uri result = ContentUris.withAppendedId(CONTENT_URI, mDb.insert("sms", null, row));
		changed(uri);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = match(uri);
		int count = mDb.update("sms", values, DatabaseUtils.concatenateWhere(WHERE[m], selection),
				args(whereArgs(uri, m), selectionArgs));
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		int count = mDb.delete("sms", DatabaseUtils.concatenateWhere(WHERE[m], selection),
				args(whereArgs(uri, m), selectionArgs));
		changed(uri);
		return count;
	}
}
