/*
 * A style chooser for the contact widget. Previews sit in a ViewAnimator that pages with the prev
 * and next buttons or a horizontal fling, and the apply button returns the contact_widget_style
 * XML resource as the result. init adds just one preview image, so paging stays on it and the
 * counter reads 1/1. The apply button is handed to the parent's verifyLHKey, with this activity as
 * the listener.
 */
package com.mo.android.livehome.widget.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mo.android.livehome.R;
import com.mo.android.livehome.widget.WidgetChooseParentActivity;

public class ContactChooseStyleActivity extends WidgetChooseParentActivity implements GestureDetector.OnGestureListener, View.OnClickListener {
	
	
	private GestureDetector gestureDetector;
	
	private ViewAnimator viewAnimator;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_choose_style);
        viewAnimator = (ViewAnimator)findViewById(R.id.clock_show);
        TextView btn_apply = (TextView)findViewById(R.id.btn_apply);
        verifyLHKey(btn_apply, this);
        findViewById(R.id.prev_img).setOnClickListener(this);
        findViewById(R.id.next_img).setOnClickListener(this);
        // The detector is fed from onTouchEvent. Long press is turned off so a held finger never
        // reaches onLongPress.
        gestureDetector = new GestureDetector(this, this);
     	gestureDetector.setIsLongpressEnabled(false);
        init();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.prev_img:
                prev();
            	break;
            // The chosen style goes back to the caller as an XML resource id under
            // "lhWidgetXmlRes".
            case R.id.btn_apply:
						Intent data = new Intent();
						data.putExtra("lhWidgetXmlRes",
								R.xml.contact_widget_style);
						setResult(RESULT_OK, data);
						finish();
                break;
            case R.id.next_img:
                next();
                break;
        }
    }

    private void init(){
    	ImageView imageView = new ImageView(this);
    	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	imageView.setImageResource(R.drawable.contact_pv);
    	viewAnimator.addView(imageView);
    	TextView count = (TextView)findViewById(R.id.choose_count);
    	// The counter is computed once here and is not refreshed on paging; with one child it
    	// shows 0+1 = 1 over a count of 1.
    	count.setText(new StringBuilder(String.valueOf(viewAnimator.getDisplayedChild()+1))
    	               .append("/").append(viewAnimator.getChildCount()).toString());
    	
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
            return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling (negative velocityX) pages forward; any other velocity, zero
            // included, pages back.
            if(velocityX < 0){
                    next();
            } else {
                    prev();
            }
            return false;
    }

    private void next(){
            viewAnimator.showNext();
    }

    private void prev(){
            viewAnimator.showPrevious();
    }
    
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
}
