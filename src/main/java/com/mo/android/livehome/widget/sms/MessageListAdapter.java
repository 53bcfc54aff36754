/*
 * Binds inbox messages to list rows and resolves each sender address to a contact name and photo
 * without blocking the UI. The first time getView sees an address, it puts a blank ContactInfo
 * into mInfoCache and starts an async lookup, passing the address as the cookie.
 * SMSAsyncQueryHandler fills that entry, chains a photo query on API 7 and above, and calls
 * notifyDataSetChanged so getView rebinds from the cache. A tap on a row's photo opens a
 * quick-contact panel by reflection. notifyDataSetInvalidated empties the cache, so every address
 * is looked up again after a reload.
 */
package com.mo.android.livehome.widget.sms;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageListAdapter extends ArrayAdapter<MessageInfo>
{
    /**
     * Keyed by sender address. An entry exists from the moment a lookup starts, so each address is
     * queried once per cache lifetime, even when no contact matches.
     */
    private HashMap<String, ContactInfo> mInfoCache;
    private final LayoutInflater mInflater;

    /**
     * Read once when the class loads. Level 7 is the line this code draws for ContactsContract,
     * and it chooses every lookup and photo path below.
     */
    private static final int sdkVersion = Common.getSdkVersion();
    /**
     * Tokens that tell onQueryComplete whether a result holds a contact row or a photo row.
     */
    private final static int QUERY_CONTACT = 0;
    private final static int QUERY_PHOTO = 1;
    private AsyncQueryHandler mContactQueryHandler;
    /**
     * One listener is shared by every row's photo. It finds the contact through the view's tag,
     * not through the list position.
     */
    private final View.OnClickListener mPhotoListener = new ShowQuickContact();

    /**
     * Reuses the row's ViewHolder. For a known address it fills sender and photo from the cache;
     * for a new address it shows the raw address with a placeholder and starts a lookup.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MessageInfo smsinfo = getItem(position);
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. The holder saves the four
        // findViewById calls on later binds.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.sms_widget_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.photo = (ImageView)convertView.findViewById(R.id.contact_photo);
            viewHolder.sender = (TextView)convertView.findViewById(R.id.smssender);
            viewHolder.date = (TextView)convertView.findViewById(R.id.smsdate);
            viewHolder.body = (TextView)convertView.findViewById(R.id.smsbody);
            viewHolder.photo.setOnClickListener(mPhotoListener);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Clears per-row state first because the view may be recycled from another message.
        // Otherwise a tap on the photo could open the previous row's contact.
        viewHolder.photo.setTag(null);
        viewHolder.address = null;

        if (smsinfo.address != null)
        {
            String tel = smsinfo.address;
            // A present key means a lookup was already started. While it is pending the entry has
            // a null name and no photo, so the address and the placeholder are shown.
            if (mInfoCache.containsKey(tel))
            {
                ContactInfo cachedInfo = mInfoCache.get(tel);
                if (cachedInfo != null)
                {
                    if (cachedInfo.name != null)
                    {
                        viewHolder.sender.setText(cachedInfo.name);
                        viewHolder.photo.setTag(cachedInfo);
                    }
                    else
                    {
                        viewHolder.sender.setText(smsinfo.address);
                    }

                    ImageView imgView = viewHolder.photo;
                    imgView.setTag(cachedInfo);
                    // On API 7 and above the photo is kept as raw bytes and decoded on each bind.
                    // Below that, the Bitmap loaded in onQueryComplete is used directly.
                    if (sdkVersion >= 7)
                    {
                        if (cachedInfo.photo != null)
                        {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(cachedInfo.photo, 0, cachedInfo.photo.length);
                            imgView.setImageBitmap(bitmap);
                        }
                        else
                        {
                            imgView.setImageResource(R.drawable.widget_people_unknown_contact);
                        }
                    }
                    else
                    {
                        if (cachedInfo.bitmap != null)
                        {
                            imgView.setImageBitmap(cachedInfo.bitmap);
                        }
                        else
                        {
                            imgView.setImageResource(R.drawable.widget_people_unknown_contact);
                        }
                    }
                }
            }
            else
            {

                // The empty entry goes in before querying so later binds of the same address, and
                // the result carrying tel as its cookie, both find it. Both lookups below put the
                // contact id at column 0 and the name at column 2, and column 1 becomes lookupKey.
                ContactInfo cachedInfo = new ContactInfo();
                mInfoCache.put(tel, cachedInfo);
                viewHolder.photo.setImageResource(R.drawable.widget_people_unknown_contact);
                viewHolder.sender.setText(smsinfo.address);
                viewHolder.address = smsinfo.address;

                // Don't block get address name.
                if (sdkVersion >= 7)
                {
                    // api 7 above
                    mContactQueryHandler.startQuery(QUERY_CONTACT,
                            tel,
                            Uri.withAppendedPath(Uri.parse("content://com.android.contacts/phone_lookup"),
                                    Uri.encode(tel)),
                            new String[] { "_id", "lookup", "display_name" },
                            null,
                            null,
                            null);
                }
                else
                {
                    // below api 7
                    mContactQueryHandler.startQuery(QUERY_CONTACT,
                            tel,
                            Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(tel)),
                            new String[] { "person", "number", "name" },
                            null,
                            null,
                            null);
                }
            }
        }
        else
        {
            viewHolder.sender.setText("Unknown");
        }
        // Non-positive dates show Unknown. getView always asks for the full format, so both date
        // and time appear.
        if (smsinfo.date > 0)
        {
            String formatedDate = formatTimeStampString(getContext(), smsinfo.date, true);
            viewHolder.date.setText(formatedDate);
        }
        else
        {
            viewHolder.date.setText("Unknown");
        }
        if (smsinfo.body != null)
        {
            viewHolder.body.setText(smsinfo.body);
        }
        else
        {
            // Sets an empty body rather than skipping, so a recycled row does not keep the
            // previous message's text.
            viewHolder.body.setText("");
        }

        return convertView;
    }

    /**
     * Receives both lookup stages. The cookie is the sender address, which picks the cache entry
     * to fill.
     */
    private class SMSAsyncQueryHandler extends AsyncQueryHandler
    {
        SMSAsyncQueryHandler(ContentResolver cr)
        {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            if (cursor != null && (cursor.getCount() > 0))
            {
                if (token == QUERY_CONTACT)
                {
                    try
                    {
                        // Only the first matching contact row is used.
                        cursor.moveToFirst();
                        ContactInfo cachedInfo = mInfoCache.get(cookie);
                        // Column order follows the projection chosen in getView: id, then lookup
                        // key or number, then name.
                        cachedInfo.id = cursor.getLong(0);
                        cachedInfo.lookupKey = cursor.getString(1);
                        cachedInfo.name = cursor.getString(2);

                        // On API 7 and above no rebind happens yet. notifyDataSetChanged waits
                        // until the photo query ends, whether or not it finds a row.
                        if (sdkVersion >= 7)
                        {
                            // The photo row lives under contacts/<id>/photo, and its data15 column
                            // holds the image bytes.
                            Uri uri = ContentUris.withAppendedId(Uri.parse("content://com.android.contacts/contacts"),
                                    cachedInfo.id);
                            Uri photoUri = Uri.withAppendedPath(uri, "photo");

                            startQuery(QUERY_PHOTO,
                                    cookie,
                                    photoUri,
                                    new String[] { "data15" },
                                    null,
                                    null,
                                    null);
                        }
                        else
                        {
                            // Below API 7 the photo is loaded right in this callback, with the
                            // placeholder resource passed as the fallback image.
                            Uri personUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, "" + cachedInfo.id);
                            Bitmap bitmap = Contacts.People.loadContactPhoto(getContext(),
                                    personUri,
                                    R.drawable.widget_people_unknown_contact,
                                    null);
                            // A null bitmap leaves the entry's bitmap unset, so getView falls back
                            // to the placeholder.
                            if (bitmap != null)
                            {
                                mInfoCache.get(cookie).bitmap = bitmap;
                            }
                            // Rebinds so every row with this address picks up the name and photo.
                            notifyDataSetChanged();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        cursor.close();
                    }
                }
                else if (token == QUERY_PHOTO)
                {
                    try
                    {
                        cursor.moveToFirst();
                        // Bytes are stored undecoded; getView decodes them at bind time.
                        byte[] data = cursor.getBlob(0);
                        if (data != null)
                        {
                            mInfoCache.get(cookie).photo = data;
                        }
                        cursor.close();
                        notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {

                    }
                    finally
                    {
                        cursor.close();
                    }
                }
            }
            else
            {
                // An empty contact result leaves the entry with a null name. The address stays on
                // screen and is not looked up again until the cache is cleared.
                if (cursor != null)
                {
                    cursor.close();
                }
                if (token == QUERY_PHOTO)
                {
                    // A contact without a photo: rebind so the rows show the name found first.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The item list is the caller's own list, so changes to it show after a notify call. Query
     * results are delivered on the thread that builds this adapter.
     */
    public MessageListAdapter(Context context, ArrayList<MessageInfo> items)
    {
        super(context, 0, items);
        mInfoCache = new HashMap<String, ContactInfo>();
        mInflater = LayoutInflater.from(context);

        mContactQueryHandler = new SMSAsyncQueryHandler(getContext().getContentResolver());
    }

    /**
     * Clearing the cache forces fresh contact lookups for every address once the message list is
     * reloaded.
     */
    @Override
    public void notifyDataSetInvalidated()
    {
        if (mInfoCache != null)
            mInfoCache.clear();

        super.notifyDataSetInvalidated();
    }

    /**
     * Picks DateUtils flags from how far when is from now: another year shows date and year,
     * another day this year shows the date, and today shows the time. fullFormat then adds both
     * date and time. For example, with fullFormat true, last year's message gets date, year and
     * time, while one from this morning gets date and time.
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat)
    {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for all cases.
        int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;

        // If the message is from a different year, show the date and year.
        if (then.year != now.year)
        {
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        }
        else if (then.yearDay != now.yearDay)
        {
            // If it is from a different day than today, show only the date.
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        }
        else
        {
            // Otherwise, if the message is from today, show the time.
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // If the caller has asked for full details, make sure to show the date
        // and time no matter what we've determined above (but still make showing
        // the year only happen if it is a different year from today).
        if (fullFormat)
        {
            format_flags |= (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }

        return DateUtils.formatDateTime(context, when, format_flags);
    }

    /**
     * Cached lookup result for one address. name stays null until a contact matches, and either
     * photo or bitmap is filled depending on API level.
     */
    class ContactInfo
    {
        String name;
        long id;
        String lookupKey;
        byte[] photo;
        Bitmap bitmap;
    }

    /**
     * Row views found once at inflation and kept in the row's tag.
     */
    class ViewHolder
    {
        TextView sender;
        TextView body;
        TextView date;
        ImageView photo;
        String address;
    }

    /**
     * Opens the quick-contact panel for the ContactInfo tagged on the tapped photo. A null tag, as
     * on rows with no address or bound when a lookup first starts, does nothing.
     */
    private class ShowQuickContact implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
            ContactInfo contactInfo = (ContactInfo)v.getTag();
            if (contactInfo != null)
            {
                long id = contactInfo.id;
                String lookUpKey = contactInfo.lookupKey;
                Uri uri = getLookupUri(lookUpKey, id);
                // No URI comes back below API 7 or when the reflective call fails, so the tap is
                // ignored.
                if (uri != null)
                {
                    showQuickContact(MessageListAdapter.this.getContext(), v, uri, 2, null);
                }
            }
        }
    }

    /**
     * Calls the static ContactsContract.Contacts.getLookupUri through reflection so this class
     * still loads on levels without it. Any failure is printed and null is returned.
     */
    private Uri getLookupUri(String lookupKey, long id)
    {
        Uri uri = null;
        if (sdkVersion < 7)
            return uri;
        try
        {
            // Looked up by reflection since ContactsContract is missing below api 7
            Class<?> c = Class.forName("android.provider.ContactsContract$Contacts");
            Method getLookupUri = c.getDeclaredMethod("getLookupUri", long.class, String.class);
            getLookupUri.setAccessible(true);
            uri = (Uri)getLookupUri.invoke(c, id, lookupKey);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return uri;
    }

    /**
     * Opens QuickContact anchored at the tapped view, through reflection. It does nothing below
     * API 7, and failures are only printed.
     */
    private void showQuickContact(Context ctx, View target,
            Uri lookupUri, int mode, String[] excludeMimes)
    {
        if (sdkVersion >= 7)
        {
            try
            {
                Class<?> c = Class.forName("android.provider.ContactsContract$QuickContact");
                Method showQuickContact = c.getDeclaredMethod("showQuickContact", Context.class, View.class,
                        Uri.class,
                        int.class,
                        String[].class);
                showQuickContact.setAccessible(true);
                // The first argument to invoke is ignored because the target method is static.
                showQuickContact.invoke(c, ctx,
                        target,
                        lookupUri,
                        2,
                        null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
