/*
 * Draws a strip of page-indicator dots, horizontal or vertical, using the focus bitmap for the
 * current page and the normal bitmap for the rest. Callers set the page count first, which centres
 * the strip on the screen size read at construction. Setting the current index then redraws the
 * view. When auto-hide is on, it also schedules a fade-out whose end makes the view invisible. Hit
 * testing turns an x coordinate into a 1-based dot slot, or into the PRE or POST sentinel.
 */
package com.mo.android.livehome;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mo.android.livehome.factory.ScreenFactory;

public class NavigationView extends View implements  Animation.AnimationListener{
    private static final int ORIENTATION_VERTICAL = 0;  

    private static final int ORIENTATION_HORIZONTAL = 1;  
	private int totalCount = 0;
	private int currentIdx = 0;
	/**
	 * Starts unscaled; the constructor multiplies it by display density after span has been
	 * derived from the unscaled value.
	 */
	private int RADIUS=6;
	private int span = 0;
	/**
	 * A value of -1 disables auto-hide; a positive value is the delay in milliseconds before the
	 * fade-out starts.
	 */
	private int mVisibleTime = -1;
	private Handler mHandler = new Handler();
	private boolean showIphoneDots = true;
	private Runnable mAutoHide = new Runnable(){

		@Override
		public void run() {
			if(mAnimation == null){
				// Loaded lazily on first hide and reused afterwards, with this view as listener so
				// the view is hidden when the fade ends.
				mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.nav_fade_out);
				mAnimation.setAnimationListener(NavigationView.this);
			}
			startAnimation(mAnimation);
		}
    	
    };
	
	public static final int PRE = -999;
	public static final int POST = 999;
	int startX;
	int startY;
	int screenWidth;
	int screenHeight;
	private Bitmap bitmapFocus ;
	private Bitmap bitmapNormal ;
	private Animation mAnimation;
	private int mOrientation;
	
	public NavigationView(Context context) {
		this(context, null);
	}
	
	public NavigationView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public NavigationView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		// The cast requires an Activity context; any other context throws ClassCastException here.
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		bitmapFocus   = BitmapFactory.decodeResource(getResources(), R.drawable.circle_focus_dot);
		bitmapNormal  = BitmapFactory.decodeResource(getResources(), R.drawable.circle_normal_dot);
		// This must precede the scaling of RADIUS. At density 2, span = (int)(1.5 * 6 * 2) = 18
		// and RADIUS becomes 12.
		span = (int) (1.5 * RADIUS * ScreenFactory.getInstance().getMetrics().density);
		RADIUS = (int) (RADIUS * ScreenFactory.getInstance().getMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs,  
	             R.styleable.NavigationView, defStyle, 0);  
		// Without a direction, the dots are laid out horizontally.
		mOrientation = a.getInt(R.styleable.NavigationView_direction, ORIENTATION_HORIZONTAL);  
		a.recycle(); 
	}
	



	@Override
	protected void onDraw(Canvas canvas) {
		// setIphoneDots does not invalidate, so a change appears only on the next redraw.
		if(showIphoneDots == false)
			return;
		if(mOrientation == ORIENTATION_HORIZONTAL){
			int drawFocusy = (getHeight() - bitmapFocus.getHeight()) / 2; 
			int drawNormaly = (getHeight()- bitmapNormal.getHeight()) / 2; 
			for(int i=0; i<totalCount; i++){
				int x = startX + i * (RADIUS * 2 + span);
				if (i == currentIdx) {
					canvas.drawBitmap(bitmapFocus, x, drawFocusy, null);
				} else{
					canvas.drawBitmap(bitmapNormal, x, drawNormaly, null);
				}
			}
		}else
		if(mOrientation == ORIENTATION_VERTICAL){
			int drawFocusx= (getWidth() - bitmapFocus.getWidth())/ 2;  
			int drawNormalx= (getWidth()- bitmapNormal.getWidth())/ 2; 
			for(int i=0; i<totalCount; i++){
				int y = startY + i * (RADIUS * 2 + span);
				if (i == currentIdx) {
					canvas.drawBitmap(bitmapFocus, drawFocusx, y, null);
				}else{
					canvas.drawBitmap(bitmapNormal, drawNormalx, y, null);
				}
			}
		}
	
	}

	public void setTotalCount(int totalCount) {
		if(mOrientation == ORIENTATION_HORIZONTAL){
			this.totalCount = totalCount;
			// If the count is below the current index, the count is stored but the start offsets
			// stay stale and no redraw is posted.
			if (this.totalCount < currentIdx){
				return;
			}
			// With screenWidth 480, count 3, RADIUS 12 and span 18: (480 - 72 - 36) / 2 = 186. The
			// dots are then drawn at x = 186, 228 and 270.
			startX = (screenWidth - totalCount * 2 * RADIUS - (totalCount - 1) * span) / 2;
			startY = RADIUS;
		}else if(mOrientation == ORIENTATION_VERTICAL){
			this.totalCount = totalCount;
			if (this.totalCount < currentIdx){
				return;
			}
			startX = RADIUS;
			// A fixed 25 pixels is taken off the screen height before centring.
			startY = (screenHeight - 25 - totalCount * 2 * RADIUS - (totalCount - 1) * span) / 2;
		}
		postInvalidate();
	}


	public int getTotalCount() {
		return totalCount;
	}

	public void setCurrentIdx(int currentIdx) {
		setVisibility(VISIBLE);
		// An index equal to totalCount is accepted, but then no dot is drawn with the focus
		// bitmap.
		if(currentIdx <= totalCount){
			this.currentIdx = currentIdx;
			postInvalidate();
			// Cancelling the pending hide restarts the delay, so the dots stay visible while pages
			// keep changing.
			mHandler.removeCallbacks(mAutoHide);
			if(mVisibleTime > 0)
				mHandler.postDelayed(mAutoHide, mVisibleTime);
		}
	}
	
	/**
	 * Only x is used. With startX 186, pitch 42 and RADIUS 12, x = 200 gives (14 + 12) / 42 = 0,
	 * which returns slot 1.
	 */
	public int getBelongScreenIdx(int x, int y){
		int i = 0;
		int endX = startX + totalCount * (RADIUS * 2 + span);
		if (x < startX) {
			i = PRE;
		} else if (x > endX) {
			i = POST;
		} else {
			int which = (x - startX + RADIUS) / (RADIUS * 2 + span);
			i = which + 1;
		}
		return i;
	}

	public void setAutoHide(boolean autohide) {
		if(autohide){
			// The view starts invisible and appears only when setCurrentIdx is called.
			mVisibleTime = 300;
			setVisibility(INVISIBLE);
		}else{
			mVisibleTime = -1;
			setVisibility(VISIBLE);
		}
	}
	
	public void setIphoneDots(boolean iphoneDots){
		this.showIphoneDots = iphoneDots;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		setVisibility(INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
