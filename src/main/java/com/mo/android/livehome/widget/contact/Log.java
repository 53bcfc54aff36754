/*
 * Sends a throwable to Android's error log under one fixed tag, with its toString as the message
 * and its stack trace attached.
 */
package com.mo.android.livehome.widget.contact;

/**
 * Logging of the contact widget: a failure is logged with its stack trace.
 */
class Log {

    private static final String TAG = "ContactWidget";

    static void e(Throwable e) {
        android.util.Log.e(TAG, String.valueOf(e), e);
    }
}
