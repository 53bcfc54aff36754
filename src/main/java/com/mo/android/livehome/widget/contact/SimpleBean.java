/*
 * Holds a content Uri together with a display name.
 */
package com.mo.android.livehome.widget.contact;

import android.net.Uri;

class SimpleBean {

    Uri uri;

    String name;

    public SimpleBean() {}
    
}
