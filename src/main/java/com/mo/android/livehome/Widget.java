package com.mo.android.livehome;

import android.view.View;

/**
 * An item placed from a layout resource. hostView stays null until a view is attached.
 */
public class Widget extends ItemInfo
{
    
    int layoutResource;
    View  hostView = null;

    static Widget makeSearch() {
        Widget widget = new Widget();
        // item type of the built-in search widget
        widget.itemType = 1001;
        // The span values are cell counts: this one is 4 wide and 1 high, while the clock is 2 by
        // 2.
        widget.spanX = 4;
        widget.spanY = 1;
        widget.layoutResource = R.layout.widget_search;
        return widget;
    }

    static Widget makeClock() {
        Widget widget = new Widget();
        // item type of the built-in clock widget
        widget.itemType = 1000;
        widget.spanX = 2;
        widget.spanY = 2;
        widget.layoutResource = R.layout.widget_clock;
        return widget;
    }

	
}
