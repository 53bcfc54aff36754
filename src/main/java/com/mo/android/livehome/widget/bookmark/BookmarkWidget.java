/*
 * Hosts the bookmark widget. It has a header that opens the browser, adds a bookmark or forwards
 * long presses, a refresh button, and a body that is either the list or the grid view, chosen by
 * the intent's style. While attached, it watches the bookmarks provider, and each change or
 * refresh makes the body query its data again. setIntent must run after inflation, because the
 * body is added to a panel found in onFinishInflate.
 */
package com.mo.android.livehome.widget.bookmark;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Browser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mo.android.livehome.LiveHomeWidget;
import com.mo.android.livehome.R;

public class BookmarkWidget extends LinearLayout implements View.OnLongClickListener {

    private LinearLayout bookmarkPanel = null;
    private int curStyle=1;
    /**
     * True while mObserver is registered; it keeps registration and unregistration from running
     * twice.
     */
    private boolean mAttached;
    private ContentObserver mObserver = new BookMarksObserver();
    private View bodyView;
    private final LayoutInflater mInflater;
    private Context ctx;

	public BookmarkWidget(Context context) {
		this(context, null);
	}
	
	public BookmarkWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
    }
	
	@Override
	public void onFinishInflate(){
		View titleBar = findViewById(R.id.header);
    	titleBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Tapping the header launches the stock browser activity by its explicit component
				// name.
				ComponentName cn = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
				intent.setComponent(cn);
				ctx.startActivity(intent);
			}
		});
    	bookmarkPanel = (LinearLayout)findViewById(R.id.bookmarkPanel);
    	titleBar.setOnLongClickListener(this);
    	View addView=titleBar.findViewById(R.id.bookmarkAdd);
    	addView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the add page with blank title and URL extras.
				addBookmark("","");
			}
		});
    	final View refreshView=findViewById(R.id.refreshButtonBar);
    	refreshView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifyChanged();
			}
		});
	}
	
	public void addBookmark(String title, String url) {
    	Intent i = new Intent(getContext(), AddBookmarkPage.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	i.putExtra("title", title);
    	i.putExtra("url", url);
    	getContext().startActivity(i);
    }

	public void setIntent(Intent intent) {
		curStyle=intent.getIntExtra("style",1);
		// Styles 1 and 3 use the list body and styles 2 and 4 the grid; any other style leaves
		// bodyView unchanged.
		if(curStyle==3||curStyle==1){
			bodyView = mInflater.inflate(R.layout.bookmark_listivew, null);
			((BookmarkListView)bodyView).setIntent(intent);
		}else if(curStyle==4||curStyle==2){
			bodyView = mInflater.inflate(R.layout.bookmark_gridview, null);
			((BookmarkGridView)bodyView).setIntent(intent);
		}
		// The panel is null until onFinishInflate runs, so a call before then adds no body.
		if(bookmarkPanel!=null){
			bookmarkPanel.addView(bodyView);
		}
	}
	
	public boolean onLongClick(View view) {
        return performLongClick();
    }

	/**
	 * The refresh goes to whichever body type the style chose; with no body set, nothing happens.
	 */
	public void notifyChanged() {
		if(curStyle==3||curStyle==1){
			BookmarkListView lview = (BookmarkListView)bodyView;
			if (lview != null) {
				lview.notifyChanged();
			}
		}else if(curStyle==4||curStyle==2){
			BookmarkGridView gview = (BookmarkGridView)bodyView;
			if (gview != null) {
				gview.notifyChanged();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    // A view without a LiveHomeWidget tag always unregisters on detach; a tagged one
	    // unregisters only when the tag's isNeedRelease is set.
	    Object objTag = getTag();
	    if (objTag == null || !(objTag instanceof LiveHomeWidget)) {
	    	if (mAttached) {
		    	getContext().getContentResolver().unregisterContentObserver(mObserver);
		    	mAttached = false;
			}
	    }else{
	    	if (((LiveHomeWidget)objTag).isNeedRelease) {
	    		if (mAttached) {
			    	getContext().getContentResolver().unregisterContentObserver(mObserver);
			    	mAttached = false;
				}
			}
	    }
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration also covers descendant URIs, and the guard stops repeated attaches from
		// registering twice.
		if (!mAttached) {
			mAttached = true;
			getContext().getContentResolver().registerContentObserver(Browser.BOOKMARKS_URI, true, mObserver); 
		}
		Object objTag = getTag();
	    // When the tag is a LiveHomeWidget, its isNeedRelease flag is set so the next detach
	    // releases the observer.
	    if (objTag != null && objTag instanceof LiveHomeWidget) {
	    	((LiveHomeWidget)objTag).isNeedRelease = true;
	    }
	}
	
	public class BookMarksObserver extends ContentObserver {
		// Update the browser widget when we get a notification of a bookmark change
	    public BookMarksObserver() {
	        // The Handler binds to the looper of the constructing thread, so onChange, and the
	        // query it starts, run on that thread.
	        super(new Handler());
	    }

	    @Override
	    public void onChange(boolean selfChange) {
	    	notifyChanged();
	    }
	}
}
