/*
 * Runs drag-and-drop for the launcher. startDrag snapshots the dragged view into a bitmap, and
 * from then on onInterceptTouchEvent claims the gesture. onTouchEvent then moves the picture with
 * the finger, and dispatchDraw paints it over the children. Each move looks up the top shown
 * DropTarget under the finger and sends it exit, enter and over calls, with target-local
 * coordinates shared through mCoordinates. Lifting the finger drops on the target and reports to
 * the source through onDropCompleted, while holding near a side edge posts a delayed scroll
 * request to the DragScroller; endDrag restores the original view and frees the bitmap.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The launcher's root: it carries a picture of the dragged view under the finger and hands the
 * drop to the DropTarget below it. Near the left or right edge it asks its DragScroller to turn
 * the screen.
 */
public class DragLayer extends FrameLayout implements DragController {
	/**
	 * Milliseconds the finger must stay in an edge strip before the scroller is asked to turn;
	 * leaving the strip earlier cancels the posted call.
	 */
	private static final int SCROLL_DELAY = 600;
	/**
	 * Width in pixels of the left and right edge strips: on a 480-pixel-wide layer, x below 20 or
	 * above 460 counts as the edge.
	 */
	private static final int SCROLL_ZONE = 20;

	/**
	 * True from startDrag until endDrag; while it is set, this layer consumes the touch events and
	 * draws the drag picture.
	 */
	private boolean mDragging;
	/**
	 * Last finger position in this layer's coordinates, recorded on ACTION_DOWN by the intercept
	 * and on each move; startDrag reads it for the touch offset, so the down must have passed
	 * through here first.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/** Where the finger is within the dragged view. */
	private float mTouchOffsetX;
	private float mTouchOffsetY;

	/**
	 * Snapshot of the dragged view, owned by this layer and recycled in endDrag.
	 */
	private Bitmap mDragBitmap;
	/**
	 * Alpha 160 of 255 is set in the constructor, so the picture is drawn partly see-through.
	 */
	private final Paint mDragPaint = new Paint();
	/**
	 * The dragged view; hidden for a move action and made visible again in endDrag.
	 */
	private View mOriginator;
	private DragSource mDragSource;
	private Object mDragInfo;

	/**
	 * Target under the finger at the previous move, so a change of target gives the old one
	 * onDragExit and the new one onDragEnter; cleared on each ACTION_DOWN.
	 */
	private DropTarget mLastDropTarget;
	private DragScroller mDragScroller;
	/**
	 * True while mScrollRunnable is posted, so repeated moves inside an edge strip post it only
	 * once.
	 */
	private boolean mScrollPending;
	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
	private final Rect mRect = new Rect();
	/**
	 * Target-local point filled in by findDropTarget and passed to the target callbacks; it is
	 * only fresh right after a non-null result.
	 */
	private final int[] mCoordinates = new int[2];

	private final Runnable mScrollRunnable = new Runnable() {
		public void run() {
			// Cleared first so that a later move into a strip can post again.
			mScrollPending = false;
			if (mDragScroller != null) {
				// The direction comes from where the finger is when the delay ends, not from where
				// it was when the call was posted.
				if (mLastMotionX < SCROLL_ZONE) {
					mDragScroller.scrollLeft();
				} else if (mLastMotionX > getWidth() - SCROLL_ZONE) {
					mDragScroller.scrollRight();
				}
			}
		}
	};

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(160);
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		// Listeners hear of the drag before the view is snapshotted or hidden.
		for (DragListener listener : mListeners) {
			listener.onDragStart(v, source, dragInfo, dragAction);
		}
		// The view's bounds in this layer's coordinates give the touch offset: a view at left 100
		// touched at x 130 gives mTouchOffsetX 30, so the picture is drawn at x minus 30 and the
		// same spot stays under the finger.
		mRect.set(0, 0, v.getWidth(), v.getHeight());
		offsetDescendantRectToMyCoords(v, mRect);
		mTouchOffsetX = mLastMotionX - mRect.left;
		mTouchOffsetY = mLastMotionY - mRect.top;

