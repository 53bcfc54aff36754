/*
 * Shows the contacts saved in the widget's own ContactTable as a list, refreshing each row's name,
 * number and photo from the system contacts provider, with toolbar buttons to open the system
 * list, add or remove entries and refresh. onFinishInflate builds a ContactAdapter over a
 * ContactTable cursor, and notifyChanged replaces it with a fresh one. Every row bind calls
 * update, which picks the legacy Contacts.People API on SDK 4 or lower and the contacts/data
 * content URIs above that. Row buttons find their ContactBean through the row's tag.
 * onDetachedFromWindow closes the adapter's cursor unless the hosting LiveHomeWidget tag says not
 * to.
 */
package com.mo.android.livehome.widget.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.provider.Contacts;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.LiveHomeWidget;
import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Common;

/**
 * detail view show contents about contacts.
 */
public class ContactView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final String PHONE_CONTACTS_ID = "contact_id";// 电话表里面，显示的id。

    private static final String DISPLAY_NAME = "display_name";// 显示的姓名

    private static final String PHONE_NUMBER = "data1";// 电话号码

    /**
     * Contacts table URI, queried by _id to get display_name and photo_id on newer SDKs.
     */
    private static final String CONTENT_URI = "content://com.android.contacts/contacts";

    /**
     * Phone data rows, filtered by contact_id; the data1 column of the first row gives the number.
     */
    private static final String CONTENT_PHONE_URI = "content://com.android.contacts/data/phones";

    /**
     * Generic data table; the photo row is found by its own _id, which equals a contact's
     * photo_id.
     */
    private static final String CONTENT_DATA_URI = "content://com.android.contacts/data";

    private static final String PHOTO_ID = "photo_id";// 照片id

    private static final String CONTACTS_ID = "_id";// 联系人id

    private static final String PHOTO_DATA = "data15";// 照片的二进制数据
    
    /**
     * Placeholder avatar shown on a row while its real photo is not loaded yet.
     */
    private static final int DEFAULT_ICON_RESOURCE = R.drawable.people_photo_default;
    
    /**
     * What handler is sent to ask for visible rows' photos once scrolling settles.
     */
    private static final int MSG_IDLE = 1;
    
    /**
     * Read once when the class loads; it picks the legacy or the newer contacts API in update and
     * setItemView.
     */
    private static int sdkVersion = Common.getSdkVersion();

    private ListView listView;

    private ContactAdapter adapter;

    private ContentResolver resolver;

    /**
     * Receives the delayed MSG_IDLE messages sent from the adapter.
     */
    private Handler handler;
    

    public ContactView(Context context) {
        this(context, null);
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // 释放资源。
            Object objTag = getTag();
            if (objTag == null || !(objTag instanceof LiveHomeWidget) || ((LiveHomeWidget) objTag).isNeedRelease) {
                // finalize is called directly as a release method; it closes the adapter's cursor.
                adapter.finalize();
                adapter = null;
                
                if (listView != null) {
                    listView.clearTextFilter();
                }
            }
        } catch (Exception e) {

        } catch (Throwable e) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Object objTag = getTag();
        if (objTag != null && objTag instanceof LiveHomeWidget) {
            ((LiveHomeWidget) objTag).isNeedRelease = true;
        }
    }
    
    @Override
    protected void onFinishInflate() {
        try {
            
            listView = (ListView) findViewById(R.id.listview);
            listView.setDivider(null);
            
            // set selector
            listView.setSelector(R.drawable.blank);
            
            listView.setCacheColorHint(0);
            
            resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(ContactTable.URI, null, null, null, null);
            adapter = new ContactAdapter(getContext(), cursor, true);
            listView.setAdapter(adapter);

            // The three toolbar buttons get both click and long-click handling from this view.
            setClickable(this, R.id.show_contacts, R.id.add_contact, R.id.delete_contact);

            // A long press on the toolbar is passed on to this view's own long-click handling.
            findViewById(R.id.contactsToolBar).setOnLongClickListener(this);
            findViewById(R.id.refreshImageView).setOnClickListener(this);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * The row buttons sit exactly two levels below the row view, whose tag bindView set to the
     * ContactBean; changing the row layout's nesting breaks this lookup.
     */
    private ContactBean getContact(View v) {
        return (ContactBean) ((View) v.getParent().getParent()).getTag();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.refreshImageView:
            notifyChanged();
            break;
        case R.id.show_contacts: {
            // Tries the standard contact list action first; if no activity takes it, it falls back
            // to an explicit vendor contacts activity, and if that fails too only the stack trace
            // is printed.
            Intent intent = new Intent("com.android.contacts.action.LIST_CONTACTS");
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent1 = new Intent();
                    intent1.setClassName("com.android.htccontacts", "com.android.htccontacts.HtcContactActivity");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            break;
        }
        // ContactActivity's "action" extra picks its mode: 1 is used here to add, 2 to show one
        // contact, 3 to remove.
        case R.id.add_contact: {
            Intent intent = new Intent();
            intent.setClassName(getContext(), ContactActivity.class.getName());
            intent.putExtra("action", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            break;
        }
        case R.id.delete_contact: {
            // A throwaway query checks that the table has at least one row; the cursor is closed
            // in both branches before the activity starts or the toast shows.
            Cursor c = resolver.query(ContactTable.URI, null, null, null, null);
            if (c != null && c.getCount() != 0) {
                if (c != null) {
                    c.close();
                }
                Intent intent = new Intent();
                intent.setClassName(getContext(), ContactActivity.class.getName());
                intent.putExtra("action", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else {
                if (c != null) {
                    c.close();
                }
                Toast.makeText(getContext(), R.string.no_contact, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // All three row buttons resolve their contact from the row tag and are handled in
        // onAction.
        case R.id.avatarButton:
        case R.id.callButton:
        case R.id.smsButton: {
            ContactBean contact = getContact(v);
            onAction(contact, v.getId());
        }
        default: // not implement
            break;
        }
    }

    /**
     * Builds one intent per row button. The avatar opens ContactActivity in mode 2 with the
     * contact id, call dials the stored number at once through ACTION_CALL, and SMS opens the
     * messaging view with the number as the address extra. Any other id returns without starting
     * anything.
     */
    private void onAction(ContactBean contact, int action) {
        Intent intent = new Intent();
        switch (action) {
        case R.id.avatarButton:
            intent = new Intent();
            intent.setClassName(getContext(), ContactActivity.class.getName());
            intent.putExtra("action", 2);
            intent.putExtra("contactId", contact.getContactId());
            break;
        case R.id.callButton:
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + contact.getNumber()));
            break;
        case R.id.smsButton:
            intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", contact.getNumber());
            intent.setType("vnd.android-dir/mms-sms");
            break;
        default: // not implement
            return;
        }
        
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Ids not found under parent are skipped. Each view found also gets the long-click listener,
     * so a long press on any of these buttons reaches performLongClick.
     */
    protected void setClickable(View parent, int ... viewIds) {
        for (int i = 0; i < viewIds.length; ++i) {
            View v = parent.findViewById(viewIds[i]);
            if (v != null) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }
        }
    }

    /**
     * update an existed contact.
     * 
     * @param resolver
     * @param contact
     */
    public static void update(ContentResolver resolver, ContactBean contact) {
        if (resolver == null || contact == null) {
            return;
        }

        String contactId = contact.getContactId();
        if (sdkVersion <= 4) {
            if (StringUtils.isEmpty(contactId) || Integer.parseInt(contactId) <= 0) {
                return;
            }

            Uri peopleUri = Uri.withAppendedPath(ContactActivity.PEOPLE_URI, contact.getContactId());

            Cursor pcursor = null;
            try {
                pcursor = resolver.query(peopleUri, null, null, null, null);
                if (pcursor == null || pcursor.getCount() == 0) {
                    resolver.delete(ContactTable.URI, "contactId=?", new String[] {contactId});
                    return;
                }

                pcursor.moveToFirst();

                contact.setName(pcursor.getString(pcursor.getColumnIndex(Contacts.People.NAME)));
                contact.setNumber(pcursor.getString(pcursor.getColumnIndex(Contacts.People.NUMBER)));
            } catch (Exception e) {} finally {
                if (pcursor != null && !pcursor.isClosed()) {
                    pcursor.close();
                }
            }
        } else if (sdkVersion > 4) {
            getContactPhone(resolver,contact);
        }
    }
    
    /**
     * For the contact whose _id matches, it reads display_name, then takes the first phone data
     * row with that contact_id and copies its number and the name into the bean. A contact with no
     * phone row leaves the bean unchanged. The id is joined into the selection text, so it must be
     * numeric.
     */
    public static void getContactPhone(ContentResolver resolver, ContactBean contact) {
        Cursor cursor = resolver.query(Uri.parse(CONTENT_URI), null, CONTACTS_ID + "=" + contact.getContactId(), null, null);
        while (cursor.moveToNext()) {
            // 获取联系人的姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(DISPLAY_NAME);
            String name = cursor.getString(nameFieldColumnIndex);

            // 获取联系人ID
            String contactId = cursor.getString(cursor.getColumnIndex(CONTACTS_ID));

            Cursor phone = resolver.query(Uri.parse(CONTENT_PHONE_URI), null, PHONE_CONTACTS_ID + " = " + contactId, null,
                    null);

            if (phone.moveToNext()) {
                String strPhoneNumber = phone.getString(phone.getColumnIndex(PHONE_NUMBER));
                contact.setNumber(strPhoneNumber);
                contact.setName(name);
            }

            phone.close();
        }
        cursor.close();
    }

    /**
     * 根据联系人ID,构造联系人头像。
     * 
     * @param resolver
     * @param contactId
     * @return
     */
    public Bitmap getPhoto(ContentResolver resolver, String contactId) {
        Bitmap bitmap = null;
        Cursor contactCursor = null;
        Cursor dataCursor = null;
        try {
            String photoId = "";
            String[] projection = {PHOTO_ID};
            String selection = CONTACTS_ID + "=" + contactId;

            contactCursor = resolver.query(Uri.parse(CONTENT_URI), projection, selection, null, null);
            if (contactCursor.getCount() > 0) {
                contactCursor.moveToFirst();
                photoId = contactCursor.getString(0);
            }

            if (photoId == null || photoId.equals("")) {
                return bitmap;
            }

            String[] projection1 = {PHOTO_DATA};
            selection = CONTACTS_ID + "=" + photoId;

            dataCursor = resolver.query(Uri.parse(CONTENT_DATA_URI), projection1, selection, null, null);

            dataCursor.moveToFirst();
            byte[] contactIcon = dataCursor.getBlob(0);

            if (contactIcon != null && contactIcon.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(contactIcon, 0, contactIcon.length);
                return bitmap;
            } else {
                return bitmap;
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }

            if (dataCursor != null) {
                dataCursor.close();
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {
        return performLongClick();
    }

    /**
     * Does nothing once the adapter was released or before inflation. Otherwise it re-queries
     * ContactTable, closes the old adapter's cursor and installs a new adapter. All errors are
     * swallowed.
     */
    public void notifyChanged() {
        try{
            if (adapter == null || listView == null) {
                return;
            }
            
            resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(ContactTable.URI, null, null, null, null);
            if (adapter != null) {
                adapter.finalize();
            }
            
            adapter = new ContactAdapter(getContext(), cursor, true);
            listView.setAdapter(adapter);
        }catch(Exception e){
            //ignore
        }catch(Throwable e){
            //ignore
        }
    }


    /**
     * state holds the last scroll state from onScrollStateChanged. Photos are loaded only while it
     * is idle (0), to keep per-row photo queries out of fast scrolling.
     */
    private class ContactAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
        
        private LayoutInflater inflater;

        private int state;

        public ContactAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the list position rather than the table's row id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ContactBean contact = ContactDB.fromCursor(cursor);
            update(resolver, contact);

            bindView(view, contact);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.contact_view_item, parent, false);

            bindView(view, context, cursor);
            setClickable(view, R.id.avatarButton, R.id.callButton, R.id.smsButton);

            return view;
        }

        private void bindView(View view, ContactBean contact) {

            // The tag is what getContact reads back when a row button is pressed.
            view.setTag(contact);

            TextView textView = (TextView) view.findViewById(R.id.nameLabel);
            textView.setText(contact.getDisplayName());

            // At idle the photo loads at once. In the -1 case the default icon shows and a single
            // MSG_IDLE is queued 100 ms later, with earlier pending ones removed. While scrolling
            // (1 or 2) the avatar is left as the recycled row had it.
            if (state == 0) {
                // show icon
                setItemView(view, contact);
            } else if (state == -1) {
                // sync update.
                ImageButton button = (ImageButton) view.findViewById(R.id.avatarButton);
                button.setImageResource(DEFAULT_ICON_RESOURCE);
            
                // issue an update message.
                handler.removeMessages(MSG_IDLE);
                handler.sendEmptyMessageDelayed(MSG_IDLE, 100);
            }
        }
        
        /**
         * SDK 4 or lower loads the photo through the legacy People URI with the default drawable
         * as fallback. SDK 7 and up uses getPhoto, whose null result clears the image. On SDK 5
         * and 6 the button is not touched.
         */
        private void setItemView(View view,ContactBean contact){
            ImageButton button = (ImageButton) view.findViewById(R.id.avatarButton);
            
            if (sdkVersion <= 4) {
                Uri uri = Uri.withAppendedPath(ContactActivity.PEOPLE_URI, contact.getContactId());
                Bitmap bitmap = Contacts.People.loadContactPhoto(getContext(), uri, R.drawable.people_photo_default, null);
                button.setImageBitmap(bitmap); 
            } else if (sdkVersion >= 7) {
                Bitmap bitmap = getPhoto(getContext().getContentResolver(), contact
                        .getContactId());
                button.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            state = scrollState;

            // Once scrolling stops, MSG_IDLE is posted after 10 ms.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                handler.sendEmptyMessageDelayed(MSG_IDLE, 10);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
