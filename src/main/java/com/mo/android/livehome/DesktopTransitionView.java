/*
 * Draws the animated switch between two workspace screens by handing the canvas to a shared effect
 * object. setAnimationType picks the effect and setWorkspace supplies the screens. refreshScreen
 * tells the effect which screens are involved and how to offset the wallpaper. onDraw then lets
 * the effect paint using the direction and distance fields, which reload resets. The effect sits
 * in a static field, so every instance shares the one chosen last.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.mo.android.livehome.effects.AbstractEffect;
import com.mo.android.livehome.effects.BookEffect;
import com.mo.android.livehome.effects.BookEffect2;
import com.mo.android.livehome.effects.CubeEffect;
import com.mo.android.livehome.effects.PushEffect;
import com.mo.android.livehome.effects.RotateEffect;
import com.mo.android.livehome.effects.TearUpEffect;

public class DesktopTransitionView extends View {
    public static AbstractEffect effects = null;

    protected int nextPic;
    protected boolean canMove = true;
    protected int isRight;
    protected int currentPic;
    protected boolean refreshFlag;
    protected int moveDistance;
    public int depth = 40;

    private int animationType = 0;
    private Workspace workspace;



    public DesktopTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public DesktopTransitionView(Context context) {
        this(context, null);
    }
    
    
    
    public DesktopTransitionView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs);

    }

    public void recycle() {

    }

    public void setAnimationType(int type) {
        animationType = type;

        // A type that matches none of the six constants keeps the effect chosen before, while
        // animationType still records the new value.
        if (SystemConst.THREE_D_EFFECT == type) {
            effects = CubeEffect.getInstance();
        } else if (SystemConst.PUSH_EFFECT == type) {
            effects = PushEffect.getInstance();
        } else if (SystemConst.ROTATE_EFFECT == type) {
            effects = RotateEffect.getInstance();
        } else if (SystemConst.BOOK_EFFECT == type) {
            effects = BookEffect.getInstance();
        } else if (SystemConst.BOOK2_EFFECT == type) {
            effects = BookEffect2.getInstance();
        } else if (SystemConst.SPLIT_EFFECT == type) {
            effects = TearUpEffect.getInstance();
        }
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    public void refreshScreen(Bitmap wallPaper, int current, int next) {

        // Centers the effect vertically; e.g. a workspace bottom of 800 and an effect HEIGHT of
        // 760 give 20.
        int screenHeightDiff = (workspace.getBottom() - effects.HEIGHT) / 2;
        int screenCount = workspace.getChildCount();
        int screenWidthAverageDiff = 0;
        if (wallPaper != null) {
            // Spreads the extra wallpaper width evenly over the gaps between screens: e.g. width
            // 960, effect WIDTH 480 and 3 screens give 240 per screen. Without a wallpaper the
            // offset stays 0.
            screenWidthAverageDiff = (wallPaper.getWidth() - effects.WIDTH)
                    / (screenCount - 1);
        }
        effects.setTransitionScreen(current, next);
        setCurrentPic(current, next);
        effects.setWallpaperOffsetY(screenWidthAverageDiff, screenHeightDiff);
    }

    /**
     * 记录当前屏与目标屏的序号
     * 
     * @param current
     * @param next
     */
    public void setCurrentPic(int current, int next) {
        currentPic = current;
        nextPic = next;
    }



    public void reload() {
        isRight = 0;
        canMove = true;
        moveDistance = 0;
    }



    protected void onDraw(Canvas canvas) {

        // Saving and restoring keeps transforms applied by the effect from carrying over to later
        // drawing.
        canvas.save();
        // 执行切屏动画
        effects.drawEffect(workspace, canvas, isRight, moveDistance);
        canvas.restore();
        // Set after every draw, so it shows that at least one frame has been painted since it was
        // last cleared.
        refreshFlag = true;
    }

}
