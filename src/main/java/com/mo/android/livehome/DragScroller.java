/*
 * Lets a drag ask the view under it to scroll one way.
 */
package com.mo.android.livehome;

public interface DragScroller {
    void scrollLeft();
    void scrollRight();
}
