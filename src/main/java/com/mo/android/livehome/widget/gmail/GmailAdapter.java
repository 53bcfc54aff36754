/*
 * Binds MessageInfo rows to list item views for the conversation list, and supplies the timestamp
 * formatter that the message screen reuses. getView inflates or recycles a row, caches its four
 * TextViews in a ViewHolder stored as the view's tag, then fills the sender through
 * Gmail.getSenderSnippet. It hides the date, subject or snippet views whose values are missing.
 * formatTimeStampString chooses DateUtils flags by comparing the time with the current year and
 * day.
 */
package com.mo.android.livehome.widget.gmail;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mo.android.livehome.R;

import java.util.ArrayList;

public class GmailAdapter extends ArrayAdapter<MessageInfo> {

    private final LayoutInflater mInflater;

    View.OnClickListener mPhotoListener = new GmailAdapterClickListener(this);
    /**
     * These labels are passed to Gmail.getSenderSnippet together with the fixed strings at the
     * call in getView.
     */
    private String meString = "Me";
    private String draftString = "Draft";
    private String draftsString = "Drafts";
    
    public GmailAdapter(Context context, ArrayList<MessageInfo> list) {
        // Resource id 0 is given because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, list);
        mInflater = LayoutInflater.from(context);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        MessageInfo info = getItem(position);
        
        // Recycled views already carry their ViewHolder tag, so findViewById runs only for newly
        // inflated rows.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.gmail_widget_list_item, parent, false);
            holder = new ViewHolder();
            holder.sender = (TextView) view.findViewById(R.id.sender);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.subject = (TextView) view.findViewById(R.id.subject);
            holder.snippet = (TextView) view.findViewById(R.id.snippet);
            view.setTag(holder);            
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        
        if (info.address == null) {
            holder.sender.setText("Unknown");
        }
        // The sender text is built in a fresh builder on each call and then copied out with
        // toString, so any spans it carried are dropped.
        final SpannableStringBuilder recipientSnippet = new SpannableStringBuilder();
        Gmail.getSenderSnippet(info.address, recipientSnippet, 25, null, null, meString, 
                                draftString, draftsString, "sending", "failed", false, false);
        holder.sender.setText(recipientSnippet.toString());
              
        
        // A zero or negative date counts as absent and its view is hidden. The explicit VISIBLE
        // resets a recycled row that an earlier item had hidden.
        if (info.date <= 0) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
            // fullFormat is true here, so every list row shows both a date and a time.
            holder.date.setText(formatTimeStampString(getContext(), info.date, true));            
        }
        
        if (info.subject == null) {
            holder.subject.setVisibility(View.GONE);
        } else {
            holder.subject.setVisibility(View.VISIBLE);
            holder.subject.setText(info.subject);
        }
        
        if (info.snippet == null) {
            holder.snippet.setVisibility(View.GONE);
        } else {
            holder.snippet.setVisibility(View.VISIBLE);
            holder.snippet.setText(info.snippet);
        }
        
        return view;
    }
    
    /**
     * Returns a string describing a time as a timestamp. A time in another year
     * shows the date with the year, a time on another day of the same year shows
     * the date, and a time on the same day shows the time of day.
     * @param context the context used for formatting.
     * @param when the time in milliseconds.
     * @param fullFormat whether to always show both the date and the time.
     * @return a String describing the time.
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();
        String timeStamp;

        // Basic settings for formatDateTime() we want for all cases.
        int formatFlags = DateUtils.FORMAT_NO_NOON_MIDNIGHT |
                          DateUtils.FORMAT_CAP_AMPM |
                          DateUtils.FORMAT_ABBREV_ALL;

        // Example: a time in an earlier year gets the base flags plus SHOW_YEAR and SHOW_DATE. An
        // earlier day this year adds only SHOW_DATE, and a time from today adds only SHOW_TIME.
        if (then.year != now.year) {
            formatFlags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            // Same year, but not the same day.
            formatFlags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Same day.
            formatFlags |= DateUtils.FORMAT_SHOW_TIME;
        }
        // fullFormat adds date and time on top of whichever branch ran, so a same-day time still
        // shows its date.
        if (fullFormat) {
            formatFlags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }
        timeStamp = DateUtils.formatDateTime(context, when, formatFlags);
        return timeStamp;
    }

    
    private class GmailAdapterClickListener implements View.OnClickListener {
        final GmailAdapter mAdapter;
        
        @Override
        public void onClick(View v) {
            ContactInfo info = (ContactInfo) v.getTag();
            if (info != null) {
                long contactId = info.id;
                String contactLookupKey = info.lookupKey;
            }
        }
        
        GmailAdapterClickListener(GmailAdapter adapter) {
            this.mAdapter = adapter;
        }
        
    }

    /**
     * Per-row cache of the item's TextViews, kept as the row view's tag so lookups happen once per
     * inflated view.
     */
    class ViewHolder {
        TextView sender;
        TextView date;
        TextView subject;
        TextView snippet;
    }
    
    /**
     * Type that GmailAdapterClickListener casts a clicked view's tag to.
     */
    class ContactInfo {
        long id;
        String name;
        String lookupKey;
        byte[] photo;        
    }
}
