/*
 * Scrolls its first child, a LinearLayout, by changing that child's own scroll offset rather than
 * scrolling itself. A GestureDetector turns touches into callbacks: onScroll drags the child, and
 * onFling starts a Scroller that computeScroll applies frame by frame. When the finger lifts, or
 * when a fling ends, rollback eases the child back if its offset lies outside 0 to range minus
 * 285. The isFling flag links onFling to computeScroll so that this check runs once after each
 * fling.
 */
package com.mo.android.livehome.widget.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class CustomScrollView extends ScrollView implements GestureDetector.OnGestureListener {
	private Scroller scroller;
	private boolean isFling;
	private LinearLayout mContent;
	private GestureDetector mGestureDetector;
	/**
	 * Subtracted from the scroll range to get the largest in-range offset; for example, a range of
	 * 1000 gives 715.
	 */
	private final int VIEW_HEIGHT = 285;

	public CustomScrollView(Context context) {
		this(context, null);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = null;
		isFling = false;
		mContent = null;
		mGestureDetector = new GestureDetector(this);
		scroller = new Scroller(getContext());
		setFocusable(true);
		setClickable(true);
		setLongClickable(true);
		mGestureDetector.setIsLongpressEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean ret;
		if (mContent == null) {
			// Looked up on the first touch; every gesture callback and rollback use it, so the
			// first child must be a LinearLayout.
			mContent = (LinearLayout) getChildAt(0);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running fling or rollback so the finger takes over, and clears isFling so
			// that computeScroll does not roll back when the stopped scroller reports it has
			// finished.
			scroller.forceFinished(true);
			isFling = false;
			ret = mGestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			rollback();
			ret = mGestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			ret = mGestureDetector.onTouchEvent(event);
			break;
		default:
			// Other actions are consumed here without reaching the gesture detector.
			ret = true;
			break;
		}
		return ret;
	}

	private void rollback() {
		int srcY = mContent.getScrollY();
		int allHeight = computeVerticalScrollRange();
		// Range 1000 and srcY 800 exceed 715, so dismove is -(800-715) = -85 and the child scrolls
		// back to 715; srcY -40 gives +40, back to 0.
		if (srcY < 0 || srcY > allHeight - VIEW_HEIGHT) {
			int dismove;
			if (srcY < 0)
				dismove = -srcY;
			else
				dismove = -(srcY - (allHeight - VIEW_HEIGHT));
			// scroll back into range over 400 ms
			scroller.startScroll(0, srcY, 0, dismove, 400);
			invalidate();
		}
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		isFling = true;
		// Velocity is negated so that an upward swipe raises the offset; the bounds -180 and
		// range-185 let the fling overshoot the in-range limits (0 and range-285) by 180 and 100,
		// which rollback then corrects.
		scroller.fling(0, mContent.getScrollY(), 0, (int) -velocityY, 0, 0, -180,
				computeVerticalScrollRange() - 185);
		invalidate();
		return true;
	}

	public void onLongPress(MotionEvent e) {
		// Ignore long press
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		int srcY = mContent.getScrollY();
		int allHeight = computeVerticalScrollRange();
		float dis = 0.0F;
		// Outside the range a drag moves at 3/10 speed, so a distanceY of 20 moves the child only
		// 6 pixels.
		if (srcY < 0 || srcY > allHeight - VIEW_HEIGHT) {
			dis = (distanceY / 10F) * 3F;
		} else {
			dis = distanceY;
		}
		mContent.scrollBy(0, (int) dis);
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * Runs during drawing; while the scroller is active, the child follows getCurrY and another
	 * frame is requested.
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			mContent.scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
		else if (isFling) {
			rollback();
			// Cleared so that rollback runs once per fling; rollback's own animation leaves
			// isFling false, so its end triggers nothing further.
			isFling = false;
		}
	}

}
