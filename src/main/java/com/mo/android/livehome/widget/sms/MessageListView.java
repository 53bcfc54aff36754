package com.mo.android.livehome.widget.sms;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class MessageListView extends ListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{
    private AsyncQueryHandler mSmsQueryHandler;
    private MessageListAdapter mListAdapter;
    /**
     * Shared with mListAdapter as its backing list; only the query callback replaces its contents.
     */
    private ArrayList<MessageInfo> mSmsList = new ArrayList<MessageInfo>();

    /**
     * Gets its vertical gradient in onSizeChanged, once the height is known.
     */
    private Paint mBackgroundPaint;
    private Paint mBorderPaint;

    private class SmsAsyncQueryHandler extends AsyncQueryHandler
    {

        public SmsAsyncQueryHandler(ContentResolver cr)
        {
            super(cr);
        } // public SmsAsyncQueryHandler

        /**
         * Results arrive on the thread that built the handler, which is the thread the adapter
         * reads the list on.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            if (cursor != null)
            {
                // The old list is cleared only once a cursor exists, so it stays in place until
                // new rows can be added.
                mSmsList.clear();
            } // if

            try
            {
                // Indices follow the projection in loadData: id, address, date, body, thread_id.
                while (cursor.moveToNext())
                {
                    MessageInfo smsinfo = new MessageInfo();
                    smsinfo.id = cursor.getLong(0);
                    smsinfo.address = cursor.getString(1);
                    smsinfo.date = cursor.getLong(2);
                    smsinfo.body = cursor.getString(3);
                    smsinfo.thread_id = cursor.getLong(4);
                    mSmsList.add(smsinfo);
                } // while

                // Invalidates rather than just notifying a change, because MessageListAdapter
                // clears its contact cache here and looks every address up again.
                mListAdapter.notifyDataSetInvalidated();
            } // try
            catch (Exception e)
            {
                e.printStackTrace();
            } // catch
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                } // if
            } // finally
        } // protected void onQueryComplete
    } // private class SmsAsyncQueryHandler extends AsyncQueryHandler

    public MessageListView(Context context)
    {
        this(context, null);
    } // public MessageListView

    public MessageListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    } // public MessageListView

    /**
     * Every constructor ends here. The adapter and the query handler must exist before loadData,
     * since the query callback uses the adapter.
     */
    public MessageListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setFocusableInTouchMode(false);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setDither(true);
        mBorderPaint = new Paint();
        mBorderPaint.setColor(0xAA606060);
        mListAdapter = new MessageListAdapter(getContext(), mSmsList);
        this.setOnItemClickListener(this);
        this.setOnItemLongClickListener(this);
        this.setAdapter(mListAdapter);
        ContentResolver cr = context.getContentResolver();
        mSmsQueryHandler = new SmsAsyncQueryHandler(cr);

        // The first query starts as soon as the view is built, before it is attached.
        loadData();
    } // public MessageListView

    /**
     * Each call starts a new query with token 0 and no cookie. Results replace the whole list,
     * newest first by date.
     */
    public void loadData()
    {
        mSmsQueryHandler.startQuery(0, null, Uri.parse("content://sms/inbox"),
                new String[] { "_id", "address", "date", "body", "thread_id" },
                null, null, "date DESC");
    } // public void loadData

    /**
     * Opens the message's conversation by thread_id with the messaging MIME type; any failure to
     * start an activity is swallowed.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Intent intent = null;
        try
        {
            if (mSmsList != null)
            {
                // Guards against positions outside the current list.
                if (position >= 0 && position < mSmsList.size())
                {
                    MessageInfo info = mSmsList.get(position);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("thread_id", info.thread_id);
                    intent.setType("vnd.android-dir/mms-sms");
                }
            }
            getContext().startActivity(intent);
        } // try
        catch (Exception e)
        {

        } // catch
    } // public void onItemClick

    /**
     * Returning true consumes the long press, so onItemClick does not also fire.
     */
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        if (mSmsList != null)
        {
            if (position >= 0 && position < mSmsList.size())
            {
                MessageInfo info = mSmsList.get(position);

                CharSequence[] items = new CharSequence[] { "Mark as read", "Delete" };
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                // The listener keeps the MessageInfo itself, so the action targets this message
                // even if the list is refilled before the user chooses.
                builder.setItems(items, new DialogClickListener(info));
                builder.create().show();
            } // if
        } // if
        return true;
    }// public boolean onItemLongClick

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh)
    {
        // Vertical gradient from top to the new height h, clamped beyond both ends.
        mBackgroundPaint.setShader(new LinearGradient(0, 0, 0, h, 0xCC787878, 0xCC141414, Shader.TileMode.CLAMP));
    }

    private class DialogClickListener implements DialogInterface.OnClickListener
    {
        private final MessageInfo info;

        public DialogClickListener(MessageInfo i)
        {
            info = i;
        }

        /**
         * which is the index into the items built in onItemLongClick: 0 marks read, 1 deletes.
         */
        public void onClick(DialogInterface dialog, int which)
        {
            Uri uri = Uri.parse("content://sms/inbox");
            // Matches only the row whose _id is this message's id.
            String where = "_id=" + info.id;
            switch (which)
            {
                case 0: // Mark as read
                {
                    ContentValues cv = new ContentValues(1);
                    cv.put("read", Integer.valueOf(1));// build ContentValues
                    ContentResolver cr = MessageListView.this.getContext().getContentResolver();
                    cr.update(uri, cv, where, null);
                    break;
                } // case
                case 1: // Delete
                {
                    ContentResolver cr = MessageListView.this.getContext().getContentResolver();
                    Uri deluri = ContentUris.withAppendedId(Uri.parse("content://sms/"), info.id);
                    cr.delete(deluri, null, null);
                    break;
                } // case
            } // switch
        }// public void onClick
    } // private class DialogClickListener implements DialogInterface.OnClickListener
} // public class MessageListView extends ListView
