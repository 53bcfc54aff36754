/*
 * Seeds three contacts through the ContactDB singleton, then queries and deletes them only through
 * the application's ContentResolver, checking what the provider does with rows the database wrote.
 */
package com.mo.android.livehome.widget.contact;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widget's provider: contacts/# queries and deletes that row only; a delete by contactId. */
@RunWith(RobolectricTestRunner.class)
public class ContactProviderTest {

    /**
     * Builds "name;" per row in cursor order and closes the cursor; no rows gives "", rows n0 and
     * n2 give "n0;n2;".
     */
    private static String names(Cursor c) {
        String names = "";
        while (c.moveToNext()) {
            names += c.getString(c.getColumnIndex(ContactTable.NAME)) + ";";
        }
        c.close();
        return names;
    }

    @Test
    public void queryAndDeleteByRowIdOrContactId() {
        ContactDB db = ContactDB.getInstance(RuntimeEnvironment.getApplication());
        db.close();
        db = ContactDB.getInstance(RuntimeEnvironment.getApplication());
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            ContactBean bean = new ContactBean();
            bean.setContactId("" + (10 + i));
            bean.setName("n" + i);
            db.insertContact(bean);
            ids[i] = bean.getId();
        }
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri second = ContentUris.withAppendedId(ContactTable.URI, ids[1]);

        assertEquals("n1;", names(cr.query(second, null, null, null, null)));
        assertEquals(1, cr.delete(second, null, null));
        // The row is gone after the first delete, so the same uri now matches nothing.
        assertEquals(0, cr.delete(second, null, null));
        assertEquals(1, cr.delete(ContactTable.URI, "contactId=?", new String[] {"12"}));
        // Only n0 is left: n1 went by row id, and n2, whose contactId is "12", went by the
        // selection.
        assertEquals("n0;", names(cr.query(ContactTable.URI, null, null, null, null)));
    }
}
