/*
 * Lets the user pick a bookmark widget style by paging through preview images with the arrow
 * buttons or a horizontal fling, then returns the pick as a result intent. The previews are added
 * to a ViewAnimator in a fixed order, and the apply listener maps the displayed child index back
 * to a style and layout resource. Both depend on the same SDK version check. On SDK 7 and up there
 * are four styles; below that, only the two list previews exist.
 */
package com.mo.android.livehome.widget.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Common;
import com.mo.android.livehome.widget.WidgetChooseParentActivity;

public class BookmarkChooseActivity extends WidgetChooseParentActivity implements
		GestureDetector.OnGestureListener {
	public static final int LIST_URL_STYLE_4x4 = 1;
	public static final int GRID_THUMB_STYLE_4x4 = 2;
	public static final int LIST_URL_STYLE_4x2 = 3;
	public static final int GRID_THUMB_STYLE_4x2 = 4;
	/**
	 * Total number of previews shown in the counter text; onCreate sets it to match how many
	 * children initBookmarkView adds.
	 */
	private int STYLECOUNT = 1;
	private ImageView prev = null;
	private ImageView next = null;
	private TextView btn_apply;
	private ViewAnimator show=null;
	private GestureDetector  mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmark_widget_choose);
		prev = (ImageView) findViewById(R.id.prev_img);
		next = (ImageView)findViewById(R.id.next_img);
		show=(ViewAnimator)findViewById(R.id.clock_show);
		prev.setImageResource(R.drawable.icon_prev_on);
		prev.setOnClickListener(prevListener);
		next.setImageResource(R.drawable.icon_next_on);
		next.setOnClickListener(nextListener);
		btn_apply = (TextView)findViewById(R.id.btn_apply);
		// Registers the apply button with the parent, so its text and listener are set again on
		// each resume.
		verifyLHKey(btn_apply, applyClickListener);
		if(Common.getSdkVersion()>=7){
			STYLECOUNT = 4;
		}else{
			STYLECOUNT = 2;
		}
		initBookmarkView();
		mGestureDetector = new GestureDetector(this,  this);
		mGestureDetector.setIsLongpressEnabled(false);
		
	}
	
	/**
	 * The child order here is the index order that applyClickListener decodes: on SDK 7 and up it
	 * is list 4x4, grid 4x4, list 4x2, grid 4x2; below that, list 4x4 then list 4x2.
	 */
	private void initBookmarkView(){
		ImageView listPreview4x4=new ImageView(this);
		listPreview4x4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		listPreview4x4.setImageResource(R.drawable.widget_bookmarks_list_preview_4x4);
		show.addView(listPreview4x4);
		if(Common.getSdkVersion()>=7){
			ImageView gridPreview4x4=new ImageView(this);
			gridPreview4x4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			gridPreview4x4.setImageResource(R.drawable.widget_bookmarks_grid_preview_4x4);
			show.addView(gridPreview4x4);
		}
		ImageView listPreview4x2=new ImageView(this);
		listPreview4x2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		listPreview4x2.setImageResource(R.drawable.widget_bookmarks_list_preview_4x2);
		show.addView(listPreview4x2);
		if(Common.getSdkVersion()>=7){
			ImageView gridPreview4x2=new ImageView(this);
			gridPreview4x2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			gridPreview4x2.setImageResource(R.drawable.widget_bookmarks_grid_preview_4x2);
			show.addView(gridPreview4x2);
		}
		((TextView)findViewById(R.id.choose_count)).setText((show.getDisplayedChild()+1)+"/"+STYLECOUNT);
	}
	
    View.OnClickListener prevListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			prev();
		}
	};
	
	View.OnClickListener nextListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			next();
		}
	};

	/**
	 * Below SDK 7 only two previews exist, so child 1 is the 4x2 list and maps to style 3, not 2.
	 * Example: on SDK 8 with child 2 shown, the result carries the 4x2 XML resource and style 3.
	 */
	private View.OnClickListener applyClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent data = new Intent();
			int selectedId = show.getDisplayedChild();
			if (Common.getSdkVersion() >= 7) {
				if (selectedId == 0) {
					data.putExtra("lhWidgetXmlRes", R.xml.bookmark_widget);
        	        data.putExtra("style", LIST_URL_STYLE_4x4);
				} else if (selectedId == 1) {
					data.putExtra("lhWidgetXmlRes", R.xml.bookmark_widget);
        	        data.putExtra("style", GRID_THUMB_STYLE_4x4);
				} else if (selectedId == 2) {
					data.putExtra("lhWidgetXmlRes", R.xml.bookmark_widget_4x2);
        	        data.putExtra("style", LIST_URL_STYLE_4x2);
				} else if (selectedId == 3) {
					data.putExtra("lhWidgetXmlRes", R.xml.bookmark_widget_4x2);
        	        data.putExtra("style", GRID_THUMB_STYLE_4x2);
				}
			} else {
				if (selectedId == 0) {
					data.putExtra("lhWidgetXmlRes", R.xml.bookmark_widget);
        	        data.putExtra("style", LIST_URL_STYLE_4x4);
				} else if (selectedId == 1) {
					data.putExtra("lhWidgetXmlRes", R.xml.bookmark_widget_4x2);
        	        data.putExtra("style", LIST_URL_STYLE_4x2);
				}
			}
			// RESULT_OK with these extras hands the choice back to the activity that started this
			// one for a result.
			setResult(RESULT_OK, data);
			finish();
		}

	};
	
	/**
	 * ViewAnimator wraps around, so from the last preview this goes back to the first; with four
	 * styles the counter moves from 4/4 to 1/4.
	 */
	private void next() {
		show.showNext();
		((TextView)findViewById(R.id.choose_count)).setText((show.getDisplayedChild()+1)+"/"+STYLECOUNT);
	}

	private void prev() {
		show.showPrevious();
		((TextView)findViewById(R.id.choose_count)).setText((show.getDisplayedChild()+1)+"/"+STYLECOUNT);
	}
	
	/**
	 * All touches on the activity go to the gesture detector, which calls onFling below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		// A leftward fling has a negative X velocity and moves forward; any other fling, including
		// one with zero X velocity, moves back.
		if (velocityX < 0) {
			next();
		}else{
			prev();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
