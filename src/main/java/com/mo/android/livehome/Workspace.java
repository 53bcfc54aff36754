/*
 * Hosts the desktop screens as CellLayout children laid side by side, each as wide as the
 * workspace, and moves between them by scrolling. onInterceptTouchEvent and onTouchEvent sort a
 * gesture into a horizontal scroll or a vertical swipe. When a scroll is released, a screen is
 * picked by velocity or position, snapToScreen animates mScroller toward it, and computeScroll
 * steps the animation and commits mCurrentScreen when it ends. Each scroll step also calls
 * updateTransition to feed the effect view. Drag and drop runs through onLongClick, acceptDrop,
 * onDrop and onDropCompleted, which share mDragView and mTargetCell.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The desktop: CellLayout screens side by side, one screen wide each. A horizontal swipe moves
 * between them and snaps to a whole screen with an elastic overshoot. It draws the wallpaper
 * itself, shifted by the scroll, into mWallpaper's share of each screen. While a desktop effect
 * (1..6) is set, every screen change is drawn by the DesktopTransitionView over it.
 * A long press on a desktop item drags it; an item dropped on the current screen takes the cell
 * under the drop when that is free, and an application dropped on a folder goes into it.
 */
public class Workspace extends ViewGroup implements DragScroller, DragSource, DropTarget, View.OnLongClickListener {
	private static final int INVALID_SCREEN = -1;
	/**
	 * In pixels per second. A fling faster than this moves one screen, however short the finger's
	 * travel.
	 */
	private static final int SNAP_VELOCITY = 600;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Marks a mainly vertical gesture, which is used for the swipe-down action.
	 */
	private static final int TOUCH_STATE_SWIPE = 2;

	private int mDefaultScreen;
	private int mCurrentScreen;
	/**
	 * The target screen of a running snap, or INVALID_SCREEN when none is pending. computeScroll
	 * commits it to mCurrentScreen only after the animation ends.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchState = TOUCH_STATE_REST;
	private final int mTouchSlop;
	/**
	 * The time in ms of a one-screen snap; longer distances scale up from it.
	 */
	private int mScrollingSpeed = 600;

	private Launcher mLauncher;
	private DragController mDragger;
	/** The desktop item view being moved, and the cell chosen under the last drop point. */
	private View mDragView;
	private final int[] mTargetCell = new int[2];
	private NavigationView mIndicator;
	private DesktopTransitionView mTransitionView;

