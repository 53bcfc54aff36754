/*
 * Serves query and delete on ContactDB's contact table; insert and update always throw
 * UnsupportedOperationException. where and whereArgs each match the URI again and both add the
 * row-id condition for contacts/#, so the '?' and its argument stay in step. Query cursors watch
 * ContactTable.URI, and a delete that removes rows notifies that URI, so open cursors reload.
 */
package com.mo.android.livehome.widget.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * The contact widget's rows (ContactTable) over ContactDB: "contacts" and "contacts/#" (by row id)
 * for query and delete. The widget's cursor is told of every delete; ContactActivity and
 * RemoveContactActivity write through ContactDB and announce their changes by broadcast.
 */
public class ContactProvider extends ContentProvider {

    /**
     * Matcher code of the whole table; CONTACT is the code of one row addressed by its id.
     */
    private static final int CONTACTS = 1;

    private static final int CONTACT = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Both rules are registered once, when the class loads, under ContactTable's authority.
        MATCHER.addURI(ContactTable.AUTHORITIES, ContactTable.TYPE, CONTACTS);
        MATCHER.addURI(ContactTable.AUTHORITIES, ContactTable.TYPE + "/#", CONTACT);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // An unknown URI throws in match before any type is returned. The table URI gives the
        // directory type and contacts/# the item type.
        return match(uri) == CONTACTS ? ContactTable.CONTENT_TYPE : ContactTable.CONTENT_ITEM_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] args = whereArgs(uri, selectionArgs);
        Cursor c = ContactDB.getInstance(getContext()).getDatabase().query(ContactTable.TABLE_NAME, projection,
                where(uri, selection), args, null, null,
                sortOrder == null ? ContactTable.DEFAULT_SORT_ORDER : sortOrder);
        // A cursor for a single row also watches the whole table URI, so any delete reaches every
        // open cursor.
        c.setNotificationUri(getContext().getContentResolver(), ContactTable.URI);
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] args = whereArgs(uri, selectionArgs);
        int count = ContactDB.getInstance(getContext()).getDatabase().delete(ContactTable.TABLE_NAME,
                where(uri, selection), args);
        // When no row matched, nothing is announced.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(ContactTable.URI, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    /**
     * Throws IllegalArgumentException rather than returning NO_MATCH, so query, delete and getType
     * all refuse unknown URIs.
     */
    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    /** The row id of contacts/# joined to the caller's selection. */
    private static String where(Uri uri, String selection) {
        return match(uri) == CONTACT ? DatabaseUtils.concatenateWhere(ContactTable._ID + "=?", selection) : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (match(uri) != CONTACT) {
            return selectionArgs;
        }
        // The id goes first because where puts _ID=? before the caller's selection. For example,
        // contacts/7 with selection "flags=?" and args {"1"} becomes "(_ID=?) AND (flags=?)" with
        // args {"7", "1"}.
        String[] id = new String[] {uri.getLastPathSegment()};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }
}
