/*
 * Builds a two-tab screen whose first tab hosts LocalThemesActivity and whose second hosts
 * ThemeBoxOnlineActivity, each embedded as its own activity through an Intent. onCreate adds the
 * tabs first and then restyles their indicators. It keeps only the centered bold text label,
 * raises the height on large screens and gives every tab the same background. Each indicator
 * helper walks the TabWidget's current children, so it has an effect only after initTabs has run.
 * The activity is also handed to U so that U can look up strings.
 */
package com.mo.android.livehome.themebox;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.theme.LocalThemesActivity;
import com.mo.android.livehome.themebox.util.U;

public class ThemeBoxMainActivity extends TabActivity {

    /**
     * Built once when the class loads and shared by every tab label.
     */
    private static final Typeface TAB_FONT = Typeface.create(
            Typeface.SANS_SERIF, Typeface.BOLD);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.normaltab_main);
        initTabs();
        // With true, each indicator keeps its TextView children and drops every other child, such
        // as the icon.
        simplifyIndicate(true);
        initEnvironmentParams();
        boolean isLargeScreen = ScreenFactory.isLargeScreen();
        // The 60 goes straight into LayoutParams.height, so it is raw pixels and not scaled by
        // screen density.
        if (isLargeScreen) {
            setIndicateHeight(60);
        }
        setIndicateBackground(R.drawable.toolbar_item_bg);
    }

    private void initEnvironmentParams() {
        U.setCtxForGetResString(this);
    }

    private void initTabs() {
        TabHost tabHost = getTabHost(); // The activity TabHost
        TabHost.TabSpec spec; // Resusable TabSpec for each tab
        Intent intent; // Reusable Intent for each tab

        // Because the content is an Intent, the TabHost starts and hosts the target activity
        // inside the tab, and the tag strings "1" and "2" identify the tabs.
        intent = new Intent(getBaseContext(), LocalThemesActivity.class);
        spec = tabHost.newTabSpec("1")
                .setIndicator(getString(R.string.tab_mythemes))
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent(getBaseContext(), ThemeBoxOnlineActivity.class);
        spec = tabHost.newTabSpec("2")
                .setIndicator(getString(R.string.tab_online_themes))
                .setContent(intent);
        tabHost.addTab(spec);
        // Index 0 is the first tab added, the local themes list.
        tabHost.setCurrentTab(0);
    }

    /**
     * Moves the first child of the TabWidget's parent to the end of that parent, so calling it
     * twice restores the original order.
     */
    protected void toggleIndicatePosition() {
        ViewGroup vg = (ViewGroup) getTabWidget().getParent();
        View v = vg.getChildAt(0);
        vg.removeView(v);
        vg.addView(v);
    }

    /**
     * Changes each indicator's existing LayoutParams object in place, so the new width applies at
     * the next layout pass and not at once.
     */
    protected void setIndicateWidth(int width) {
        TabWidget tabWidget = getTabWidget();
        int j = tabWidget.getChildCount();
        for (int i = 0; i < j; i++) {
            View child = tabWidget.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = width;
        }
    }

    /**
     * Same pattern as setIndicateWidth, applied to the height; a negative constant such as
     * FILL_PARENT is also accepted.
     */
    protected void setIndicateHeight(int height) {
        TabWidget tabWidget = getTabWidget();
        int j = tabWidget.getChildCount();
        for (int i = 0; i < j; i++) {
            View child = tabWidget.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = height;
        }
    }

    /**
     * true keeps and styles TextViews and removes all other children; false keeps ImageViews,
     * stretches them and removes the rest, including the text.
     */
    protected void simplifyIndicate(boolean textViewOrImageView) {
        TabWidget tabWidget = getTabWidget();
        int j = tabWidget.getChildCount();
        for (int i = 0; i < j; i++) {
            View child = tabWidget.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) child;
                // Walks backwards so that removing a child does not shift the indexes still to be
                // visited; e.g. [ImageView, TextView] with true styles index 1, then removes index
                // 0.
                for (int k = vg.getChildCount() - 1; k >= 0; k--) {
                    View v = vg.getChildAt(k);
                    // && binds tighter than ||, so this reads (flag and TextView) or (not flag and
                    // ImageView).
                    if (textViewOrImageView && v instanceof TextView
                            || (!textViewOrImageView && v instanceof ImageView)) {
                        ViewGroup.LayoutParams params = v.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.FILL_PARENT;
                        params.width = ViewGroup.LayoutParams.FILL_PARENT;
                        // The cast holds only because a true flag has already proved v is a
                        // TextView.
                        if (textViewOrImageView) {
                            ((TextView) v).setGravity(Gravity.CENTER);
                            ((TextView) v).setTypeface(TAB_FONT);
                            ((TextView) v).setTextSize(17);
                            ((TextView) v).setPadding(0, 0, 0, 10);
                        }
                    } else {
                        vg.removeView(v);
                    }
                }
            }
        }
    }

    /**
     * Every indicator gets the same drawable resource, so all tabs look alike.
     */
    private void setIndicateBackground(int resId) {
        TabWidget tabWidget = getTabWidget();
        int j = tabWidget.getChildCount();
        for (int i = 0; i < j; i++) {
            View child = tabWidget.getChildAt(i);
            child.setBackgroundResource(resId);
        }
    }
}