		// Math.max gives a view with zero size a 1 by 1 bitmap, since createBitmap rejects sizes
		// below 1.
		mDragBitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(mDragBitmap));

		mOriginator = v;
		mDragSource = source;
		mDragInfo = dragInfo;
		// Only a move hides the original; other actions leave it shown while its picture is
		// dragged.
		if (dragAction == DRAG_ACTION_MOVE) {
			v.setVisibility(GONE);
		}
		mDragging = true;
		// Redraws so that dispatchDraw paints the picture straight away.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so the picture lies on top of everything in the layer.
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mLastMotionX - mTouchOffsetX, mLastMotionY - mTouchOffsetY, mDragPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down only records the point; mDragging is still false then, so children get the
		// gesture and one of them may call startDrag.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mLastDropTarget = null;
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// If the gesture ends before onTouchEvent has taken over, the drop and the cleanup
			// still happen here.
			if (mDragging) {
				drop(ev.getX(), ev.getY());
			}
			endDrag();
		}
		// Once a drag has begun, true routes the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mLastMotionX = x;
			mLastMotionY = y;
			invalidate();
			// The casts truncate to whole pixels; the lookup also fills mCoordinates for the
			// callbacks below.
			DropTarget dropTarget = findDropTarget((int) x, (int) y);
			// On every move the order is exit from the old target, enter into the new one, then
			// over on the new one.
			if (dropTarget != mLastDropTarget && mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, mCoordinates[0], mCoordinates[1],
						(int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
			}
			if (dropTarget != null) {
				if (dropTarget != mLastDropTarget) {
					dropTarget.onDragEnter(mDragSource, mCoordinates[0], mCoordinates[1],
							(int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
				}
				dropTarget.onDragOver(mDragSource, mCoordinates[0], mCoordinates[1],
						(int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
			}
			mLastDropTarget = dropTarget;
			// Entering an edge strip posts one delayed scroll; coming back to the middle before
			// SCROLL_DELAY has passed removes it.
			if ((x < SCROLL_ZONE || x > getWidth() - SCROLL_ZONE) && !mScrollPending) {
				mScrollPending = true;
				postDelayed(mScrollRunnable, SCROLL_DELAY);
			} else if (x >= SCROLL_ZONE && x <= getWidth() - SCROLL_ZONE && mScrollPending) {
				mScrollPending = false;
				removeCallbacks(mScrollRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Up drops on whatever is under the finger and then ends the drag; cancel ends it with
			// no drop, so the source gets no onDropCompleted.
			drop(x, y);
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	/**
	 * Tells the target under the point that the drag left it, asks acceptDrop, and calls onDrop
	 * only on acceptance; the source gets onDropCompleted every time, with a null view when no
	 * target was found.
	 */
	private void drop(float x, float y) {
		DropTarget dropTarget = findDropTarget((int) x, (int) y);
		boolean success = false;
		if (dropTarget != null) {
			dropTarget.onDragExit(mDragSource, mCoordinates[0], mCoordinates[1],
					(int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
			if (dropTarget.acceptDrop(mDragSource, mCoordinates[0], mCoordinates[1],
					(int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo)) {
				dropTarget.onDrop(mDragSource, mCoordinates[0], mCoordinates[1],
						(int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
				success = true;
			}
		}
		mDragSource.onDropCompleted((View) dropTarget, success);
	}

	private void endDrag() {
		// The guard lets cleanup run once per drag, since both the intercept and onTouchEvent call
		// endDrag for the same gesture.
		if (!mDragging) {
			return;
		}
		mDragging = false;
		// Removes any pending edge scroll so the screen does not turn after the drag is over.
		removeCallbacks(mScrollRunnable);
		mScrollPending = false;
		if (mOriginator != null) {
			mOriginator.setVisibility(VISIBLE);
		}
		for (DragListener listener : mListeners) {
			listener.onDragEnd();
		}
		if (mDragBitmap != null) {
			// Recycled here, so nothing may keep drawing this bitmap after the drag ends.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		mOriginator = null;
		mDragInfo = null;
		invalidate();
	}

	/**
	 * The last-added shown target under the point, with the point put into its own (scrolled)
	 * coordinates in mCoordinates.
	 */
	private DropTarget findDropTarget(int x, int y) {
		// Walks from the last-added target back, so a later-added target, such as the delete zone
		// added after the workspace, wins where they overlap.
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			DropTarget target = mDropTargets.get(i);
			View view = (View) target;
			// Targets that are hidden themselves or sit in a hidden parent are skipped.
			if (!view.isShown()) {
				continue;
			}
			// The offset takes the view's own scroll off, so its bounds start at the scroll.
			mRect.set(view.getScrollX(), view.getScrollY(), view.getScrollX() + view.getWidth(),
					view.getScrollY() + view.getHeight());
			offsetDescendantRectToMyCoords(view, mRect);
			if (mRect.contains(x, y)) {
				// Worked example: a target at left 0 in this layer with scrollX 960 gets
				// mRect.left 960 - 960 = 0 after the offset, so a touch at x 50 gives
				// mCoordinates[0] = 50 - 0 + 960 = 1010 in its scrolled content.
				mCoordinates[0] = x - mRect.left + view.getScrollX();
				mCoordinates[1] = y - mRect.top + view.getScrollY();
				return target;
			}
		}
		return null;
	}

	public void setDragScroller(DragScroller scroller) {
		mDragScroller = scroller;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	public void addDragListener(DragListener listener) {
		mListeners.add(listener);
	}
}