	/** The wallpaper as drawn behind the screens and by the effects. */
	public Bitmap mWallpaper;
	/**
	 * When false, the wallpaper stays centred instead of following the scroll.
	 */
	private boolean mWallpaperScroll = true;

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace, defStyle, 0);
		mDefaultScreen = a.getInt(R.styleable.Workspace_defaultScreen, 0);
		a.recycle();
		// No screens have been added yet, so this value is not clamped here.
		mCurrentScreen = mDefaultScreen;
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setHapticFeedbackEnabled(false);
	}

	void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	void setIndicator(NavigationView indicator) {
		mIndicator = indicator;
		// The screen count is read now, so the screens must be added before the indicator is set.
		mIndicator.setTotalCount(getChildCount());
		mIndicator.setCurrentIdx(mCurrentScreen);
	}

	void setTransitionView(DesktopTransitionView transitionView) {
		mTransitionView = transitionView;
		mTransitionView.setWorkspace(this);
	}

	/**
	 * The desktop effect, 0 for plain scrolling or 1..6 for those of DesktopTransitionView.
	 */
	void setEffect(int effect) {
		mTransitionView.setAnimationType(effect);
		// The view stays hidden until updateTransition shows it during a moving scroll.
		mTransitionView.setVisibility(GONE);
	}

	/**
	 * The time in ms of a one-screen snap and its elastic overshoot in hundredths, from the
	 * prefs desktopSpeed and desktopBounce.
	 */
	void setScrollParams(int speed, int bounce) {
		mScrollingSpeed = speed;
		// For example, a bounce of 20 passes 0.2 to ElasticInterpolator.
		mScroller = new Scroller(getContext(), new ElasticInterpolator(bounce / 100f));
	}

	void setDefaultScreen(int screen) {
		// With no screens, min gives -1 and max raises it to 0.
		mDefaultScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		setCurrentScreen(mDefaultScreen);
	}

	void setWallpaperScroll(boolean scroll) {
		mWallpaperScroll = scroll;
	}

	public boolean getWallpaperScroll() {
		return mWallpaperScroll;
	}

	int getCurrentScreen() {
		return mCurrentScreen;
	}

	int getDefaultScreen() {
		return mDefaultScreen;
	}

	void setCurrentScreen(int screen) {
		// Aborting first stops computeScroll from moving the view away again after this jump.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		// Clearing the pending target stops computeScroll from later overwriting the screen set
		// here.
		mNextScreen = INVALID_SCREEN;
		scrollTo(mCurrentScreen * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.setCurrentIdx(mCurrentScreen);
		}
		invalidate();
	}

	CellLayout getScreen(int screen) {
		return (CellLayout) getChildAt(screen);
	}

	/**
	 * Puts child on the screen at cell x/y with the given span. A screen outside the workspace
	 * takes the last one.
	 */
	void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
		// The screen index is clamped the same way: -1 lands on screen 0, and 9 lands on 4 when
		// there are five screens.
		CellLayout group = getScreen(Math.max(0, Math.min(screen, getChildCount() - 1)));
		group.addView(child, new CellLayout.LayoutParams(x, y, spanX, spanY));
	}

	/** Removes every item view from every screen. */
	void removeAllItems() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getScreen(i).removeAllViews();
		}
	}

	/** A long press on a desktop item moves it. */
	public boolean onLongClick(View v) {
		// Only views placed directly on a screen and tagged with an ItemInfo can be dragged.
		// Returning false leaves the long press to other handlers.
		if (mDragger == null || !(v.getParent() instanceof CellLayout) || !(v.getTag() instanceof ItemInfo)) {
			return false;
		}
		mDragView = v;
		// The view stays in its cell during the drag. It is remembered so onDrop and
		// onDropCompleted know which view to remove.
		mDragger.startDrag(v, this, v.getTag(), DragController.DRAG_ACTION_MOVE);
		return true;
	}

	/** Another target (the dock, the delete zone) took the moved item: its view leaves the desktop. */
	public void onDropCompleted(View target, boolean success) {
		// A drop on this workspace is handled by onDrop, so the view is removed here only when
		// another target took the item.
		if (success && target != this && mDragView != null) {
			((ViewGroup) mDragView.getParent()).removeView(mDragView);
		}
		mDragView = null;
	}

	/**
	 * Puts the cell under the drop point of the current screen into mTargetCell, moved in so that
	 * the item's span fits, and returns a view other than the moved one that covers the area, or
	 * null when the area is free.
	 */
	private View findDropCell(int x, int y, ItemInfo info) {
		CellLayout screen = getScreen(mCurrentScreen);
		// x is taken as including the scroll, so the current screen's left edge is subtracted to
		// get a point inside that screen.
		screen.pointToCell(x - mCurrentScreen * getWidth(), y, mTargetCell);
		// The cell is clamped so the whole span fits. For example, on a 4-wide screen a 2-wide
		// item dropped on column 3 starts at column 2.
		mTargetCell[0] = Math.max(0, Math.min(mTargetCell[0], screen.getCountX() - info.spanX));
		mTargetCell[1] = Math.max(0, Math.min(mTargetCell[1], screen.getCountY() - info.spanY));
		for (int cx = mTargetCell[0]; cx < mTargetCell[0] + info.spanX; cx++) {
			for (int cy = mTargetCell[1]; cy < mTargetCell[1] + info.spanY; cy++) {
				View child = screen.getChildAtCell(cx, cy);
				// The moved view's own cells count as free, so an item can be dropped back onto or
				// partly over its old place.
				if (child != null && child != mDragView) {
					return child;
				}
			}
		}
		return null;
	}

	/** A free area, or an application over a folder. */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		if (!(dragInfo instanceof ItemInfo)) {
			return false;
		}
		View occupant = findDropCell(x, y, (ItemInfo) dragInfo);
		// An occupied area accepts only an application dropped onto a folder.
		return occupant == null || occupant.getTag() instanceof FolderInfo && dragInfo instanceof ApplicationInfo;
	}

	/** The item is saved at its new place: the folder under it, else the cell under it. */
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		ItemInfo info = (ItemInfo) dragInfo;
		View occupant = findDropCell(x, y, info);
		View moved = mDragView;
		mDragView = null;
		if (moved != null) {
			((ViewGroup) moved.getParent()).removeView(moved);
		}
		if (occupant != null) {
			// These casts rely on acceptDrop having allowed the drop, which holds only for an
			// application over a folder.
			FolderInfo folder = (FolderInfo) occupant.getTag();
			folder.contents.add((ApplicationInfo) info);
			// An item inside a folder is stored with the folder's id as its container and with
			// screen and cell 0.
			LauncherModel.addOrMoveItemInDatabase(getContext(), info, folder.id, 0, 0, 0);
			return;
		}
		// The view is placed below from info's screen and cell fields, so they must hold the new
		// place after this call.
		LauncherModel.addOrMoveItemInDatabase(getContext(), info, LauncherProvider.CONTAINER_DESKTOP, mCurrentScreen,
				mTargetCell[0], mTargetCell[1]);
		if (moved != null) {
			addInScreen(moved, info.screen, info.cellX, info.cellY, info.spanX, info.spanY);
		} else {
			// An item dragged in from outside the desktop has no view here, so the launcher
			// creates one.
			mLauncher.bindItem(info);
		}
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo,
			Rect recycle) {
		// No drop outline is estimated.
		return null;
	}

	/** Draws screen n's items at the canvas origin, as the effects do. */
	public void drawCellLayoutChild(Canvas canvas, int screen) {
		View child = getChildAt(screen);
		// An index past the last screen draws nothing.
		if (child != null) {
			child.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every screen is measured with the workspace's own specs, so each one is one workspace
		// wide.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Screen i spans i*width to (i+1)*width. For example, at width 480 screen 2 lies at
			// 960..1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Scroll is realigned only when no animation runs, so a snap in progress does not jump.
		// After a size change this brings the current screen back into view.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mWallpaper != null) {
			int width = getWidth();
			int scrollRange = (getChildCount() - 1) * width;
			float x = getScrollX();
			if (mWallpaperScroll && scrollRange > 0) {
				// Parallax: 3 screens at width 480 give scrollRange 960. A 960-wide wallpaper at
				// scrollX 480 is drawn at 480 - 480*480/960 = 240, so the view shows its middle
				// half.
				x -= (float) getScrollX() * (mWallpaper.getWidth() - width) / scrollRange;
			} else {
				// Without scrolling, or with only one screen, the wallpaper is centred on the
				// visible area.
				x -= (mWallpaper.getWidth() - width) / 2;
			}
			canvas.drawBitmap(mWallpaper, x, 0, null);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			updateTransition();
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			if (mIndicator != null) {
				mIndicator.setCurrentIdx(mCurrentScreen);
			}
			updateTransition();
		}
	}

	/**
	 * Hands the two screens on either side of the scroll position to the transition view: the
	 * left one fills 0..moveDistance. isRight is 1 when the move goes back to the left screen.
	 */
	private void updateTransition() {
		// Only effect numbers from THREE_D_EFFECT to SPLIT_EFFECT use the transition view.
		if (mTransitionView == null || mTransitionView.getAnimationType() < SystemConst.THREE_D_EFFECT
				|| mTransitionView.getAnimationType() > SystemConst.SPLIT_EFFECT) {
			return;
		}
		int width = getWidth();
		int scrollX = getScrollX();
		// left is the screen whose left edge is at or before scrollX. An overscroll before the
		// first screen makes scrollX negative and gives -1.
		int left = width > 0 && scrollX >= 0 ? scrollX / width : -1;
		boolean moving = mNextScreen != INVALID_SCREEN || mTouchState == TOUCH_STATE_SCROLLING;
		// The view is hidden when nothing moves, when the scroll is beyond either end, or when it
		// rests exactly on a screen edge.
		if (!moving || left < 0 || left + 1 >= getChildCount() || scrollX == left * width) {
			mTransitionView.setVisibility(GONE);
			return;
		}
		// Example: width 480 and scrollX 600 give left 1. If the current screen is 2, the move
		// heads back to screen 1, so isRight is 1.
		int isRight = mCurrentScreen == left + 1 ? 1 : 0;
		// The screen pair is re-rendered only when the pair or the direction changes, not on every
		// frame.
		if (mTransitionView.getVisibility() != VISIBLE || mTransitionView.isRight != isRight
				|| mTransitionView.currentPic != (isRight == 1 ? left + 1 : left)) {
			mTransitionView.reload();
			mTransitionView.refreshScreen(mWallpaper, isRight == 1 ? left + 1 : left, isRight == 1 ? left : left + 1);
			mTransitionView.setVisibility(VISIBLE);
		}
		mTransitionView.isRight = isRight;
		// This is the part of the left screen still in view. With scrollX 600 and width 480 it is
		// 960 - 600 = 360.
		mTransitionView.moveDistance = (left + 1) * width - scrollX;
		mTransitionView.invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a gesture is classified, further moves go straight to onTouchEvent without being
		// judged again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch during a running snap takes over the scroll at once.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);
			// Horizontal motion wins ties. A gesture becomes a swipe only when the vertical motion
			// passes the slop and is larger than the horizontal motion.
			if (xDiff > mTouchSlop && xDiff >= yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			} else if (yDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SWIPE;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true takes the events away from the screens' children.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The snap stops so the finger continues from the current position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int maxScroll = (getChildCount() - 1) * getWidth();
				// Overscroll is limited to a third of a width at each end. For example, width 480
				// with 3 screens keeps scrollX within -160..1120.
				int target = Math.max(-getWidth() / 3, Math.min(getScrollX() + deltaX, maxScroll + getWidth() / 3));
				scrollTo(target, 0);
				updateTransition();
			} else if (Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			} else if (Math.abs(ev.getY() - mLastMotionY) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SWIPE;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Units of 1000 give pixels per second, the same unit as SNAP_VELOCITY.
			mVelocityTracker.computeCurrentVelocity(1000);
			final int velocityX = (int) mVelocityTracker.getXVelocity();
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// A positive velocity is a fling to the right, which brings in the previous
				// screen.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
			} else if (mTouchState == TOUCH_STATE_SWIPE && ev.getY() - mLastMotionY > mTouchSlop
					&& mLauncher != null) {
				mLauncher.runBinding("swipedownActions");
			}
			// The tracker is released on up. After a cancel it is kept and used by the next
			// gesture.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			snapToDestination();
			break;
		}
		return true;
	}

	public void scrollLeft() {
		snapToScreen(mCurrentScreen - 1);
	}

	public void scrollRight() {
		snapToScreen(mCurrentScreen + 1);
	}

	private void snapToDestination() {
		final int width = getWidth();
		// Rounds to the nearest screen. For example, width 480 and scrollX 700 give (700 + 240) /
		// 480 = 1.
		snapToScreen(width == 0 ? mCurrentScreen : (getScrollX() + width / 2) / width);
	}

	/** Scrolls to the screen, through the desktop effect when one is set. */
	void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		final int delta = whichScreen * getWidth() - getScrollX();
		// Example: speed 600 and width 480 make a 960 px move last 1200 ms, and a short move never
		// takes less than 600 ms. Math.max(1, width) avoids dividing by zero before layout.
		final int duration = Math.max(mScrollingSpeed, Math.abs(delta) * mScrollingSpeed / Math.max(1, getWidth()));
		mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
		// Called here so the effect appears at once instead of waiting for the first scroll step.
		updateTransition();
		invalidate();
	}
}
