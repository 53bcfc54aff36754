/*
 * Shows one dock slot as an icon and handles three kinds of input on it: taps, vertical swipes and
 * drag-and-drop. The launcher routes an item to the button through updateLaunchInfo, and
 * updateIcon then chooses between that item's icon, the drawer icon and the background. A
 * GestureDetector reports vertical flings to the SwipeListener and cancels the touch, so a fling
 * does not also count as a click. The drag callbacks show the background only while a drag runs. A
 * drop saves the application in the database under the button's ident and hands it to the parent
 * ActionButtonLayout.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * A dock button. It shows and starts the item whose container equals its ident, or its
 * background when it has none; a vertical fling on it is a swipe for the launcher. While a
 * drag runs it shows its background as a place to drop on; an application dropped on it becomes
 * its item. The drawer button (Launcher.DRAWER_BUTTON) shows the drawer's icon and takes no drop.
 */
public class ActionButton extends ImageView implements DragController.DragListener, DropTarget {
	/**
	 * Minimum vertical fling speed in pixels per second, as GestureDetector reports it.
	 */
	private static final int SWIPE_VELOCITY = 500;

	/** Told of a vertical fling on a button. */
	public interface SwipeListener {
		void onSwipe();
	}

	private Launcher mLauncher;
	private int mIdent;
	private ItemInfo mCurrentInfo;
	private Drawable mBackground;
	private SwipeListener mSwipeListener;
	private DragController mDragger;
	private final GestureDetector mGestureDetector;

	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionButton);
		// Without the attribute the ident stays at the field default of 0.
		mIdent = a.getInt(R.styleable.ActionButton_ident, mIdent);
		mBackground = a.getDrawable(R.styleable.ActionButton_background);
		a.recycle();
		setHapticFeedbackEnabled(true);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts as a swipe only when it is fast and mostly vertical: velocityY
				// -800 with velocityX 300 passes, while velocityY 400 or velocityX 900 does not.
				// No listener means no swipe.
				if (mSwipeListener != null && Math.abs(velocityY) > SWIPE_VELOCITY
						&& Math.abs(velocityY) > Math.abs(velocityX)) {
					mSwipeListener.onSwipe();
					return true;
				}
				return false;
			}
		});
		updateIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector returns true only when onFling above has claimed the gesture.
		if (mGestureDetector.onTouchEvent(ev)) {
			// A fling is not a click as well.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(ev);
	}

	void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	void setActionButtonIdent(int ident) {
		mIdent = ident;
		updateIcon();
	}

	public int getActionButtonIdent() {
		return mIdent;
	}

	void setSwipeListener(SwipeListener listener) {
		mSwipeListener = listener;
	}

	void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	/** Takes the item that the launcher routed to this button and shows it. */
	void updateLaunchInfo(ItemInfo info) {
		// Also stored as the view's tag, so code that reads the tag sees the same item.
		mCurrentInfo = info;
		setTag(info);
		updateIcon();
	}

	void updateIcon() {
		// Priority order: an application with a loaded icon, then the drawer button's fixed image,
		// then the background. A non-application item or a missing icon falls through to the later
		// choices.
		if (mCurrentInfo instanceof ApplicationInfo && ((ApplicationInfo) mCurrentInfo).icon != null) {
			setImageDrawable(((ApplicationInfo) mCurrentInfo).icon);
		} else if (mIdent == Launcher.DRAWER_BUTTON) {
			setImageResource(R.drawable.all_apps_button);
		} else {
			setImageDrawable(mBackground);
		}
	}

	/** Loads the icon again when this button's app belongs to the package. */
	void reloadIcon(String packageName) {
		if (mCurrentInfo instanceof ApplicationInfo) {
			ApplicationInfo info = (ApplicationInfo) mCurrentInfo;
			// Only applications with an explicit component can match a package. A null package
			// never matches because equals is called on the component's package.
			if (info.intent != null && info.intent.getComponent() != null
					&& info.intent.getComponent().getPackageName().equals(packageName)) {
				LauncherModel.loadTitleAndIcon(getContext(), info);
				updateIcon();
			}
		}
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// The drawer button never becomes a drop target, and only applications are accepted, not
		// other ItemInfo kinds.
		return dragInfo instanceof ApplicationInfo && mIdent != Launcher.DRAWER_BUTTON;
	}

	/**
	 * The application is saved with this button's ident as its container, in place of the
	 * button's former item; a desktop item keeps its row and leaves the desktop.
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		ApplicationInfo info = (ApplicationInfo) dragInfo;
		// The old item is deleted only if it is a different object, so dropping the button's own
		// item back does not remove it.
		if (mCurrentInfo != null && mCurrentInfo != info) {
			LauncherModel.deleteItemFromDatabase(getContext(), mCurrentInfo);
		}
		// Stores the button's ident as the container. The parent layout then finishes adding the
		// item, which is expected to arrive back here through updateLaunchInfo.
		LauncherModel.addOrMoveItemInDatabase(getContext(), info, mIdent, -1, -1, -1);
		((ActionButtonLayout) getParent()).completeAddActionButtonAppOrShort(info);
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo,
			Rect recycle) {
		return null;
	}

	public void onDragStart(View v, DragSource source, Object info, int dragAction) {
		// Paired with onDragEnd, so the background marks the button as a drop spot only for the
		// length of a drag.
		setBackgroundDrawable(mBackground);
	}

	public void onDragEnd() {
		setBackgroundDrawable(null);
	}
}
