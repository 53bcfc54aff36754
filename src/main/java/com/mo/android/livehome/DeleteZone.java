/*
 * Acts as a drop target that deletes the dropped item from the database. It listens to the
 * DragController and shows itself only when a drag starts on the Workspace, placed at the top or
 * bottom as the deletezone_style pref says, and slides in with an animation. Its selector drawable
 * lights up on drag enter and resets on exit and when the drag ends.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mo.android.livehome.theme.ThemeManager;

/**
 * The bin that shows while a desktop item is dragged: an item dropped on it leaves the desktop
 * and the favorites. Pref deletezone_style: "0" no bin, "2" at the bottom, else at the top. It
 * slides in across its direction: from its edge when horizontal, from the side when vertical.
 */
public class DeleteZone extends ImageView implements DropTarget, DragController.DragListener {
	/**
	 * The direction attribute value meaning horizontal, which is also the default.
	 */
	private static final int HORIZONTAL = 1;
	private static final int TRANSITION_DURATION = 250;

	private final int mDirection;
	private final Drawable mSelector;

	public DeleteZone(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeleteZone);
		mDirection = a.getInt(R.styleable.DeleteZone_direction, HORIZONTAL);
		a.recycle();
		mSelector = ThemeManager.getInstance().getDeleteSelector();
		setBackgroundDrawable(mSelector);
		setImageDrawable(ThemeManager.getInstance().getDeleteDrawable());
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Any ItemInfo can be thrown away, whatever kind it is.
		return dragInfo instanceof ItemInfo;
	}

	/** The workspace takes the item's view away when it hears that the drop succeeded. */
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		LauncherModel.deleteItemFromDatabase(getContext(), (ItemInfo) dragInfo);
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Highlighting depends on the theme: it happens only when the theme's selector is a
		// TransitionDrawable.
		if (mSelector instanceof TransitionDrawable) {
			((TransitionDrawable) mSelector).startTransition(TRANSITION_DURATION);
		}
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		if (mSelector instanceof TransitionDrawable) {
			((TransitionDrawable) mSelector).resetTransition();
		}
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo,
			Rect recycle) {
		return null;
	}

	/** Only items dragged off the desktop can be thrown away. */
	public void onDragStart(View v, DragSource source, Object info, int dragAction) {
		// When the pref is missing it defaults to "1", which puts the bin at the top.
		String style = getContext().getSharedPreferences(Launcher.PREFERENCES, Context.MODE_PRIVATE).getString(
				"deletezone_style", "1");
		// Drags from any source other than the Workspace, and style "0", leave the bin hidden.
		if (!(source instanceof Workspace) || "0".equals(style)) {
			return;
		}
		boolean bottom = "2".equals(style);
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = bottom ? Gravity.BOTTOM : Gravity.TOP;
		requestLayout();
		// A horizontal bin slides in vertically by its own height: from above (-1) when at the
		// top, from below (+1) when at the bottom. A vertical bin slides in from one own-width to
		// the right.
		Animation in = mDirection == HORIZONTAL
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, bottom ? 1 : -1, Animation.RELATIVE_TO_SELF, 0)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(TRANSITION_DURATION);
		setVisibility(VISIBLE);
		startAnimation(in);
	}

	public void onDragEnd() {
		setVisibility(GONE);
		// Resetting here means the next drag starts with the bin unhighlighted, even if the drop
		// landed on it.
		if (mSelector instanceof TransitionDrawable) {
			((TransitionDrawable) mSelector).resetTransition();
		}
	}
}
