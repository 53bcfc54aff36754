/*
 * Lays out action buttons as one row or column of fixed-size cells, centred when they fit and
 * scrollable when there are more children than the configured cell count. During layout, onLayout
 * decides whether scrolling is allowed, and the touch methods only take over when it is.
 * onInterceptTouchEvent claims a drag along the layout axis, and onTouchEvent follows the finger.
 * On release it snaps to one of three pages starting at items 0, 5 and 10. A Scroller animates
 * every snap, and computeScroll applies it frame by frame. setLauncher and setDragLayer must be
 * called before initActionButtonLayout creates the buttons, and updateABStyle switches between
 * hidden, three-button and all-button docks.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ActionButtonLayout extends ViewGroup {
	/**
	 * Direction codes produced in onTouchEvent and accepted by onFling.
	 */
	public static final int FLING_NONE = 0;
	public static final int FLING_LEFT = 1;
	public static final int FLING_RIGHT = 2;
	public static final int FLING_UP = 3;
	public static final int FLING_DOWN = 4;
	/**
	 * Orientation values as read from the MiniLauncher_orientation attribute.
	 */
	private static final int HORIZONTAL = 1;
	private static final int VERTICAL = 0;
	/**
	 * Set by updateABStyle; while it is 1 both touch methods fall back to the default ViewGroup
	 * behaviour.
	 */
	private int curDockStyle = 2;
	private int mOrientation = HORIZONTAL;
	/**
	 * Default cell sizes in pixels, used when the attributes are absent; onLayout overwrites one
	 * of them when children overflow.
	 */
	private int mCellWidth = 20;
	private int mCellHeight = 20;
	private int mNumCells = 4;
	/**
	 * Written only by onLayout; true when there are more children than mNumCells.
	 */
	private boolean mScrollAllowed = false;
	/**
	 * Index of the first visible cell, set by snapToItem and snapScroll and read by onFling.
	 */
	private int mCurrentIndex = 0;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Pixels per second, since velocity is computed with a 1000 ms unit.
	 */
	private static final int SNAP_VELOCITY = 500;

	private Launcher mLauncher;
	private DragLayer mDragLayer;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int TOUCH_STATE_DOWN = 2;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Duration in milliseconds handed to every Scroller.startScroll call.
	 */
	private final int mScrollingSpeed;

	/**
	 * One button is created per value, in this order, so child index follows array index;
	 * updateABStyle and updateABInfoByItemInfo look buttons up by these values.
	 */
	public int[] idents = new int[] { -500, -300, -700, -400, -600, -800, -900, -1000, -1100, -1200, -1300, -1400,
			-1500, -1600, -1700 };

	private Scroller mScroller;

	public ActionButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mScrollingSpeed = 400;
		setHapticFeedbackEnabled(true);
		// Each getter falls back to the field's current value when the attribute is not set.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MiniLauncher, defStyle, 0);
		mOrientation = a.getInt(R.styleable.MiniLauncher_orientation, mOrientation);
		mNumCells = a.getInt(R.styleable.MiniLauncher_cells, mNumCells);
		mCellWidth = a.getDimensionPixelSize(R.styleable.MiniLauncher_cellWidth, mCellWidth);
		mCellHeight = a.getDimensionPixelSize(R.styleable.MiniLauncher_cellHeight, mCellHeight);

		mScroller = new Scroller(getContext());

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	public ActionButtonLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(mCellWidth, mCellHeight);
		}

		if (mOrientation == HORIZONTAL) {
			// A horizontal bar takes its width from the parent but is at most one cell tall; a
			// vertical bar is at most one cell wide.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST));
		} else {
			super.onMeasure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		// Centres the children: width 480, cell 80 and 4 children give 240 - 160 = 80, so cells
		// span 80 to 400.
		int offset = HORIZONTAL == mOrientation ? (getMeasuredWidth() / 2 - (mCellWidth * count) / 2)
				: (getMeasuredHeight() / 2 - (mCellHeight * count) / 2);

		// The count includes GONE children. On overflow, cells are resized so exactly mNumCells
		// fill the bar: width 480 and 4 cells give 120 px cells, so 15 children span 1800 px.
		if (getChildCount() > mNumCells) {
			if (HORIZONTAL == mOrientation) {
				offset = 0;
				mCellWidth = getMeasuredWidth() / mNumCells;
			} else {
				offset = 0;
				mCellHeight = getMeasuredHeight() / mNumCells;
			}
			mScrollAllowed = true;
			// Realigns the current scroll to a cell boundary using the new cell size.
			snapScroll();
		} else {
			mScrollAllowed = false;
			scrollTo(0, 0);
		}

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			// Index i still advances for a skipped child, so its cell stays empty.
			if (child.getVisibility() == GONE) {
				continue;
			}

			int childLeft = 0;
			int childTop = 0;

			if (HORIZONTAL == mOrientation) {
				childLeft = offset + i * mCellWidth;
			}
			if (VERTICAL == mOrientation) {
				childTop = offset + i * mCellHeight;
			}

			// Every child gets exactly one cell, whatever size it measured to.
			child.layout(childLeft, // left
					childTop, // top
					childLeft + mCellWidth, // right
					childTop + mCellHeight);// bottom
		}
	}

	// *********************************************************************
	// below for listen fling action for launcher
	// *********************************************************************

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollAllowed || curDockStyle == 1) {
			return super.onInterceptTouchEvent(ev);
		}

		final int action = ev.getAction();
		// Once a gesture has been claimed, later moves are intercepted without rechecking the
		// slop.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;

			// A touch that lands during a running animation is claimed at once so onTouchEvent can
			// stop it.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);
			final int touchSlop = mTouchSlop;

			// Only movement along the layout axis past the slop claims the gesture; cross-axis
			// movement stays with the children.
			boolean xMoved = xDiff > touchSlop;
			boolean yMoved = yDiff > touchSlop;

			if (xMoved || yMoved) {
				if (xMoved && mOrientation == HORIZONTAL) {
					mTouchState = TOUCH_STATE_SCROLLING;
				} else if (yMoved && mOrientation == VERTICAL) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// Returning true routes the rest of the gesture to onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	private VelocityTracker mVelocityTracker = null;
	private int mTouchSlop;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollAllowed || curDockStyle == 1) {
			return super.onTouchEvent(ev);
		}

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		// The tracker is obtained lazily for each gesture and recycled on ACTION_UP.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stops the snap animation so the finger takes over from the current scroll position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mTouchState = TOUCH_STATE_DOWN;
			mLastMotionX = x;
			mLastMotionY = y;

			break;

		case MotionEvent.ACTION_MOVE:

			if (mTouchState != TOUCH_STATE_REST) {

				// Previous minus current, so dragging the finger left gives a positive delta and
				// scrolls toward higher indices.
				int deltaX = (int) (mLastMotionX - x);
				int deltaY = (int) (mLastMotionY - y);

				int deltaScroll = mOrientation == HORIZONTAL ? deltaX : deltaY;
				// Once past the slop, the state stays SCROLLING and every later move follows the
				// finger, however small.
				if (Math.abs(deltaScroll) > mTouchSlop || mTouchState == TOUCH_STATE_SCROLLING) {

					// Scroll to follow the motion event
					mTouchState = TOUCH_STATE_SCROLLING;
					mLastMotionX = x;
					mLastMotionY = y;

					if (deltaScroll < 0) {
						if (mOrientation == HORIZONTAL) {
							scrollBy(deltaScroll, 0);
						} else {
							scrollBy(0, deltaScroll);
						}
					} else if (deltaScroll > 0) {
						if (mOrientation == HORIZONTAL) {
							scrollBy(deltaScroll, 0);
						} else {
							scrollBy(0, deltaScroll);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			mTouchState = TOUCH_STATE_REST;

			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();

			// X is tested before Y, and positive X velocity (finger moving right) counts as
			// FLING_LEFT. With velocityX 800 and velocityY -900 this picks FLING_LEFT, but the
			// check below then fails.
			int direction = FLING_NONE;
			if (velocityX > SNAP_VELOCITY) {
				direction = FLING_LEFT;
			} else if (velocityX < -SNAP_VELOCITY) {
				direction = FLING_RIGHT;
			} else if ((velocityY > SNAP_VELOCITY)) {
				direction = FLING_DOWN;
			} else if ((velocityY < -SNAP_VELOCITY)) {
				direction = FLING_UP;
			}

			// A horizontal fling only pages when horizontal speed dominates; X velocity is used
			// even for a vertical bar.
			if (direction != FLING_NONE && Math.abs(velocityX) >= Math.abs(velocityY)) {
				if (direction == FLING_LEFT) {

					// curScreen is kept within 0..2 before snapScreen maps it to an item.
					if (curScreen <= 0) {
						curScreen = 0;
					} else {
						curScreen--;
					}
					snapScreen(curScreen);
				} else if (direction == FLING_RIGHT) {

					if (curScreen >= 2) {
						curScreen = 2;
					} else {
						curScreen++;
					}
					snapScreen(curScreen);
				}
			} else {
				// A dominant vertical fling on a horizontal bar snaps to the nearest page, then
				// notifies the launcher, which must already be set.
				if (mOrientation == HORIZONTAL && Math.abs(velocityY) > SNAP_VELOCITY
						&& Math.abs(velocityY) > Math.abs(velocityX)) {
					snapToDestScreen();
					mLauncher.onSwipe();
				} else {
					snapToDestScreen();
				}
			}
			invalidate();

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			break;

		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		return true;
	}

	/**
	 * Page number 0, 1 or 2 for the last snap.
	 */
	int curScreen = 0;

	/**
	 * Maps a page number to its first item (0, 5 or 10); values outside -1..3 do nothing.
	 */
	private void snapScreen(int whichScreen) {
		if (whichScreen == 0 || whichScreen == -1) {
			snapToItem(0);
		} else if (whichScreen == 1) {
			snapToItem(5);
		} else if (whichScreen == 2 || whichScreen == 3) {
			snapToItem(10);
		}
	}

	/**
	 * Picks the page whose start is nearest: width 480 and scrollX 700 give (700 + 240) / 480 = 1,
	 * so item 5. Pages past 3 leave the scroll as it is, and in vertical mode width holds the
	 * height.
	 */
	private void snapToDestScreen() {
		int width = 0;
		int distanceFromCell = 0;
		int screen = 0;
		if (mOrientation == HORIZONTAL) {
			width = getWidth();
			distanceFromCell = getScrollX() + (width / 2);
			screen = distanceFromCell / width;
		} else {
			width = getHeight();
			distanceFromCell = getScrollY() + (width / 2);
			screen = distanceFromCell / width;
		}

		if (screen == 0) {
			snapToItem(0);
			curScreen = 0;
		} else if (screen == 1) {
			snapToItem(5);
			curScreen = 1;
		} else if (screen == 2 || screen == 3) {
			snapToItem(10);
			curScreen = 2;
		}
	}

	/**
	 * Moves one page back or forward from mCurrentIndex in the direction matching the orientation;
	 * any other direction, or one at an end, snaps to the nearest cell instead.
	 */
	public void onFling(int direction) {

		int leftDir = 0, rightDir = 0;
		if (mOrientation == HORIZONTAL) {
			leftDir = FLING_LEFT;
		} else {
			leftDir = FLING_DOWN;
		}

		if (mOrientation == HORIZONTAL) {
			rightDir = FLING_RIGHT;
		} else {
			rightDir = FLING_UP;
		}

		if (direction == leftDir && mCurrentIndex > 0) {
			snapToItem(mCurrentIndex - getItemsPerPage());
		} else if (direction == rightDir && mCurrentIndex < getChildCount() - 1) {
			snapToItem(mCurrentIndex + getItemsPerPage());
		} else {
			snapScroll();
		}
	}

	/**
	 * Clamps so the last page is full: 15 children with 4 per page give at most 11. The scroll
	 * then animates to which times the cell size.
	 */
	public void snapToItem(int which) {

		if (which < 0)
			which = 0;
		if (which > getChildCount() - getItemsPerPage())
			which = getChildCount() - getItemsPerPage();

		int actualScroll = mOrientation == HORIZONTAL ? getScrollX() : getScrollY();
		int cellSize = mOrientation == HORIZONTAL ? mCellWidth : mCellHeight;
		int destScroll = which * cellSize;
		int scrollBy = destScroll - actualScroll;

		if (mOrientation == HORIZONTAL) {
			mScroller.startScroll(actualScroll, 0, scrollBy, 0, mScrollingSpeed);
		} else {
			mScroller.startScroll(0, actualScroll, 0, scrollBy, mScrollingSpeed);
		}
		mCurrentIndex = which;
		// Drawing triggers computeScroll, which runs the animation.
		invalidate();

	}

	/**
	 * Integer division, so a partial cell is not counted: 480 / 120 gives 4.
	 */
	private int getItemsPerPage() {
		int screenSize = mOrientation == HORIZONTAL ? getWidth() : getHeight();
		int actualSize = mOrientation == HORIZONTAL ? mCellWidth : mCellHeight;
		return screenSize / actualSize;
	}

	/**
	 * Rounds the scroll down to a cell boundary, then clamps to the scroll range: scrollX 250 with
	 * 120 px cells gives 240 and index 2.
	 */
	private void snapScroll() {
		int actualScroll = mOrientation == HORIZONTAL ? getScrollX() : getScrollY();
		int cellSize = mOrientation == HORIZONTAL ? mCellWidth : mCellHeight;
		int actualSize = mOrientation == HORIZONTAL ? getWidth() : getHeight();
		int destScroll = actualScroll - (actualScroll % cellSize);
		if (destScroll < 0)
			destScroll = 0;
		if (destScroll > getChildCount() * cellSize - actualSize)
			destScroll = getChildCount() * cellSize - actualSize;
		mCurrentIndex = destScroll / cellSize;

		int scrollBy = destScroll - actualScroll;
		if (mOrientation == HORIZONTAL) {
			mScroller.startScroll(actualScroll, 0, scrollBy, 0, mScrollingSpeed);
		} else {
			mScroller.startScroll(0, actualScroll, 0, scrollBy, mScrollingSpeed);
		}
		invalidate();

	}

	/**
	 * Each draw advances the Scroller, applies its position and requests another frame until the
	 * animation ends.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Must be set before initActionButtonLayout or any vertical swipe reaches onTouchEvent.
	 */
	void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	void setDragLayer(DragLayer dragLayer) {
		mDragLayer = dragLayer;
	}

	// add one actionbutton per ident to this Layout
	public void initActionButtonLayout() {
		// Each button sends clicks and swipes to the launcher and is registered with the drag
		// layer as both drag listener and drop target. A second call adds a second set of buttons.
		Launcher launcher = mLauncher;
		DragLayer draglayer = mDragLayer;
		int n = idents.length;
		LayoutInflater inflater = launcher.getLayoutInflater();
		for (int i = 0; i < n; i++) {
			ActionButton actionButton = (ActionButton) inflater.inflate(R.layout.actionbutton, null);
			actionButton.setLauncher(launcher);
			actionButton.setActionButtonIdent(idents[i]);
			actionButton.setSwipeListener(launcher);
			actionButton.setOnClickListener(launcher);
			actionButton.setDragger(draglayer);
			draglayer.addDragListener(actionButton);
			draglayer.addDropTarget(actionButton);
			this.addView(actionButton);
		}
	}

	// update actionButton by ItemInfo object for designated actionButton
	public void updateABInfoByItemInfo(ItemInfo info) {
		// The item's container value is matched against button idents; an item with no matching
		// button is ignored.
		ActionButton actionButton = this.getViewByIdent((int) info.container);
		if (actionButton != null) {
			actionButton.updateLaunchInfo(info);
		}
	}

	public void updateAllABIcon() {
		int n = this.getChildCount();
		for (int i = 0; i < n; i++) {
			// Every child is cast to ActionButton, so only action buttons may be added to this
			// layout.
			ActionButton ab = (ActionButton) this.getChildAt(i);
			ab.updateIcon();
		}
	}

	// asks every action button to reload its icon for the given package
	public void reloadAllIcon(String packageName) {
		int n = this.getChildCount();
		for (int i = 0; i < n; i++) {
			ActionButton ab = (ActionButton) this.getChildAt(i);
			ab.reloadIcon(packageName);
		}
	}

	// applies the given info to the action button it belongs to
	public void completeAddActionButtonAppOrShort(ApplicationInfo info) {
		int n = this.getChildCount();
		for (int i = 0; i < n; i++) {
			updateABInfoByItemInfo(info);
		}
	}

	/*
	 * Hides the background of this ActionButtonLayout.
	 * 
	 * @param hideBg when false, we just set background to null
	 */
	public void hideBg(boolean hideBg) {
		// Passing true leaves the background unchanged.
		if (!hideBg) {
			this.setBackgroundDrawable(null);
		}
	}


	/**
	 * Linear search returning the first button with this ident, or null when none matches.
	 */
	private ActionButton getViewByIdent(int ident) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ActionButton ab = (ActionButton) this.getChildAt(i);
			if (ab.getActionButtonIdent() == ident) {
				return ab;
			}
		}
		return null;
	}

	public void updateABStyle(int style) {
		// Stored first so the touch methods see the new style; unknown styles keep the bar visible
		// and leave each button's visibility as it was.
		curDockStyle = style;
		setVisibility(View.VISIBLE);
		// hidden style
		if (style == 0) {
			setVisibility(View.GONE);
		}
		// only the three fixed buttons are shown
		else if (style == 1) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				ActionButton ab = (ActionButton) this.getChildAt(i);
				int ident = ab.getActionButtonIdent();
				// Hidden buttons still hold their cells in onLayout, and style 1 also turns off
				// scrolling through curDockStyle.
				if (ident == -400 || ident == -300 || ident == -700) {
					ab.setVisibility(View.VISIBLE);
				} else {
					ab.setVisibility(View.GONE);
				}
			}
		}
		// all buttons are shown
		else if (style == 2) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				ActionButton ab = (ActionButton) this.getChildAt(i);
				ab.setVisibility(View.VISIBLE);
			}
		}
		this.invalidate();
	}
};
