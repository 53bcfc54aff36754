package com.mo.android.livehome.widget.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mo.android.livehome.R;

public class SMSWidgetViewPro extends LinearLayout implements View.OnClickListener
{
    private MessageListView smsListView;
    /**
     * Created in the constructor, so its Handler is bound to that thread; registered only while
     * attached.
     */
    private ContentObserver mObserver;

    public SMSWidgetViewPro(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mObserver = new SMSObserver();
    } // public SMSWidgetViewPro

    /**
     * Must run after inflation, because findViewById finds no children before then. All three
     * button ids must be present in the layout.
     */
    private void initView()
    {
        smsListView = (MessageListView)findViewById(R.id.contentListView);

        View markBtn = findViewById(R.id.smsMarkButton);
        markBtn.setOnClickListener(this);

        View composeBtn = findViewById(R.id.smsComposeButton);
        composeBtn.setOnClickListener(this);

        View refreshBtn = findViewById(R.id.refreshButtonBar);
        refreshBtn.setOnClickListener(this);
    } // private void initView

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initView();
    } // protected void onFinishInflate

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.smsMarkButton: // mark as Read button
            {
                markClick();
                break;
            } // case
            case R.id.smsComposeButton: // compose button
            {
                composeClick();
                break;
            } // case
            case R.id.refreshButtonBar: // refresh button
            {
                refreshBarClick();
                break;
            } // case
        } // switch
    } // public void onClick

    /**
     * Starts the messaging app's main activity; nothing is marked read here, and a missing
     * activity is ignored.
     */
    private void markClick()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setType("vnd.android-dir/mms-sms");
            getContext().startActivity(intent);
        } // try
        catch (Exception e)
        {

        } // catch
    } // private void markClick()

    /**
     * Opens a view activity for the messaging MIME type with no thread attached; start failures
     * are ignored.
     */
    private void composeClick()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            getContext().startActivity(intent);
        } // try
        catch (Exception e)
        {

        } // catch
    } // private void composeClick()

    /**
     * Reloads the list. smsListView is null before inflation or when the layout lacks that id.
     */
    private void refreshBarClick()
    {
        if (smsListView != null)
        {
            smsListView.loadData();
        } // if
    } // private void refreshBarClick

    /**
     * Each provider change, including those made from this list's own dialog, reloads the whole
     * inbox.
     */
    class SMSObserver extends ContentObserver
    {
        public SMSObserver()
        {
            super(new Handler());
        } // public SMSObserver

        @Override
        public void onChange(boolean selfChange)
        {
            refreshBarClick();
        } // void onChange
    } // class SMSObserver extends ContentObserver

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        ContentResolver contentResolver = getContext().getContentResolver();
        // Unregistering first keeps a repeated attach from leaving two registrations.
        contentResolver.unregisterContentObserver(mObserver);

        Uri smsUri = Uri.parse("content://sms/");

        contentResolver.registerContentObserver(smsUri, true, mObserver);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        ContentResolver contentResolver = getContext().getContentResolver();
        // Stops reloads while the view is off screen; the next attach registers again.
        contentResolver.unregisterContentObserver(mObserver);
    }
} // public class SMSWidgetViewPro extends LinearLayout
