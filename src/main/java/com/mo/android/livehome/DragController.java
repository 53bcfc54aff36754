/*
 * Starts drags; the two action constants tell whether the dragged item is moved or copied, and
 * DragListener is told when a drag starts and ends.
 */
package com.mo.android.livehome;

import android.view.View;

public interface DragController {
    final static int DRAG_ACTION_MOVE = 0;
    final static int DRAG_ACTION_COPY = 1;

    void startDrag(View v, DragSource source, Object dragInfo, int dragAction);

    interface DragListener {

        void onDragStart(View v, DragSource source, Object info,  int dragAction);

        void onDragEnd();
    }

}
