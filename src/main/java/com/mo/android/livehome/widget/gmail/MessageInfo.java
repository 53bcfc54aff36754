/*
 * Plain package-visible fields of one conversation, with no behaviour of their own.
 */
package com.mo.android.livehome.widget.gmail;

/**
 * One conversation row of the Gmail provider, filled in GmailList's query.
 */
public class MessageInfo
{
    long id;
    String address;
    long date;
    String subject;
    String snippet;
    long maxMessageId;
}
