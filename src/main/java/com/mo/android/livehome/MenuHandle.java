/*
 * A bar of buttons over the app drawer, set up in onFinishInflate: find opens the launcher's quick
 * search bar, switch flips the drawer between grid and list and saves the choice, and six buttons
 * each start an activity. Its art comes from the theme manager when no icon package is chosen and
 * from the icon controller otherwise, with drawable indices 0–8 shared by both sources.
 * updateMenuHandle reads saved boolean flags to show or hide tools, the background and the panel
 * alignment. setLauncher must be called before any click, because most handlers use the launcher
 * without a null check.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mo.android.livehome.appedit.IconMangerActivity;
import com.mo.android.livehome.effects.DesktopEffectsActivity;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.taskmgr.TaskManagerActivity;
import com.mo.android.livehome.theme.ThemeManager;
import com.mo.android.livehome.themebox.ThemeBoxMainActivity;
import com.mo.android.livehome.themebox.WallpaperGridActivity;
import com.mo.android.livehome.util.IconController;

public class MenuHandle extends RelativeLayout {

    /**
     * Shared singletons that supply the button art: the theme manager when isThemeUI holds, the
     * icon controller otherwise.
     */
    private static final ThemeManager themeManager = ThemeManager.getInstance();
    
    private static final IconController iconController = IconController.getInstance();
    
    /**
     * Used here only to ask for the orientation, which picks the fade animations.
     */
    protected static final ScreenFactory SCREEN_FACTORY = ScreenFactory.getInstance();
    
    /**
     * Stays null until setLauncher; switchAppsView checks for null, but findApp and
     * activityStartListener do not.
     */
    private Launcher mLauncher = null;

    private View findView = null;
    private View switchView = null;
    private View taskView = null;
    private View themeView = null;
    private View wallpaperView = null;
    private View iconView = null;
    private View settingView = null;
    private View effectView = null;
    
    private View dividerView = null;

    private LinearLayout contentPanel =null;
    
    /**
     * True while the drawer shows the list instead of the grid. It is seeded from the saved drawer
     * style, flipped by switchAppsView, and while true it suppresses the fade in setVisibility.
     */
    private boolean isListViewShow = false;
    /**
     * Loaded in onFinishInflate and null before it.
     */
    private Animation quickAlphaIn;
    private Animation quickAlphaOut;
    public MenuHandle(Context context) {
        this(context, null);
    }

    public MenuHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Each lookup must find its view, since listeners, ImageView casts and background calls
        // follow with no null checks.
        findView = findViewById(R.id.imageview_find);
        switchView = findViewById(R.id.imageview_switch);

        taskView = findViewById(R.id.imageview_taskmanage);
        themeView = findViewById(R.id.imageview_theme);
        wallpaperView = findViewById(R.id.imageview_wallpaper);
        iconView = findViewById(R.id.imageview_icon);
        settingView = findViewById(R.id.imageview_setting);
        effectView = findViewById(R.id.imageview_effect);
        
        dividerView = findViewById(R.id.fenggexian);
        contentPanel = (LinearLayout) findViewById(R.id.contentPanel);
        
        findView.setOnClickListener(findViewOnClickListener);
        switchView.setOnClickListener(switchViewOnClickListener);

        // Read before any toggle so isGridViewShow is right before the first switch click.
        isListViewShow = LiveHomeSettingsHelper.getDrawerStyle(getContext());
        
        // Landscape uses its own "_land" animation resources.
        if (!SCREEN_FACTORY.isPortrait()) {
            quickAlphaIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_slow_land);
            quickAlphaOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_slow_land);
        }else{
            quickAlphaIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_slow);
            quickAlphaOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_slow);
        }
        
        // One shared listener routes all six buttons by view id.
        taskView.setOnClickListener(activityStartListener);
        themeView.setOnClickListener(activityStartListener);
        wallpaperView.setOnClickListener(activityStartListener);
        iconView.setOnClickListener(activityStartListener);
        settingView.setOnClickListener(activityStartListener);
        effectView.setOnClickListener(activityStartListener);
        
        // apply ui
        if (isThemeUI()) {
            applyThemeUI();
        } else {
            applyIconUI();
        }
    }

    /** With no icon package chosen (null, "0" or empty) the bar takes the theme's art. */
    private boolean isThemeUI() {
        String pkg = iconController.getIconPkgId();
        return pkg == null || pkg.equals("0") || pkg.equals("");
    }
    
    /**
     * Detaches drawable callbacks so the backgrounds stop referring back to their views. Every
     * tool view and the divider must have a background; only the bar's own is null-checked, since
     * updateMenuHandle may clear it.
     */
    void setCallBackNull(){
        taskView.getBackground().setCallback(null);
        themeView.getBackground().setCallback(null);
        wallpaperView.getBackground().setCallback(null);
        iconView.getBackground().setCallback(null);
        settingView.getBackground().setCallback(null);
        effectView.getBackground().setCallback(null);
        dividerView.getBackground().setCallback(null);
    	if(getBackground()!=null){
    		getBackground().setCallback(null);
    	}
    }
    
    public void updateMenuHandle() {
        // Indices line up with the flags from getMenuHandleUI: 0 is the bar itself, then 1
        // setting, 2 task, 3 theme, 4 wallpaper, 5 icon and 6 effect. A flags array longer than
        // seven makes the loop index past this array; a shorter one leaves the trailing views as
        // they were.
        View[] toolsView = {
        		this, settingView, taskView,
        		themeView, wallpaperView, iconView, 
        		effectView};
        boolean[] tools = LiveHomeSettingsHelper.getMenuHandleUI(getContext());
        int count = tools.length;
        
        // Find and switch have no flag and are always shown.
        findView.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.VISIBLE);
        
        // Flag 0 never hides the bar. It only chooses between the themed background and the
        // divider view.
        if (tools[0]) {
        	//显示背景图
        	// apply ui
        	setBackgroundDrawable(isThemeUI() ? themeManager.getMenuHandleDrawable(8) : iconController.getMenuHandleDrawable(8));
        	dividerView.setVisibility(View.GONE);		
        }else
        {
        	setBackgroundDrawable(null);
        	dividerView.setVisibility(View.VISIBLE);
        }
        
        // Counts only tools from index 1. For flags {true,true,false,true,true,true,true}, only
        // task is hidden, so the count is 5 and the panel goes to LEFT; four or fewer visible
        // centre it.
        int visibleCount=0;
        for (int i = 1; i < count; i++) {
            if (!tools[i]) {
            	toolsView[i].setVisibility(View.GONE);
            } else {
            	toolsView[i].setVisibility(View.VISIBLE);
            	visibleCount++;
            }
        }
        if(visibleCount<=4)
        {
        	// The cast requires contentPanel to sit in a FrameLayout; the params object is changed
        	// in place.
        	FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) contentPanel.getLayoutParams());
        	lp.gravity = Gravity.CENTER;
        }else
        {
        	FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) contentPanel.getLayoutParams());
        	lp.gravity = Gravity.LEFT;
        }
        invalidate();
    }

    /**
     * Sorts the shared model's adapter in place by install time, then notifies it so the drawer
     * redraws in the new order.
     */
    void sortAppsByInstalledTime() {
        ApplicationsAdapter adapter = Launcher.getModel().getApplicationsAdapter();
        adapter.sort(new LauncherModel.ApplicationInfoComparatorInstalledTime());
        adapter.notifyDataSetChanged();
    }

    /**
     * The view argument is unused; getQuickSearchBar must return a QuickSearchBar or the cast
     * fails.
     */
    private void findApp(View view) {
        QuickSearchBar searchBar = (QuickSearchBar) mLauncher.getQuickSearchBar();
        searchBar.showSearchBar();
    }
    
    private OnClickListener findViewOnClickListener = new OnClickListener() {

        public void onClick(View v) {
            findApp(v);
        }
    };
    
    private OnClickListener switchViewOnClickListener = new OnClickListener() {
        
        public void onClick(View v) {
            switchAppsView(v);
        }
    };

    /**
     * If the grid is GONE it is opened with open(false) and the list is hidden; otherwise the grid
     * is closed and the list shown. The grid must be an AllAppsGridView or an AllAppsSlidingView,
     * since any other type fails the cast. The new state is saved through setDrawerStyle, so the
     * next inflation restores it. Nothing happens while mLauncher is null.
     */
    private void switchAppsView(View view){
    	if (mLauncher != null) {
            View gridView = mLauncher.getApplicationsGrid();
            View listView = mLauncher.getApplicationListView();
            if (gridView.getVisibility() ==View.GONE) {
                if (gridView instanceof AllAppsGridView) {
                    ((AllAppsGridView) gridView).open(false);
                } else {
                    ((AllAppsSlidingView) gridView).open(false);
                }
                listView.setVisibility(View.GONE);
                isListViewShow = false;
            } else {
                if (gridView instanceof AllAppsGridView) {
                    ((AllAppsGridView) gridView).close(false);
                } else {
                    ((AllAppsSlidingView) gridView).close(false);
                }
                listView.setVisibility(View.VISIBLE);
                isListViewShow = true;
            }
            
            LiveHomeSettingsHelper.setDrawerStyle(mLauncher, isListViewShow);
        }
    }
    
    /**
     * Derived from the flag, not from the grid's actual visibility.
     */
    public boolean isGridViewShow() {
        return !isListViewShow;
    }
    
    private OnClickListener activityStartListener = new OnClickListener() {
        
        public void onClick(View v) {
            // Ids that match no case are ignored; each case starts its activity from the launcher.
            switch (v.getId()) {
            case R.id.imageview_setting:
                mLauncher.startActivity(new Intent(mLauncher, MyLauncherSettings.class));
                break;
            case R.id.imageview_taskmanage:
                mLauncher.startActivity(new Intent(mLauncher, TaskManagerActivity.class));
                break;
            case R.id.imageview_theme:
                mLauncher.startActivity(new Intent(mLauncher, ThemeBoxMainActivity.class));
                break;
            case R.id.imageview_wallpaper:
                mLauncher.startActivity(new Intent(mLauncher, WallpaperGridActivity.class));
                break;
            case R.id.imageview_icon:
                mLauncher.startActivity(new Intent(mLauncher, IconMangerActivity.class));
                break;
            case R.id.imageview_effect:
                mLauncher.startActivity(new Intent(mLauncher, DesktopEffectsActivity.class));
                break;
            }
        }
    };

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }
    /**
     * Off by default; setShowWithAnimated turns on the fades in setVisibility.
     */
    private boolean isAnimated = false;
    
    public void setShowWithAnimated(boolean isAnimate){
        isAnimated= isAnimate;
    }

    @Override
    public void setVisibility(int visibility) {
        // The fade is started and the visibility is applied at once. Any value other than GONE,
        // INVISIBLE included, plays the fade-in.
        if (isAnimated && !isListViewShow) {
            if (View.GONE == visibility) {
                this.startAnimation(quickAlphaOut);
            } else {
                this.startAnimation(quickAlphaIn);
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * True goes through the overridden setVisibility and may fade; false calls the base method
     * directly, never animating.
     */
    public void setVisibility(int visibility, boolean isHideMenuBar) {
        if (isHideMenuBar) {
            setVisibility(visibility);
        } else {
            super.setVisibility(visibility);
        }
    }
    
    /**
     * Indices 0–7 map to find, setting, task, theme, wallpaper, icon, effect and switch; 8 is the
     * background, the same index updateMenuHandle uses.
     */
    private void applyThemeUI() {
        ((ImageView)findView).setImageDrawable(themeManager.getMenuHandleDrawable(0));
        ((ImageView)settingView).setImageDrawable(themeManager.getMenuHandleDrawable(1));
        ((ImageView)taskView).setImageDrawable(themeManager.getMenuHandleDrawable(2));
        ((ImageView)themeView).setImageDrawable(themeManager.getMenuHandleDrawable(3));
        ((ImageView)wallpaperView).setImageDrawable(themeManager.getMenuHandleDrawable(4));
        ((ImageView)iconView).setImageDrawable(themeManager.getMenuHandleDrawable(5));
        ((ImageView)effectView).setImageDrawable(themeManager.getMenuHandleDrawable(6));
        ((ImageView)switchView).setImageDrawable(themeManager.getMenuHandleDrawable(7));
        // apply ui
        setBackgroundDrawable(themeManager.getMenuHandleDrawable(8));
    }
    
    /**
     * Uses the same index mapping as applyThemeUI, with the icon controller as the source.
     */
    private void applyIconUI() {
        ((ImageView)findView).setImageDrawable(iconController.getMenuHandleDrawable(0));
        ((ImageView)settingView).setImageDrawable(iconController.getMenuHandleDrawable(1));
        ((ImageView)taskView).setImageDrawable(iconController.getMenuHandleDrawable(2));
        ((ImageView)themeView).setImageDrawable(iconController.getMenuHandleDrawable(3));
        ((ImageView)wallpaperView).setImageDrawable(iconController.getMenuHandleDrawable(4));
        ((ImageView)iconView).setImageDrawable(iconController.getMenuHandleDrawable(5));
        ((ImageView)effectView).setImageDrawable(iconController.getMenuHandleDrawable(6));
        ((ImageView)switchView).setImageDrawable(iconController.getMenuHandleDrawable(7));
        // apply ui
        setBackgroundDrawable(iconController.getMenuHandleDrawable(8));
    }
}
