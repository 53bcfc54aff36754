/*
 * Constants naming the widget's contact database file, its one table and columns, its sort order,
 * and the content URI and MIME types under the contacts authority. ContactDB creates, queries and
 * orders the table from these names.
 */
package com.mo.android.livehome.widget.contact;

import android.net.Uri;
import android.provider.BaseColumns;

public class ContactTable implements BaseColumns {

    public static final String AUTHORITIES = "com.mo.android.livehome.contact";

    public static final String TABLE_NAME = "contact_table";
    public static final String DATABASE_NAME = "contact_view.db";
    /**
     * The version ContactDB upgrades the database file to.
     */
    public static final int VERSION = 1;
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
    public static final Uri URI = Uri.parse("content://" + AUTHORITIES + "/" + ContactTable.TYPE);
    public static final String CONTENT_TYPE = "com.mo.android.livehome.dir/contacts";
    public static final String CONTENT_ITEM_TYPE = "com.mo.android.livehome.item/contacts";
    public static final String TYPE = "contacts";

    /* table columns */
    public static final String NAME = "name";
    public static final String CONTACT_ID = "contactId";
    public static final String FLAGS = "flags";
    public static final String NUMBER = "number";

    /**
     * The five table columns, listed in an order that differs from the CREATE statement.
     */
    public static final String[] PROJECTION = new String[] {
            _ID, FLAGS, CONTACT_ID, NAME, NUMBER
    };

}
