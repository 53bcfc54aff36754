/*
 * Shows the app drawer as a list that paints the drawer color from settings behind its rows. A tap
 * launches the app, and a long press starts a copy-drag of the app to the desktop and closes the
 * drawer. setLauncher and setDragger must be called before taps, long presses or setVisibility
 * reach mLauncher and mDragger.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mo.android.livehome.factory.PhoneModelFactory;

public class AllAppsListView extends ListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DragSource {
    private Launcher mLauncher;
    private DragController mDragger;
    /**
     * Alpha and color used by draw; both are reloaded from settings in setVisibility.
     */
    private int mTargetAlpha = 255;
    // 抽屉颜色
    private int mBgColor = 0xFF000000;

    public AllAppsListView(Context context) {
        super(context);
    }

    public AllAppsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The attributes are released at once; the only setup here is the stretch effect, which
        // depends on the phone model.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AllAppsGridView, defStyle, 0);
        a.recycle();
        if (PhoneModelFactory.isMBNeedStretchEffect()) {
            setOnTouchListener(new StretchScrollEffect(context, this));
        }
    }

    public AllAppsListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    @Override
    protected void onFinishInflate() {
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    @Override
    public void draw(Canvas canvas) {
        // Paints the drawer color with its own alpha under the rows; while hidden or gone nothing
        // is drawn, not even the background.
        if (getVisibility() == View.VISIBLE) {
            canvas.drawARGB(mTargetAlpha, Color.red(mBgColor),
                    Color.green(mBgColor), Color.blue(mBgColor));
            super.draw(canvas);
        }
    }

    public void onItemClick(AdapterView parent, View v, int position, long id) {
        final ApplicationInfo app = (ApplicationInfo) parent
                .getItemAtPosition(position);
        mLauncher.startActivitySafely(app.intent);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Outside touch mode the long press is not consumed and no drag starts.
        if (!view.isInTouchMode()) {
            return false;
        }

        final ApplicationInfo app = (ApplicationInfo) parent
                .getItemAtPosition(position);
        // 因为桌面上显示的ApplicationInfo与抽屉上的实例时分开的，所以这里需要新生成一个实例，再生成桌面绘图对象
        ApplicationInfo item = new ApplicationInfo(app);
        mDragger.startDrag(view, this, item, DragController.DRAG_ACTION_COPY);
        mLauncher.closeAllApplications();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void setDragger(DragController dragger) {
        mDragger = dragger;
    }

    public void onDropCompleted(View target, boolean success) {
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * The animate flag is ignored; open and close only switch visibility.
     */
    public void open(boolean animate) {
        setVisibility(View.VISIBLE);
    }

    public void close(boolean animate) {
        setVisibility(View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Reads the drawer color on every visibility change, so opening picks up a changed
        // setting; e.g. 0x80000000 gives alpha 128 over black.
        mBgColor = LiveHomeSettingsHelper.getDrawerColor(mLauncher);
        mTargetAlpha = Color.alpha(mBgColor);
        super.setVisibility(visibility);
    }
}
