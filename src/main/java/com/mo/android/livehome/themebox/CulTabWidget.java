/*
 * TabWidget subclass that stretches added tabs of width 0 to fill the parent in vertical
 * orientation. It also stops a draw pass when getChildAt is called from this class's own
 * dispatchDraw. dispatchDraw sets checkStack around the superclass draw; while it is set,
 * getChildAt inspects the stack and throws a private exception that dispatchDraw catches, ending
 * the rest of that draw.
 */
package com.mo.android.livehome.themebox;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * TabWidget在 竖向的情况下宽度限制作用不起作用
 */
public class CulTabWidget extends TabWidget {
	/**
	 * True only while this widget's dispatchDraw runs, so the costly stack check is skipped at
	 * other times.
	 */
	private boolean checkStack=false;
	public CulTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public CulTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CulTabWidget(Context context) {
		super(context);
		init();
	}
	
	protected void init(){		
	}
	
	protected boolean isVertical() {
		return (getOrientation() == LinearLayout.VERTICAL);
	}


	@Override
	public void addView(View child){
		if (isVertical()) {
			ViewGroup.LayoutParams tabLayoutParams = child.getLayoutParams();
			if (tabLayoutParams != null) {
				// Only width 0 is replaced; other widths and tabs without layout params are kept.
				if (tabLayoutParams.width == 0) {
					tabLayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
				}
			}
		}
		super.addView(child);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas){
		try{
			checkStack=true;
			super.dispatchDraw(canvas);	
		}catch(MyException ex){			
		}
		// Reset after a normal return and after the caught abort alike.
		checkStack=false;
	}	
	
	@Override
	public View getChildAt(int index){
		check();
		return super.getChildAt(index);
	}

	
	
	/**
	 * Aborts the draw when a child is requested from within this class's dispatchDraw.
	 */
	private void check(){
		if (checkStack) {
			Throwable ex= new Throwable();
			StackTraceElement[] traces= ex.getStackTrace();
			if (traces != null) {
				// Only the nearest six frames are scanned, enough to find a dispatchDraw that
				// reaches getChildAt directly or a few calls away.
				int j = Math.min(6, traces.length);
				for (int i = 0; i < j; i++) {
					if (traces[i] != null) {
						if ("dispatchDraw".equals(traces[i].getMethodName())) {
							// The frame must belong to this widget's runtime class, so
							// dispatchDraw frames of LinearLayout or TabWidget do not match.
							if (getClass().getName().equals(traces[i].getClassName())) {
								throw new MyException();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Unchecked, so it passes through the superclass draw code to the catch in dispatchDraw.
	 */
	private static class MyException extends RuntimeException{
		private static final long serialVersionUID = 1L;	
	}

}
