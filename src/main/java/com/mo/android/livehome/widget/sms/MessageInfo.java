/*
 * Holds one inbox SMS row as read by MessageListView's query.
 */
package com.mo.android.livehome.widget.sms;

public class MessageInfo
{
    long id;
    String address;
    long date;
    String body;
    long thread_id;
}
