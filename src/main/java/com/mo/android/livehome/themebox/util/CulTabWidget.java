/*
 * Customizes a TabWidget in two ways. In a vertical strip, tabs added with zero width are
 * stretched to fill the strip. During its own drawing, the widget can stop the draw pass early.
 * dispatchDraw raises checkStack while it delegates to the superclass. Any getChildAt call made in
 * that window walks the current stack, and if the call came from this class's dispatchDraw it
 * throws a private exception. dispatchDraw catches that exception, drops the rest of the pass, and
 * lowers the flag again.
 */
package com.mo.android.livehome.themebox.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

public class CulTabWidget extends TabWidget 
{  
    
    /**
     * True only while dispatchDraw is running, so getChildAt calls at other times skip the stack
     * walk.
     */
    private boolean checkStack;
    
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
    
    /**
     * Empty hook called by every constructor, after the superclass is set up, for subclasses to
     * override.
     */
    protected void init() {}
    
    protected boolean isVertical() {
        return getOrientation() == TabWidget.VERTICAL;
    }

    @Override
    public void addView(View child) {
        // Only zero widths are changed, so tabs with an explicit width or no layout params are
        // left alone.
        if (isVertical()) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params != null && params.width == 0) {
                params.width = LayoutParams.FILL_PARENT;
            }
        }
        super.addView(child);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            checkStack = true;
            super.dispatchDraw(canvas);
        } catch (MyException e) {
            // Do nothing.
        }
        // The flag is lowered whether drawing finished or was cut short.
        checkStack = false;
    }
    
    @Override
    public View getChildAt(int index) {
        check();
        return super.getChildAt(index);
    }
    
    // Aborts drawing when getChildAt is reached from this widget's own dispatchDraw
    private void check() {
        if (checkStack) {
            Throwable throwable = new Throwable();
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null) {
                // Only the six innermost frames are examined, which include check and getChildAt
                // themselves. A dispatchDraw deeper in the stack does not trigger the abort.
                for (int i = 0, j = Math.min(6, stackTraceElements.length); i < j; i++) {
                    if (stackTraceElements[i] != null
                            && "dispatchDraw".equals(stackTraceElements[i].getMethodName())
                            && getClass().getName().equals(stackTraceElements[i].getClassName())) {
                        throw new MyException();
                    }
                }
            }
        }
    }
    
    private static class MyException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }
   
}
