/*
 * Shows browser bookmarks as a list of title, URL and favicon rows and opens a row's URL when it
 * is tapped. The inner adapter queries the bookmarks provider into the outer cursor and count
 * fields and binds rows newest first. Each row view gets this list as its click and long-click
 * listener. A click reads the URL back from the row's holder rather than from the cursor.
 * notifyChanged replaces the adapter so the data is queried again.
 */
package com.mo.android.livehome.widget.bookmark;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Browser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.R;

public class BookmarkListView extends ListView implements View.OnClickListener,
View.OnLongClickListener {
	private final LayoutInflater mInflater;
	private MyListAdapter adapter = null;
	private Cursor cursor = null;
	private int count = 0;
	
	/**
	 * Style taken from the intent; style 3 hides the URL line of each row.
	 */
	int curStyle=1;

    static class ViewHolder {
        TextView mTextView;
        TextView mUrlText;
        ImageView mImageView;
    }

    public BookmarkListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkListView(Context context) {
        this(context, null, 0);
    }
    
    public BookmarkListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
    }
    
    public void clearAdapter(){
    	if(adapter!=null){
    		adapter=null;
    	}	
    }
    
	/**
	 * Only stores the style; rows bound after this call use it.
	 */
	public void setIntent(Intent intent) {
		curStyle = intent.getIntExtra("style",1);
	}

	
	
    
	@Override
	public void onFinishInflate(){
        adapter = new MyListAdapter(getContext());
    	setAdapter(adapter);
    	setFocusable(false);
        setFooterDividersEnabled(true);
    }
    
    public void visitUri(Uri uri){
		Intent i =new Intent(Intent.ACTION_VIEW,uri);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(i);
    }
    
    /**
     * Hands a row's long press to the list view itself, so long-press handling set on the list
     * applies to rows too.
     */
    public boolean onLongClick(View v) {
        return performLongClick();
    }
    
    /**
     * The URL comes from the row's URL text, which is filled in even when style 3 hides it, so
     * taps still open the link.
     */
    public void onClick(View view){ 
    	ViewHolder holder = (ViewHolder) view.getTag();
    	if(holder != null) {
	    	// The string concatenation turns the CharSequence into a String for Uri.parse.
	    	Uri uri = Uri.parse(""+holder.mUrlText.getText());
	    	visitUri(uri);
    	}
	}  
    
	public void notifyChanged() {
		adapter = new MyListAdapter(getContext());
    	setAdapter(adapter);
	}
    
    private class MyListAdapter extends BaseAdapter {
    	private Context ctx;
    	public MyListAdapter(Context context) {
    		try {
	    		ctx = context;
	    		// The previous adapter's cursor is replaced here, so it is closed first.
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    		// Index 0 is the title, 1 the URL and 2 the favicon blob, matching the reads in
	    		// getView.
	    		String[] projection = new String[] { "title", "url", "favicon"};
	    		cursor = ctx.getContentResolver().query(Browser.BOOKMARKS_URI, projection, Browser.BookmarkColumns.BOOKMARK + " = 1",null, null);
	    		// If the query throws or gives no cursor, the list shows no rows.
	    		count = cursor.getCount();
    		}catch (Exception ex) {
    			count = 0;
	    	}
        }
    	
    	
        public int getCount() {
        	return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Listeners, holder and background are set up once per new row view; recycled rows
            // keep them through the tag.
            if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.bookmark_list_item, parent, false);
	            holder = new ViewHolder();
	            convertView.setTag(holder);
	            
	            holder.mTextView = (TextView)convertView.findViewById(R.id.title);
            	holder.mUrlText = (TextView)convertView.findViewById(R.id.url);
           	    holder.mImageView = (ImageView)convertView.findViewById(R.id.favicon);
           	    
            	convertView.setOnClickListener(BookmarkListView.this);
            	convertView.setOnLongClickListener(BookmarkListView.this);
            	convertView.setBackgroundResource(R.drawable.grid_selector_htc); 
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
		    // newest bookmarks come first
		    if(position<count){
		    	// With 5 bookmarks, position 0 reads cursor row 4 and position 4 reads row 0.
		    	int cursorPosition = count - position - 1; 
			    holder.mTextView.setText(getStringFromCursor(cursorPosition, 0));
			    // Style 3 sets the URL line to GONE, and no branch makes it visible again.
			    if(curStyle==3){
			    	holder.mUrlText.setVisibility(View.GONE);
			    }
			    holder.mUrlText.setText(getStringFromCursor(cursorPosition, 1));
			    Bitmap bitmap = getBitmapFromCursor(cursorPosition,2);
			    // A missing favicon, or one BitmapFactory cannot decode, shows the default
			    // internet icon.
			    if(bitmap != null) {
					holder.mImageView.setImageBitmap(bitmap);
				}else{
					holder.mImageView.setImageResource(R.drawable.internet_icon_default);
				}
            }
            return convertView;
        }

        /**
         * Leaves the shared cursor on the requested row; getView passes the reversed index.
         */
        public String getStringFromCursor(int pos, int columnIndex) {

            Cursor c = cursor;
            c.moveToPosition(pos);
            return c.getString(columnIndex);
        }
        
        public Bitmap getBitmapFromCursor(int pos, int columnIndex) {
        	Cursor c = cursor;
        	c.moveToPosition(pos);
			byte[] blob = c.getBlob(columnIndex);
			if (blob != null) {
				return BitmapFactory.decodeByteArray(blob, 0, blob.length);
			}
			return null;
		}
    }
    
}
