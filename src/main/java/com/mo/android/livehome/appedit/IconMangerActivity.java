/*
 * Builds a tab container with three tabs, each hosting an activity: icon apply, icon hide and icon
 * edit, opening on the first tab. After the tabs are added, the indicator helpers strip each
 * indicator down to its text, set a taller height on large screens and apply one shared
 * background. The helpers only change indicator views that already exist, so they have to run
 * after initTabs.
 */
package com.mo.android.livehome.appedit;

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

public class IconMangerActivity extends TabActivity
{
	private static final Typeface TAB_FONT = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.normaltab_main);
		initTabs();

		// Passing true keeps the TextView in each indicator and removes its other children.
		simplifyIndicate(true);
		boolean isLargeScreen = ScreenFactory.isLargeScreen();
		if (isLargeScreen)
		{
			// The height is a raw pixel value passed straight into each indicator's layout params.
			setIndicateHeight(60);
		}
		setIndicateBackground(R.drawable.toolbar_item_bg);
	}

	private void initTabs()
	{
		TabHost tabHost = getTabHost();

		Intent intent = new Intent(this.getBaseContext(), IconApplyActivity.class);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("1").setIndicator(getString(R.string.tab_iconapply))
				.setContent(intent);
		tabHost.addTab(tabSpec);

		intent = new Intent(this.getBaseContext(), IconHideActivity.class);
		tabSpec = tabHost.newTabSpec("2").setIndicator(getString(R.string.tab_iconhide)).setContent(intent);
		tabHost.addTab(tabSpec);

		intent = new Intent(this.getBaseContext(), IconEditActivity.class);
		tabSpec = tabHost.newTabSpec("3").setIndicator(getString(R.string.tab_iconedit)).setContent(intent);
		tabHost.addTab(tabSpec);

		tabHost.setCurrentTab(0);
	}

	/** 将选择指示器移动,使其位于上部或下部 */
	protected void toggleIndicatePosition()
	{
		// Moves the first child of the widget's parent to the end, so repeated calls flip the tab
		// bar between the top and the bottom.
		ViewGroup vg = (ViewGroup) getTabWidget().getParent();
		View v = vg.getChildAt(0);
		vg.removeView(v);
		vg.addView(v);
	}

	/**
	 * 改变选择指示器的宽度,每个选择指示器宽度相等
	 */
	protected void setIndicateWidth(int width)
	{
		TabWidget tabWidget = getTabWidget();
		// Only the existing params objects are changed, so the new size shows at the next layout
		// pass.
		for (int i = 0, j = tabWidget.getChildCount(); i < j; i++)
		{
			View v = tabWidget.getChildAt(i);
			android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = width;
		}
	}

	/**
	 * 改变选择指示器的高度,每个选择指示器高度相等
	 */
	protected void setIndicateHeight(int height)
	{
		TabWidget tabWidget = getTabWidget();
		for (int i = 0, j = tabWidget.getChildCount(); i < j; i++)
		{
			View v = tabWidget.getChildAt(i);
			android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = height;
		}
	}

	/**
	 * 将TabWidget简化，只保留TextView或ImageView
	 */
	protected void simplifyIndicate(boolean textViewOrImageView)
	{
		TabWidget tabWidget = getTabWidget();
		for (int i = 0, j = tabWidget.getChildCount(); i < j; i++)
		{
			View v = tabWidget.getChildAt(i);

			if (v instanceof ViewGroup)
			{
				ViewGroup vg = ((ViewGroup) v);

				// Walks backwards because removeView shifts the indices of the children after it.
				for (int k = vg.getChildCount() - 1; k >= 0; k--)
				{
					v = vg.getChildAt(k);
					if ((textViewOrImageView && v instanceof TextView)
							|| (!textViewOrImageView && v instanceof ImageView))
					{
						android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
						// The kept view fills its indicator so the centred text lines up across
						// tabs.
						lp.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
						lp.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;

						if (textViewOrImageView)
						{
							((TextView) v).setGravity(Gravity.CENTER);

							((TextView) v).setTypeface(TAB_FONT);
							((TextView) v).setTextSize(17.0f);
							((TextView) v).setPadding(0, 0, 0, 10);
						}
					}
					else
					{
						// Any child that doesn't match the kept type is removed from the
						// indicator.
						vg.removeView(v);
					}
				}
			}
		}
	}

	private void setIndicateBackground(int resId)
	{
		TabWidget tabWidget = getTabWidget();
		for (int i = 0, j = tabWidget.getChildCount(); i < j; i++)
		{
			View v = tabWidget.getChildAt(i);
			v.setBackgroundResource(resId);
		}
	}
}
