package com.mo.android.livehome.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.Robolectric;

/**
 * Stand-in for the system contacts provider, one database under both authorities the widgets use.
 * "com.android.contacts": contacts, contacts/#, contacts/#/photo (the photo data row), data,
 * data/phones (phone rows), phone_lookup/<number> (contacts with a matching phone).
 * Legacy "contacts": groups/system_id/Contacts/members (_id, name) and people/#/photo (column data:
 * query, and update to set the photo).
 * Tables: contacts (_id, display_name, photo_id, lookup) and data (_id, contact_id, mimetype,
 * data1 = the number of a phone row, data15 = the bytes of a photo row). Seed by inserting into
 * content://com.android.contacts/contacts (display_name) and .../data (contact_id, mimetype PHONE
 * with data1, or PHOTO with data15); a photo row becomes the contact's photo_id. Writes notify their uri.
 */
public class ContactsProvider extends StubProvider {
	public static final Uri CONTACTS_URI = Uri.parse("content://com.android.contacts/contacts");
	public static final Uri DATA_URI = Uri.parse("content://com.android.contacts/data");
	public static final String PHONE = "vnd.android.cursor.item/phone_v2";
	public static final String PHOTO = "vnd.android.cursor.item/photo";
	private static final int CONTACTS = 0, CONTACT = 1, CONTACT_PHOTO = 2, DATA = 3, PHONES = 4,
			PHONE_LOOKUP = 5, MEMBERS = 6, PEOPLE_PHOTO = 7;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT);
		MATCHER.addURI("com.android.contacts", "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI("com.android.contacts", "data", DATA);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI("contacts", "groups/system_id/Contacts/members", MEMBERS);
		MATCHER.addURI("contacts", "people/#/photo", PEOPLE_PHOTO);
	}

	public ContactsProvider() {
		super("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER, lookup TEXT)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data15 BLOB)");
	}

	public static ContactsProvider register() {
		return Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts;contacts");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return query("contacts", null, null, projection, selection, selectionArgs, sortOrder);
		case CONTACT:
			return query("contacts", "_id = ?", new String[] {id}, projection, selection, selectionArgs, sortOrder);
		case CONTACT_PHOTO:
			return query("data", "_id = (SELECT photo_id FROM contacts WHERE _id = ?)", new String[] {id},
					projection, selection, selectionArgs, sortOrder);
		case DATA:
			return query("data", null, null, projection, selection, selectionArgs, sortOrder);
		case PHONES:
			return query("data", "mimetype = ?", new String[] {PHONE}, projection, selection, selectionArgs, sortOrder);
		case PHONE_LOOKUP:
			ArrayList<String> ids = new ArrayList<String>();
			Cursor phones = mDb.query("data", new String[] {"contact_id", "data1"}, "mimetype = ?",
					new String[] {PHONE}, null, null, null);
			while (phones.moveToNext()) {
				if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(1))) {
					ids.add(phones.getString(0));
				}
			}
			phones.close();
			// The cursor holds rows of table contacts (_id, display_name, photo_id, lookup), not
			// the number and type columns that the system phone_lookup rows carry.
			return query("contacts", "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
					ids.toArray(new String[0]), projection, selection, selectionArgs, sortOrder);
		case MEMBERS:
			return query("(SELECT _id, display_name AS name FROM contacts)", null, null,
					projection, selection, selectionArgs, sortOrder);
		case PEOPLE_PHOTO:
			// the subquery's mimetype is bound before the contact id
			return query("(SELECT _id, contact_id, data15 AS data FROM data WHERE mimetype = ?)",
					"contact_id = ?", new String[] {PHOTO, id}, projection, selection, selectionArgs, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			long id = mDb.insert("contacts", null, values);
			if (!values.containsKey("lookup")) {
				// The lookup key is simply the row id here; the system contacts provider builds
				// its own opaque key instead.
				mDb.execSQL("UPDATE contacts SET lookup = _id WHERE _id = ?", new Object[] {id});
			}
			result = ContentUris.withAppendedId(CONTACTS_URI, id);
			break;
		case DATA:
			result = ContentUris.withAppendedId(DATA_URI, insertData(values));
			break;
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		changed(uri);
		return result;
	}

	/** Sets the photo of person # (legacy Contacts.People.setPhotoData): column data holds the bytes. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != PEOPLE_PHOTO) {
			// Deletes, and updates of any uri but people/#/photo, throw here, while the system
			// contacts provider supports them.
			return super.update(uri, values, selection, selectionArgs);
		}
		String id = uri.getPathSegments().get(1);
		ContentValues photo = new ContentValues();
		photo.put("data15", values.getAsByteArray("data"));
		if (mDb.update("data", photo, "contact_id = ? AND mimetype = ?", new String[] {id, PHOTO}) == 0) {
			photo.put("contact_id", id);
			photo.put("mimetype", PHOTO);
			insertData(photo);
		}
		changed(uri);
		return 1;
	}

	private long insertData(ContentValues values) {
		long id = mDb.insert("data", null, values);
		if (PHOTO.equals(values.getAsString("mimetype"))) {
			mDb.execSQL("UPDATE contacts SET photo_id = ? WHERE _id = ?", new Object[] {id, values.get("contact_id")});
		}
		return id;
	}
}
