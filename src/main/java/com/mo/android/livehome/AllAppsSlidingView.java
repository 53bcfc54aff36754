/*
 * Lays out the adapter's applications as pages of columns by rows, placed side by side
 * horizontally, with the view's scrollX choosing which page is visible. populate rebuilds all
 * children whenever the adapter changes. onMeasure and onLayout size and place the cells.
 * dispatchDraw paints the page dots in the bottom strip. Touch handling runs in two steps:
 * onInterceptTouchEvent takes over a horizontal drag once it passes the touch slop, and
 * onTouchEvent then follows the finger and uses snapToPage to settle with the Scroller.
 * mCurrentPage is shared by drawing, snapping and layout.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.mo.android.livehome.theme.ThemeManager;

/**
 * Drawer in pages of the columns and rows of the prefs, side by side: a horizontal swipe turns
 * the page, the page dots sit in the pager_height strip at the bottom. A tap launches the app, a
 * long press starts a copy-drag onto the desktop. Its background is the texture, else the drawer
 * colour of the prefs.
 */
public class AllAppsSlidingView extends ViewGroup implements AllAppsView, View.OnClickListener,
		View.OnLongClickListener, DragSource {
	/**
	 * Fling speed in pixels per second needed to turn a page regardless of how far it was dragged.
	 */
	private static final int SNAP_VELOCITY = 500;

	private Launcher mLauncher;
	private DragController mDragger;
	private ListAdapter mAdapter;
	/**
	 * Any data change, whether changed or invalidated, rebuilds every child.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	private final Drawable mTexture;
	private final int mPagerHeight;
	private final Drawable mSelector;
	private final Drawable mDotNormal;
	private final Drawable mDotSelected;
	private final int mColumns;
	private final int mRows;

	private int mCurrentPage;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mScrolling;
	private final int mTouchSlop;

	public AllAppsSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AllAppsSlidingView);
		mTexture = a.getDrawable(R.styleable.AllAppsSlidingView_texture);
		mPagerHeight = a.getDimensionPixelSize(R.styleable.AllAppsSlidingView_pager_height, 0);
		Drawable selector = a.getDrawable(R.styleable.AllAppsSlidingView_listSelector);
		a.recycle();
		// A selector given in XML takes priority over the theme's grid selector.
		mSelector = selector != null ? selector : ThemeManager.getInstance().getGridSelector();
		mDotNormal = getResources().getDrawable(R.drawable.pager_dot_normal);
		mDotSelected = getResources().getDrawable(R.drawable.pager_dot_selected);
		mColumns = getDrawerCells(context, false);
		// Both counts are read once at construction and are at least 1, so the divisions in layout
		// and paging never divide by zero.
		mRows = getDrawerCells(context, true);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** The drawer's columns, or rows, of the prefs for the orientation. */
	static int getDrawerCells(Context context, boolean rows) {
		// Any orientation other than landscape counts as portrait. For rows in portrait the key
		// becomes "drawerRowsPortrait", and its default comes from config_drawerRowsPortrait.
		boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		String key = "drawer" + (rows ? "Rows" : "Columns") + (portrait ? "Portrait" : "Landscape");
		int def = rows ? (portrait ? R.integer.config_drawerRowsPortrait : R.integer.config_drawerRowsLandscape)
				: (portrait ? R.integer.config_drawerColumnsPortrait : R.integer.config_drawerColumnsLandscape);
		return Math.max(1, context.getSharedPreferences(Launcher.PREFERENCES, Context.MODE_PRIVATE).getInt(key,
				context.getResources().getInteger(def)));
	}

	void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	public void setAdapter(ListAdapter adapter) {
		// The observer is moved from the old adapter to the new one, so the old adapter can no
		// longer trigger populate.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	/** One child a item, in the adapter's order. */
	private void populate() {
		// Children are rebuilt in adapter order, so a child's index equals its adapter position.
		// onClick and onLongClick depend on this.
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			child.setOnClickListener(this);
			child.setOnLongClickListener(this);
			// Each child gets its own drawable from the selector's constant state, so press states
			// are not shared between cells.
			child.setBackgroundDrawable(mSelector.getConstantState().newDrawable(getResources()));
			addView(child);
		}
		// Keeps the current page valid after the list shrinks: with 3 pages open on page 2,
		// dropping to 2 pages moves to page 1.
		setCurrentPage(Math.min(mCurrentPage, getPageCount() - 1));
	}

	int getPageCount() {
		// Ceiling division with a minimum of one page. With 4 columns and 5 rows (20 per page), 41
		// apps give (41+19)/20 = 3 pages, and 0 apps give 1 page.
		return Math.max(1, (getChildCount() + mColumns * mRows - 1) / (mColumns * mRows));
	}

	/**
	 * Jumps to the page with no animation. Before the first layout the width is 0, so onLayout
	 * scrolls again once the size is known.
	 */
	void setCurrentPage(int page) {
		mScroller.forceFinished(true);
		mCurrentPage = Math.max(0, page);
		scrollTo(mCurrentPage * getWidth(), 0);
		invalidate();
	}

	public void onClick(View v) {
		ApplicationInfo app = (ApplicationInfo) mAdapter.getItem(indexOfChild(v));
		mLauncher.startActivitySafely(app.intent);
	}

	public boolean onLongClick(View v) {
		if (!v.isInTouchMode()) {
			return false;
		}
		// The desktop gets its own copy of the drawer's entry.
		ApplicationInfo item = new ApplicationInfo((ApplicationInfo) mAdapter.getItem(indexOfChild(v)));
		mDragger.startDrag(v, this, item, DragController.DRAG_ACTION_COPY);
		mLauncher.closeAllApplications();
		return true;
	}

	public void onDropCompleted(View target, boolean success) {
	}

	/** Shows the drawer at its first page, over the drawer colour of the prefs as it is now. */
	public void open(boolean animate) {
		if (mTexture != null) {
			setBackgroundDrawable(mTexture);
		} else {
			setBackgroundColor(LiveHomeSettingsHelper.getDrawerColor(getContext()));
		}
		setCurrentPage(0);
		setVisibility(VISIBLE);
	}

	public void close(boolean animate) {
		setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Cells fill the width and the height left above the pager strip. For example, a 480-pixel
		// width with no padding and 4 columns gives 120-pixel cells. A negative remainder is
		// clamped to 0.
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumns;
		int cellHeight = (height - getPaddingTop() - getPaddingBottom() - mPagerHeight) / mRows;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int perPage = mColumns * mRows;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			int cell = i % perPage;
			// Child i sits on page i / perPage, shifted by whole view widths. With 20 per page and
			// 4 columns, child 25 is on page 1, cell 5, which is column 1 of row 1.
			int left = i / perPage * width + getPaddingLeft() + cell % mColumns * child.getMeasuredWidth();
			int top = getPaddingTop() + cell / mColumns * child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		// After a size change the scroll moves to the current page's new offset, unless a snap
		// animation is still running.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int pages = getPageCount();
		int size = mDotNormal.getIntrinsicWidth();
		// Adding scrollX keeps the dots fixed on screen while the pages scroll. Each dot is size
		// wide, spaced 2*size apart, and the row is centred: with width 480, 3 pages and size 10,
		// the dots start at 215, 235 and 255.
		int left = getScrollX() + (getWidth() - pages * size * 2) / 2 + size / 2;
		// Centres the dots vertically inside the pager strip above the bottom padding.
		int top = getHeight() - getPaddingBottom() - (mPagerHeight + size) / 2;
		for (int i = 0; i < pages; i++) {
			Drawable dot = i == mCurrentPage ? mDotSelected : mDotNormal;
			dot.setBounds(left + i * size * 2, top, left + i * size * 2 + size, top + size);
			dot.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A down event during a running snap is taken over at once, so the user can catch the
			// moving page.
			mScrolling = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the slop, the start point moves to the current x, so onTouchEvent scrolls only
			// by the movement after interception.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mScrolling = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrolling = false;
			break;
		}
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getPageCount() - 1) * getWidth();
			// Dragging scrolls by the finger's movement and is clamped between the first page and
			// the last.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastMotionX - x))), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			// Without a fling the nearest page wins. At width 480, a scrollX of 300 gives
			// (300+240)/480 = page 1.
			int page = getWidth() == 0 ? mCurrentPage : (getScrollX() + getWidth() / 2) / getWidth();
			// A positive velocity means the finger moved right, which goes back one page. The
			// fling is measured from mCurrentPage, not from the nearest page.
			if (velocity > SNAP_VELOCITY && mCurrentPage > 0) {
				page = mCurrentPage - 1;
			} else if (velocity < -SNAP_VELOCITY && mCurrentPage < getPageCount() - 1) {
				page = mCurrentPage + 1;
			}
			snapToPage(page);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mScrolling = false;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// The duration equals the distance in pixels, so a 240-pixel settle takes 240 ms.
		mCurrentPage = Math.max(0, Math.min(page, getPageCount() - 1));
		int delta = mCurrentPage * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called during drawing. It keeps redrawing until the Scroller has finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
