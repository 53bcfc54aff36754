/*
 * Lets a drawer view be opened or closed, optionally animated.
 */
package com.mo.android.livehome;

public interface AllAppsView {

    public void open(boolean animate);

    public void close(boolean animate);
}
