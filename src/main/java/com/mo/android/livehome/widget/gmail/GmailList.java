/*
 * Lists inbox conversations for one account in a ListView, asking the gmail-ls content provider
 * for at most 20, and carries out actions on them through that provider. setAccount stores the
 * account and calls loadData, which starts an asynchronous query. GmailQueryHandler copies the
 * query's rows into mList, the same list the GmailAdapter was built over, and then invalidates the
 * adapter. A tap opens GmailMessageActivity for the conversation. A long press offers mark-as-read
 * or delete; each is done through ContentResolver calls and followed by a reload.
 */
package com.mo.android.livehome.widget.gmail;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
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
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;

public class GmailList extends ListView implements 
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String AUTHORITY = "gmail-ls";
    /**
     * Conversation URIs are this prefix followed by the account and a slash. Per-conversation
     * calls then add the conversation id.
     */
    private static final String AUTHORITY_PLUS_CONVERSATIONS =
            "content://" + AUTHORITY + "/conversations/";
    private static final String AUTHORITY_PLUS_MESSAGES =
            "content://" + AUTHORITY + "/messages/";
    private static final Uri CONVERSATIONS_URI = Uri.parse(AUTHORITY_PLUS_CONVERSATIONS);
    
    /**
     * Dithered paint whose vertical gradient shader is rebuilt in onSizeChanged to match the view
     * height.
     */
    private Paint mBackgroundPaint;
    private Paint mBorderPaint;
    
    /**
     * Null until setAccount is called. loadData does nothing while it is null.
     */
    private String mAccount;
    
    /**
     * Shared by reference with mListAdapter, so the rows change when the query handler refills
     * this list and notifies the adapter.
     */
    private ArrayList<MessageInfo> mList = new ArrayList<MessageInfo>();

    private GmailAdapter mListAdapter;
    private AsyncQueryHandler mQueryHandler;

    private TextView mRefreshIcon;

    public GmailList(Context context) {
        this(context, null);
    }

    public GmailList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public GmailList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setFocusableInTouchMode(false);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setDither(true);
        
        mBorderPaint = new Paint();
        mBorderPaint.setColor(0xaa606060);

        mListAdapter = new GmailAdapter(getContext(), mList);
        
        this.setOnItemClickListener(this);
        this.setOnItemLongClickListener(this);
        this.setAdapter(mListAdapter);
        
        ContentResolver resolver = context.getContentResolver();
        // onQueryComplete runs on the thread that created this handler, so updates to mList and
        // the adapter happen on that thread.
        mQueryHandler = new GmailQueryHandler(resolver);
    }
    

    public GmailAdapter getGmailAdapter() {
        return mListAdapter;
    }

    

    public void loadData() {
        if (mAccount != null) {
            StringBuilder builder = new StringBuilder(AUTHORITY_PLUS_CONVERSATIONS);
            Uri uri = Uri.parse(builder.append(mAccount).append("/").toString());
            Uri limitedUri = uri.buildUpon().appendQueryParameter(
                    "LIMIT", "20").build();
            // Conversations in the inbox.
            mQueryHandler.startQuery(
                    0, null, limitedUri, null, "label:^i", null, null);
        }        
    }
    
    // AdapterView.OnItemClickListener methods
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        try {
            ArrayList<MessageInfo> list = mList;
            // The bounds check skips a position that no longer matches mList after a reload.
            if (list != null && position >= 0 && position < list.size()) {
                MessageInfo info = list.get(position);
                Context context = getContext();
                Intent intent = new Intent(context, GmailMessageActivity.class);
                String account = mAccount;
                intent.putExtra("account", account);
                // GmailMessageActivity reads account and conversationId back from these extras to
                // find the conversation's messages.
                intent.putExtra("conversationId", info.id);
                intent.putExtra("maxMessageId", info.maxMessageId);
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Handles the long-press dialog. which is the index into the items array built in
     * onItemLongClick, so 0 is mark as read and 1 is delete; any other value only reloads.
     */
    class DialogClickListener implements DialogInterface.OnClickListener {
        final GmailList gmailList = GmailList.this;
        final MessageInfo info;
        final Context context;
        
        DialogClickListener(MessageInfo info) {
            this.info = info;
            Context context = gmailList.getContext();
            this.context = context;
        }
                
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Cursor cursor = null;
            long id = info.id;
            try {
                String account = gmailList.mAccount;
                ContentResolver resolver = context.getContentResolver();
                Uri uri = null;                
                if (which == 0) { // Mark as read
                    StringBuilder builder = new StringBuilder(AUTHORITY_PLUS_CONVERSATIONS);
                    // The label id is URL-encoded, so ^ becomes %5E in the path. Deleting that
                    // label from the conversation is the mark-as-read step, with maxMessageId
                    // passed as the selection and the conversation's value as its argument.
                    String labelId = URLEncoder.encode("^u", "utf-8");
                    uri = Uri.parse(builder.append(account).append("/")
                            .append(id).append("/labels/").append(labelId).toString());
                    resolver.delete(uri, "maxMessageId", 
                            new String[] {"" + info.maxMessageId});
                } else if (which == 1) {// delete
                    StringBuilder builder = new StringBuilder(AUTHORITY_PLUS_CONVERSATIONS);
                    builder.append(account).append("/");                    
                    builder.append(id).append("/messages");
                    uri = Uri.parse(builder.toString());
                    // Delete makes no per-conversation call here. It lists the conversation's
                    // messages and deletes each one through its own messages URI.
                    cursor = resolver.query(uri, null, null, null, null);
                    if (cursor != null) {
                        final int index = cursor.getColumnIndex("_id");
                        while (cursor.moveToNext()) {
                            StringBuilder builder2 =
                                    new StringBuilder(AUTHORITY_PLUS_MESSAGES).append(account)
                                            .append("/").append(cursor.getLong(index));
                            uri = Uri.parse(builder2.toString());
                            resolver.delete(uri, null, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure stops the remaining deletes, but the finally block still closes the
                // cursor and the reload below still runs.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Reloads even after a failure, so the list shows whatever the provider now holds.
            gmailList.loadData();
        }
    };

    /**
     * Returning true consumes the long press, so onItemClick does not also fire. An out-of-range
     * position shows no dialog but is still consumed.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<MessageInfo> list = mList;
        if (list != null && position >= 0 && position < list.size()) {
            final MessageInfo info = list.get(position);
            final CharSequence[] items = new CharSequence[] { "Mark as read", "Delete" };
            Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            DialogInterface.OnClickListener listener = new DialogClickListener(info);
            builder.setItems(items, listener);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return true;
    }

    /**
     * Column indexes are looked up again on every completed query and kept in fields only for the
     * row loop.
     */
    class GmailQueryHandler extends AsyncQueryHandler {
        int mConversationIdIndex = 0;
        int mSubjectIndex = 0;
        int mSnippetIndex = 0;
        int mFromIndex = 0;
        int mDateIndex = 0;
        int mMaxMessageIdIndex = 0;

        GmailQueryHandler(ContentResolver resolver) {
            super(resolver);
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor leaves the current list and rows unchanged.
            if (cursor != null) {
                ArrayList<MessageInfo> list = mList;
                // The list is cleared before it is refilled, so each query replaces the rows
                // rather than appending to them.
                list.clear();
                
                // getColumnIndexOrThrow throws if the provider leaves out any of these columns.
                mConversationIdIndex = cursor.getColumnIndexOrThrow("_id");
                mSubjectIndex = cursor.getColumnIndexOrThrow("subject");
                mSnippetIndex = cursor.getColumnIndexOrThrow("snippet");
                mFromIndex = cursor.getColumnIndexOrThrow("fromAddress");
                mDateIndex = cursor.getColumnIndexOrThrow("date");
                mMaxMessageIdIndex = 
                        cursor.getColumnIndexOrThrow("maxMessageId");
                try {
                    while (cursor.moveToNext()) {
                        MessageInfo info = new MessageInfo();
                        info.id = cursor.getLong(mConversationIdIndex);
                        info.address = cursor.getString(mFromIndex);
                        info.date = cursor.getLong(mDateIndex);
                        info.snippet = cursor.getString(mSnippetIndex);
                        info.subject = cursor.getString(mSubjectIndex);
                        info.maxMessageId = cursor.getLong(mMaxMessageIdIndex);
                        list.add(info);
                    }
                    // Invalidating makes the ListView rebuild from the refilled list. If a row
                    // fails to read, the rows added so far stay, but the adapter is not notified.
                    mListAdapter.notifyDataSetInvalidated();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient runs from top to bottom over the new height h, so it is rebuilt whenever
        // the size changes.
        mBackgroundPaint.setShader(new LinearGradient(
                0, 0, 0, h, 0xcc787878, 0xcc141414, Shader.TileMode.CLAMP));
    }

    public void setAccount(String account) {
        mAccount = account;
        loadData();
    }

    public void setRefreshIcon(TextView refreshIcon) {
        mRefreshIcon = refreshIcon;
    }
}
