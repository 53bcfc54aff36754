/*
 * Shows a row of letter-group buttons that narrow the application list held by the launcher
 * model's adapter, then hide themselves. The buttons are looked up and wired once the XML children
 * exist. A click applies one filter string and hides the bar. showSearchBar arms a delayed
 * Runnable on the bar's Handler, and that Runnable starts a fade-out animation whose end callback
 * on this same object sets the bar GONE. The pending Runnable and the running animation are the
 * shared state that the show, hide and animation methods coordinate.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;

/**
 * Bar of letter-group buttons that filter the applications adapter. When auto-close is on, it
 * fades out and goes away 1500 ms after the last showSearchBar call that showed it.
 */
public class QuickSearchBar extends LinearLayout implements Animation.AnimationListener{
	/**
	 * Created in the constructor with no Looper argument, so it posts to the thread that built the
	 * view; the auto-hide runs on that thread.
	 */
	private Handler mHandler;
	private static final int DURATION_TIME = 1500;
	private boolean autoCloseSearchbar = true;;
	private Button buttonABC = null;
	private Button buttonDEF = null;
	private Button buttonGHI = null;
	private Button buttonJKL = null;
	private Button buttonMNO = null;
	private Button buttonPQR = null;
	private Button buttonSTU = null;
	private Button buttonVW = null;
	private Button buttonXYZ = null;
	private Button button09 = null;
	private Button buttonOTHER = null;
	private Button buttonALL = null;
	private Animation mAnimation;
	public QuickSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler();
	}	
	
	public QuickSearchBar(Context context) {
		this(context,null);
	}
	
	/**
	 * Every listed id must be among the inflated children, because a missing one leaves its field
	 * null and the following setOnClickListener call throws. All twelve buttons share one
	 * listener, which dispatches on the view id.
	 */
	private void initView(){
		buttonABC = (Button)findViewById(R.id.ButtonABC);
		buttonDEF = (Button)findViewById(R.id.ButtonDEF);
		buttonGHI = (Button)findViewById(R.id.ButtonGHI);
		buttonJKL = (Button)findViewById(R.id.ButtonJKL);
		buttonMNO = (Button)findViewById(R.id.ButtonMNO);
		buttonPQR = (Button)findViewById(R.id.ButtonPQR);
		buttonSTU = (Button)findViewById(R.id.ButtonSTU);
		buttonVW = (Button)findViewById(R.id.ButtonVW);
		buttonXYZ = (Button)findViewById(R.id.ButtonXYZ);
		button09 = (Button)findViewById(R.id.Button09);
		buttonOTHER = (Button)findViewById(R.id.ButtonOTHER);
		buttonALL = (Button)findViewById(R.id.ButtonALL);
		buttonABC.setOnClickListener(searchButtonListener);
		buttonDEF.setOnClickListener(searchButtonListener);
		buttonGHI.setOnClickListener(searchButtonListener);
		buttonJKL.setOnClickListener(searchButtonListener);
		buttonMNO.setOnClickListener(searchButtonListener);
		buttonPQR.setOnClickListener(searchButtonListener);
		buttonSTU.setOnClickListener(searchButtonListener);
		buttonVW.setOnClickListener(searchButtonListener);
		buttonXYZ.setOnClickListener(searchButtonListener);
		button09.setOnClickListener(searchButtonListener);
		buttonOTHER.setOnClickListener(searchButtonListener);
		buttonALL.setOnClickListener(searchButtonListener);
	}
	
	@Override
	protected void onFinishInflate() {
		// Runs after the XML children have been added, which is the earliest point at which the
		// lookups in initView can succeed.
		super.onFinishInflate();
		initView();
	}
	
	/**
	 * Toggles visibility rather than only showing. Removing the pending hide before posting keeps
	 * a single auto-hide, timed from the latest call; a call that hides the bar posts none.
	 */
	public void showSearchBar(){
		boolean isGone = (getVisibility() == GONE);
		setVisibility(isGone?VISIBLE:GONE);
		if(autoCloseSearchbar){
			mHandler.removeCallbacks(mAutoHide);
			if(isGone)
				mHandler.postDelayed(mAutoHide, DURATION_TIME);
		}
	}
	
	/**
	 * Only cancels the queued hide. A fade that has already started still ends in onAnimationEnd,
	 * which sets GONE again. If auto-close was turned off after a hide was queued, that hide is
	 * not removed here and still runs.
	 */
	public void hideSearchBar(){
		setVisibility(GONE);
		if(autoCloseSearchbar){
			mHandler.removeCallbacks(mAutoHide);
		}
	}
	
	public boolean isAutoCloseSearchbar() {
		return autoCloseSearchbar;
	}

	public void setAutoCloseSearchbar(boolean autoCloseSearchbar) {
		this.autoCloseSearchbar = autoCloseSearchbar;
	}

	private View.OnClickListener searchButtonListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			LauncherModel model = Launcher.getModel();
			// While the model is loading or running, the click is ignored entirely and the bar
			// stays visible.
			if(model.isApplicationsLoading() || model.isRunning())return;
			int id = v.getId();
            ApplicationsAdapter adapter = model.getApplicationsAdapter();
            Filter filter = adapter.getFilter();
			switch(id){
			
			case R.id.ButtonABC:
				filter.filter("ABC");
				adapter.notifyDataSetChanged();
				break;
			case R.id.ButtonDEF:
				filter.filter("DEF");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.ButtonGHI:
				filter.filter("GHI");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.ButtonJKL:
				filter.filter("JKL");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.ButtonMNO:
				filter.filter("MNO");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.ButtonPQR:
				filter.filter("PQR");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.ButtonSTU:
				filter.filter("STU");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.ButtonVW:
				filter.filter("VW");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.ButtonXYZ:
				filter.filter("XYZ");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.Button09:
				// Digits are passed as the literal list of ten characters rather than as a group
				// name.
				filter.filter("0123456789");
				adapter.notifyDataSetChanged();
				break;
			case R.id.ButtonOTHER:
				filter.filter("OTHER");
				adapter.notifyDataSetChanged();
				break;	
			case R.id.ButtonALL:
				// A null constraint clears the filter and brings back the unfiltered list.
				filter.filter(null);
				adapter.notifyDataSetChanged();
				break;	
			}
			// Reached after every matched or unmatched id, so any click that passes the loading
			// check closes the bar.
			hideSearchBar();
		}
	};
	
	private Runnable mAutoHide = new Runnable() {
	    public void run() {
	        
	    	// The animation is loaded once and reused by every later auto-hide, with this bar as
	    	// its listener.
	    	if(mAnimation == null){
	    	
	    		mAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.nav_fade_out);	 		
	    		mAnimation.setAnimationListener(QuickSearchBar.this);
	    	}
	    	startAnimation(mAnimation);
	    	
	    }
	};

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		 // The fade alone does not take the bar out of layout; this call makes it GONE once the
		 // fade completes.
		 setVisibility(GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
