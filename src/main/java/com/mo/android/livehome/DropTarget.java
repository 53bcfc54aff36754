/*
 * Callbacks a view gets as a drag enters, moves over, leaves or drops on it. acceptDrop decides
 * whether a drop is taken, and estimateDropLocation returns a Rect for where the item would land.
 */
package com.mo.android.livehome;

import android.graphics.Rect;

public interface DropTarget {
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void onDragEnter(DragSource source,int x, int y,int xOffset, int yOffset, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void onDragExit(DragSource source,int x, int y, int xOffset, int yOffset, Object dragInfo);

    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo, Rect recycle);
}
