/*
 * Shows the drawer as a GridView whose adapter supplies ApplicationInfo items. Taps launch through
 * the Launcher. A long press starts a copy-drag from the DragController and then closes the
 * drawer, so setLauncher and setDragger must be called before any input arrives. open picks the
 * background again each time the drawer is shown.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mo.android.livehome.theme.ThemeManager;

/**
 * Drawer as a scrolling grid, with the columns of the prefs: a tap launches the app, a long
 * press starts a copy-drag onto the desktop. Its background is the texture, else the drawer
 * colour of the prefs.
 */
public class AllAppsGridView extends GridView implements AllAppsView, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DragSource {
	private Launcher mLauncher;
	private DragController mDragger;
	private final Drawable mTexture;

	public AllAppsGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public AllAppsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AllAppsGridView, defStyle, 0);
		mTexture = a.getDrawable(R.styleable.AllAppsGridView_texture);
		a.recycle();
		// The column count is read once, for the orientation in use at construction time, so later
		// pref changes apply only to a newly built view.
		setNumColumns(AllAppsSlidingView.getDrawerCells(context, false));
		setSelector(ThemeManager.getInstance().getGridSelector());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Listeners are attached after inflation so that both callbacks go to this view.
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
		mLauncher.startActivitySafely(app.intent);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false outside touch mode (for example on trackball or key selection) lets the
		// normal long-click handling go ahead.
		if (!view.isInTouchMode()) {
			return false;
		}
		// The desktop gets its own copy of the drawer's entry.
		ApplicationInfo item = new ApplicationInfo((ApplicationInfo) parent.getItemAtPosition(position));
		mDragger.startDrag(view, this, item, DragController.DRAG_ACTION_COPY);
		// The drag is started from the drawer's cell before the drawer is hidden.
		mLauncher.closeAllApplications();
		return true;
	}

	public void onDropCompleted(View target, boolean success) {
	}

	void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	/** Shows the drawer, over the drawer colour of the prefs as it is now. */
	public void open(boolean animate) {
		// The texture wins when present. Otherwise the colour is read from prefs on every open, so
		// a changed drawer colour shows the next time the drawer opens.
		if (mTexture != null) {
			setBackgroundDrawable(mTexture);
		} else {
			setBackgroundColor(LiveHomeSettingsHelper.getDrawerColor(getContext()));
		}
		setVisibility(VISIBLE);
	}

	public void close(boolean animate) {
		setVisibility(GONE);
	}
}
