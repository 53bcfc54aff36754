/*
 * A process-wide wrapper around the private SQLite file that holds the contacts chosen for the
 * widget. Each row has a local _id, the provider contact id, flags, a name and a number.
 * getInstance hands out a shared instance and reopens it whenever the last one was closed;
 * openOrCreate creates the table on a first open. The change and query methods first check that
 * the database is open, and writable for changes, and return false or null when those checks fail.
 * fromCursor maps a row to a ContactBean for every reader.
 */
package com.mo.android.livehome.widget.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ContactDB {

    /**
     * The shared instance, replaced by getInstance once its database is closed.
     */
    private static ContactDB instance;

    private SQLiteDatabase db;

    private static final String TABLE_NAME = ContactTable.TABLE_NAME;

    private ContactDB() {
    }

    /**
     * If opening fails, openOrCreate gives null, so this returns null and the next call tries
     * again.
     */
    public static ContactDB getInstance(Context context) {
        if (instance == null || instance.isClosed()) {
            instance = ContactDB.openOrCreate(context);
        }
        return instance;
    }

    /**
     * Any exception while opening or creating the table yields null rather than a half-set-up
     * instance.
     */
    private static ContactDB openOrCreate(Context context) {
        try {
            ContactDB contactDB = new ContactDB();
            SQLiteDatabase db = context.openOrCreateDatabase(ContactTable.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
            // Read before upgrading so a new file (version 0) gets the table. needUpgrade(VERSION) is
            // true only while the stored version is below VERSION.
            int curVer = db.getVersion();

            /* version 1 */
            if (db.needUpgrade(ContactTable.VERSION)) {
                // Only files below version 1, such as a new file at version 0, run the CREATE; IF
                // NOT EXISTS leaves an existing table untouched.
                if (curVer < 1) {
                    StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
                    builder.append(TABLE_NAME).append(" (");
                    builder.append(ContactTable._ID).append(" INTEGER PRIMARY KEY, ");
                    builder.append(ContactTable.CONTACT_ID).append(" VARCHAR, ");
                    builder.append(ContactTable.FLAGS).append(" INTEGER, ");
                    builder.append(ContactTable.NAME).append(" VARCHAR, ");
                    builder.append(ContactTable.NUMBER).append(" VARCHAR");
                    builder.append(")");
                    db.execSQL(builder.toString());
                }
                // Stamping the version makes needUpgrade false on later opens, so the schema step
                // runs once per file.
                db.setVersion(ContactTable.VERSION);
            }
            contactDB.db = db;
            return contactDB;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean insertContact(ContactBean contact) {
        if (contact == null || db == null || !db.isOpen() || db.isReadOnly()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(ContactTable.CONTACT_ID, contact.getContactId());
        values.put(ContactTable.NAME, contact.getName());
        values.put(ContactTable.FLAGS, contact.getFlags());
        values.put(ContactTable.NUMBER, contact.getNumber());
        long rowId = db.insert(TABLE_NAME, ContactTable.CONTACT_ID, values);
        // The row id is written back even on failure, so a failed insert leaves the bean's id at
        // -1.
        contact.setId((int)rowId);
        if (rowId != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean updateContact(ContactBean contact) {
        if (contact == null || db == null || !db.isOpen() || db.isReadOnly()) {
            return false;
        }
        // A contact whose contact id StringUtils.isEmpty reports empty is rejected, since neither
        // where clause could target it.
        if (StringUtils.isEmpty(contact.getContactId())) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(ContactTable.NAME, contact.getName());
        values.put(ContactTable.NUMBER, contact.getNumber());
        values.put(ContactTable.FLAGS, contact.getFlags());

        String whereClause;
        String[] whereArgs;
        // With no local row id (0 or below), rows are matched by provider id and contactId is not
        // rewritten. Otherwise the match is on _id and contactId is updated too; for example, id 5
        // gives "_id=?" with ["5"].
        if (contact.getId() <= 0) {
            whereClause = ContactTable.CONTACT_ID + "=?";
            whereArgs = new String[] {
                contact.getContactId()
            };
        } else {
            values.put(ContactTable.CONTACT_ID, contact.getContactId());
            whereClause = ContactTable._ID + "=?";
            whereArgs = new String[] {
                String.valueOf(contact.getId())
            };
        }
        int rowsAffected = db.update(TABLE_NAME, values, whereClause, whereArgs);
        // True only when at least one row changed.
        if (rowsAffected <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Deletes by local row id; ids of 0 or below are refused before any query.
     */
    public boolean deleteContact(int id) {
        if (id <= 0 || db == null || !db.isOpen() || db.isReadOnly()) {
            return false;
        }
        int rowsAffected = db.delete(TABLE_NAME, ContactTable._ID + "=?", new String[] {
            String.valueOf(id)
        });
        if (rowsAffected <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Deletes by provider contact id, removing every row that carries it.
     */
    public boolean deleteContact(String id) {
        if (StringUtils.isEmpty(id) || db == null || !db.isOpen() || db.isReadOnly()) {
            return false;
        }
        int rowsAffected = db.delete(TABLE_NAME, ContactTable.CONTACT_ID + "=?", new String[] {
            id
        });
        if (rowsAffected <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Looks up by local row id; ids of 0 or below give null without a query. Only the first
     * matching row is returned.
     */
    public ContactBean getContact(int id) {
        if (db == null || !db.isOpen() || id <= 0) {
            return null;
        }
        Cursor c = db.query(TABLE_NAME, null, ContactTable._ID + "=?", new String[] {
            String.valueOf(id)
        }, null, null, null);
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return null;
            }
            c.moveToFirst();
            ContactBean contact = ContactDB.fromCursor(c);
            c.close();
            return contact;
        }
        return null;
    }

    /**
     * Looks up by provider contact id; ContactActivity uses this for its duplicate check. Only the
     * first matching row is returned.
     */
    public ContactBean getContact(String id) {
        if (db == null || !db.isOpen() || StringUtils.isEmpty(id)) {
            return null;
        }
        Cursor c = db.query(TABLE_NAME, null, ContactTable.CONTACT_ID + "=?", new String[] {
            id
        }, null, null, null);
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return null;
            }
            c.moveToFirst();
            ContactBean contact = ContactDB.fromCursor(c);
            c.close();
            return contact;
        }
        return null;
    }

    /**
     * An empty table gives null, not an empty list. Rows come in _id ascending order, so the
     * earliest inserted come first.
     */
    public List<ContactBean> listContacts() {
        if (db == null || !db.isOpen()) {
            return null;
        }
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, ContactTable.DEFAULT_SORT_ORDER);
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return null;
            }
            c.moveToFirst();
            List<ContactBean> list = new ArrayList<ContactBean>();
            ContactBean bean;
            while (!c.isAfterLast()) {
                bean = ContactDB.fromCursor(c);
                if (bean != null) {
                    list.add(bean);
                }
                c.moveToNext();
            }
            c.close();
            return list;
        }
        return null;
    }

    /**
     * The returned cursor is owned by the caller, who must close it.
     */
    public Cursor getCursor() {
        if (db != null && db.isOpen()) {
            return db.query(TABLE_NAME, null, null, null, null, null, ContactTable.DEFAULT_SORT_ORDER);
        } else {
            return null;
        }
    }

    public void close() {
        if(db != null && db.isOpen()){
            db.close();
        }
    }
    
    /**
     * The open database, for the package's content provider.
     */
    SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * True when the database was never opened or has since been closed; getInstance uses this to
     * decide whether to reopen.
     */
    public boolean isClosed(){
        return (db == null) || !db.isOpen();
    }
    
    /**
     * Reads the cursor's current row, so the cursor must sit on a row that has all five columns;
     * queries with a null projection here return all of them.
     */
    public static ContactBean fromCursor(Cursor cursor) {
        ContactBean contact = new ContactBean();
        contact.setId(cursor.getInt(cursor.getColumnIndex(ContactTable._ID)));
        contact.setContactId(cursor.getString(cursor.getColumnIndex(ContactTable.CONTACT_ID)));
        contact.setFlags(cursor.getInt(cursor.getColumnIndex(ContactTable.FLAGS)));
        contact.setName(cursor.getString(cursor.getColumnIndex(ContactTable.NAME)));
        contact.setNumber(cursor.getString(cursor.getColumnIndex(ContactTable.NUMBER)));
        return contact;
    }

    /**
     * Closes the database when an unreachable wrapper is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }
}
