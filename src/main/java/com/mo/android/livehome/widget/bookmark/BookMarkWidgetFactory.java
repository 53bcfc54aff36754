/*
 * Inflates the bookmark widget layout that matches an intent's style extra and passes the intent
 * on to the inflated widget.
 */
package com.mo.android.livehome.widget.bookmark;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mo.android.livehome.R;

public class BookMarkWidgetFactory {
	public static View getBookmarkWidgetByIntent(Intent intent,Context ctx,ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		BookmarkWidget widget = null;
		// Styles 3 and 4 get the 4x2 layout and styles 1 and 2 the other one; any other value
		// returns null, and a missing extra counts as 1.
		int style = intent.getIntExtra("style",1);
		if (style == 4 || style == 3) {
			widget = (BookmarkWidget) inflater.inflate( R.layout.bookmark_layout_4x2,viewGroup, false);
			widget.setIntent(intent);
		} else {
			if (style == 2 || style == 1) {
				widget = (BookmarkWidget) inflater.inflate( R.layout.bookmark_layout,viewGroup, false);
				widget.setIntent(intent);
			}
		}
		return widget;
	}
}
