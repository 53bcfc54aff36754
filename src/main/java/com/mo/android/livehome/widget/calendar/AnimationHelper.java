/*
 * Every animation is a TranslateAnimation measured in fractions of the parent's size, lasting
 * DURATION milliseconds on an accelerating curve, so each slide starts slowly and ends fast. The
 * in animations end at the view's own place and the out animations start there; pairs such as
 * outToLeft with inFromRight move the same way.
 */
package com.mo.android.livehome.widget.calendar;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slides of the calendar widget's flippers: a view comes in from one side of its parent, or goes
 * out to the other.
 */
public class AnimationHelper {
	private static final int DURATION = 250;

	private static Animation slide(float fromX, float toX, float fromY, float toY) {
		// A value of -1 or 1 is one whole parent width or height, toward the left or top, or
		// toward the right or bottom.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		a.setDuration(DURATION);
		a.setInterpolator(new AccelerateInterpolator());
		return a;
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1, 0, 0, 0);
	}

	public static Animation outToRightAnimation() {
		return slide(0, 1, 0, 0);
	}

	public static Animation inFromRightAnimation() {
		return slide(1, 0, 0, 0);
	}

	public static Animation outToLeftAnimation() {
		return slide(0, -1, 0, 0);
	}

	public static Animation inFromTopAnimation() {
		return slide(0, 0, -1, 0);
	}

	public static Animation outToBottomAnimation() {
		return slide(0, 0, 0, 1);
	}

	public static Animation inFromBottomAnimation() {
		return slide(0, 0, 1, 0);
	}

	public static Animation outToTopAnimation() {
		return slide(0, 0, 0, -1);
	}
}
