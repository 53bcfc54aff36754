/*
 * Lets the user tick saved contacts in a multi-choice list and delete them from ContactDB.
 * onCreate closes the screen at once when there is nothing saved. The remove button deletes every
 * checked row with a positive id, reports the count and re-queries. Cancel returns the running
 * total as the "deleted" extra. finish closes the adapter's cursor and the database.
 */
package com.mo.android.livehome.widget.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mo.android.livehome.R;

/**
 * lets the user pick saved contacts and remove them.
 */
public class RemoveContactActivity extends Activity implements View.OnClickListener {

    private ListView listView;

    private ContactDB db;

    private RemoveAdapter adapter;
    
    /**
     * Running count of removals over the whole screen session, returned to the caller on cancel.
     */
    private int deleted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        db = ContactDB.getInstance(getBaseContext());
        Cursor cursor = db.getCursor();
        // With nothing saved the activity finishes before any layout is set.
        if (cursor == null || cursor.getCount() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.contact_remove);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setCacheColorHint(0);

        adapter = new RemoveAdapter(getBaseContext(), cursor, true);
        listView.setAdapter(adapter);

        findViewById(R.id.removeButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.refreshButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
         case R.id.refreshButton:
             try{
                 ContactActivity.notifyChanged(this);
             } catch (Exception e) {
                 //ignore
             } catch (Throwable e) {
                 //ignore
             }
             break;
        case R.id.removeButton: {
            int total = 0;
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0, j = checked.size(); i < j; ++i) {
                if (checked.valueAt(i)) {
                    // RemoveAdapter does not override getItemId, so CursorAdapter gives the row's
                    // _id column here. Ids of 0 or less are skipped, and only successful deletes
                    // are counted.
                    int itemId = (int) adapter.getItemId(checked.keyAt(i));
                    if (itemId > 0) {
                        // valid contact id.
                        if (db.deleteContact(itemId)) {
                            ++total;
                        }
                    }
                }
            }
            
            if (total > 0) {
                String msg = getString(R.string.remove_info, total);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                // Re-queries the cursor so removed contacts drop out of the list, then the checks
                // are cleared so positions don't carry over.
                adapter.requery();
            
                deleted += total;
            }
            
            listView.clearChoices();
            break;
        }
        case R.id.cancelButton:
        {
            Intent data = new Intent();
            data.putExtra("deleted", deleted);
            // The result is RESULT_OK with the total even when nothing was removed.
            setResult(RESULT_OK,data);
            finish();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void finish() {
        try{
            super.finish();

            if (adapter != null) {
                adapter.finalize();
            }
            
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            //ignore
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * getView is overridden to serve rows from a fixed cache of ten views, so CursorAdapter's own
     * newView and bindView are left empty.
     */
    private class RemoveAdapter extends CursorAdapter {
        private static final int CACHE_SIZE = 10;
        private final Context context;
        private final CheckableItemView[] cache;

        public RemoveAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);

            this.context = context;
            cache = new CheckableItemView[CACHE_SIZE];
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // leave it alone, we implement custom bind method
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // leave it alone, we implement custom view method
            return null;
        }

        /**
         * Refreshes the contact from the provider, then always loads its photo through the legacy
         * People URI, whatever the SDK.
         */
        private void bindView(CheckableItemView view, ContactBean contact) {

            ContactView.update(getContentResolver(), contact);
            Uri uri = Uri.withAppendedPath(ContactActivity.PEOPLE_URI, contact.getContactId());
            Bitmap bitmap = Contacts.People.loadContactPhoto(getBaseContext(), uri, R.drawable.people_photo_default, null);
            view.setIcon(bitmap);

            view.setName(contact.getDisplayName());
        }

        /**
         * Slot is position mod 10: position 13 uses slot 3. If the slot already shows that
         * position it is returned without rebinding. Otherwise the same view object is moved to
         * the new position and rebound. convertView is not used.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // create a new view
            int cachePosition = (position) % CACHE_SIZE;
            CheckableItemView v = cache[cachePosition];
            if (v != null) {
                // this view has not scroll out of our response
                // area(cached item range).
                if (v.getPosition() == position) {
                    return v;
                }
            } else {
                v = new CheckableItemView(context);
            }

            v.setPosition(position);
            Cursor cursor = getCursor();
            if (cursor == null) {
                throw new IllegalStateException("this should only be called " + "when the cursor is valid");
            }

            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }

            // get an existed contact which in cursor position.
            ContactBean contact = ContactDB.fromCursor(cursor);
            bindView(v, contact);

            return v;
        }

        /**
         * onContentChanged re-queries the cursor because autoRequery was set, and
         * notifyDataSetChanged makes the list ask for its rows again.
         */
        public void requery() {
            onContentChanged();
            notifyDataSetChanged();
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
