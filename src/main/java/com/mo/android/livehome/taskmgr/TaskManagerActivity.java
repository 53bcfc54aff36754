/*
 * Hosts three tabs, for running apps, services and uninstalling, each backed by its own activity.
 * It then restyles the tab indicators: only their text is kept, centred in a bold 17 size font
 * with bottom padding, the height is set to 60 on large screens and every indicator gets a shared
 * background. The indicator helpers walk the tab widget's children, so they only work after
 * initTabs has added the tabs.
 */
package com.mo.android.livehome.taskmgr;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.factory.ScreenFactory;

public class TaskManagerActivity extends TabActivity {
	private static final Typeface TAB_FONT = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normaltab_main);

		try {
			// With no Application the activity finishes before any tabs are built.
			if (this.getApplication() == null) {
				finish();
				return;
			}
		} catch (Exception e) {

		}

		initTabs();
		simplifyIndicate(true);

		boolean isLargeScreen = ScreenFactory.isLargeScreen();
		if (isLargeScreen) {
			// Layout params are in pixels, so this is 60 px whatever the density.
			setIndicateHeight(60);
		}

		setIndicateBackground(R.drawable.toolbar_item_bg);
	}

	private void initTabs() {
		/**
		 * TabHost will have Tabs
		 */
		final TabHost tabHost = getTabHost();

		/**
		 * TabSpec used to create a new tab. By using TabSpec only we can able
		 * to setContent to the tab. By using TabSpec setIndicator() we can set
		 * name to tab.
		 */
		Intent intent = new Intent(getBaseContext(), ProcessActivity.class);
		// Tabs are tagged "1", "2" and "3" in display order.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("1");

		tabSpec.setIndicator(getString(R.string.tab_apps)).setContent(intent);

		/** Add the tabSpec to the TabHost to display. */
		tabHost.addTab(tabSpec);

		intent = new Intent(getBaseContext(), ServiceActivity.class);
		tabSpec = tabHost.newTabSpec("2");
		tabSpec.setIndicator(getString(R.string.tab_services)).setContent(intent);
		tabHost.addTab(tabSpec);

		intent = new Intent(getBaseContext(), UninstallActivity.class);
		tabSpec = tabHost.newTabSpec("3");
		tabSpec.setIndicator(getString(R.string.tab_uninstall)).setContent(intent);
		tabHost.addTab(tabSpec);

		// Opens on the running apps tab.
		tabHost.setCurrentTab(0);
	}

	/**
	 * Moves the first child of the tab widget's parent to the end, which in a two-child layout
	 * swaps the tab bar between above and below the content. A second call restores the order.
	 */
	protected void toggleIndicatePosition() {
		ViewGroup vg = (ViewGroup) getTabWidget().getParent();
		View v = vg.getChildAt(0);
		vg.removeView(v);
		vg.addView(v);
	}

	/**
	 * Edits each indicator's layout params in place; the new width takes effect on the next layout
	 * pass.
	 */
	protected void setIndicateWidth(int width) {
		TabWidget tabWidget = getTabWidget();
		int count = tabWidget.getChildCount();

		for (int i = 0; i < count; i++) {
			ViewGroup.LayoutParams params = tabWidget.getChildAt(i)
					.getLayoutParams();
			params.width = width;
		}
	}

	protected void setIndicateHeight(int height) {
		TabWidget tabWidget = getTabWidget();
		int count = tabWidget.getChildCount();

		for (int i = 0; i < count; i++) {
			ViewGroup.LayoutParams params = tabWidget.getChildAt(i)
					.getLayoutParams();
			params.height = height;
		}
	}

	/**
	 * With true, each indicator keeps only its TextViews; with false, only its ImageViews. The
	 * kept views fill the indicator, and all other children are removed.
	 */
	protected void simplifyIndicate(boolean textViewOrImageView) {
		TabWidget tabWidget = getTabWidget();
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = tabWidget.getChildAt(i);
			if (child instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) child;
				// Iterates backwards so removing a child doesn't shift the indices still to be
				// visited.
				for (int k = vg.getChildCount() - 1; k >= 0; k--) {
					View v = vg.getChildAt(k);
					if ((textViewOrImageView && v instanceof TextView)
							|| (!textViewOrImageView && v instanceof ImageView)) {
						ViewGroup.LayoutParams params = v.getLayoutParams();
						params.height = ViewGroup.LayoutParams.MATCH_PARENT;
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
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
	 * Applies the same background resource to every tab indicator.
	 */
	private void setIndicateBackground(int res) {
		TabWidget tabWidget = getTabWidget();
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = tabWidget.getChildAt(i);
			child.setBackgroundResource(res);
		}
	}
}
