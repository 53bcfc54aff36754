/*
 * Told once a drag's drop finishes, with the target and whether it succeeded.
 */
package com.mo.android.livehome;

import android.view.View;

public interface  DragSource {
    void onDropCompleted(View target, boolean success);
}
