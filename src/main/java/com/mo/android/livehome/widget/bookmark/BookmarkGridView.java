/*
 * Shows browser bookmarks as a grid of thumbnails and opens the tapped bookmark's URL in a viewer
 * activity. The inner adapter queries the bookmarks provider into the outer view's cursor and
 * count fields. onItemClick reads that same cursor, so both map a cell position to a cursor row in
 * reverse. Each notifyChanged call builds a new adapter, which requeries and closes the old
 * cursor.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.android.livehome.R;

public class BookmarkGridView extends GridView implements AdapterView.OnItemClickListener {
	public static final String THUMBNAIL = "thumbnail";
	private final LayoutInflater mInflater;
	private MyListAdapter adapter = null;
	/**
	 * Row count of the current cursor; the adapter writes it, and both getView and onItemClick
	 * read it.
	 */
	private int count;
	private Cursor cursor = null;

	int curStyle=2;

    static class ViewHolder {
        TextView mTextView;
        ImageView mImageView;
    }

    public BookmarkGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkGridView(Context context) {
        this(context, null, 0);
    }
    
    public BookmarkGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        // The grid listens to its own item clicks, so taps reach onItemClick below.
        setOnItemClickListener(this);
    }
    
    /**
     * Only clears this field; the adapter already passed to setAdapter stays on the grid.
     */
    public void clearAdapter(){
    	if(adapter!=null){
    		adapter=null;
    	}	
    }
    
	@Override
	public void onFinishInflate(){
        // The first query runs here, as soon as the layout is inflated and before setIntent picks
        // the column count.
        adapter = new MyListAdapter(getContext());
    	setAdapter(adapter);
    	setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);
    }

	public void setIntent(Intent intent) {
		// Only style 2 gives three columns; every other value, including 4, gives one column.
		curStyle = intent.getIntExtra("style",1);
		if(curStyle==2){
			setNumColumns(3);
		}else{
			setNumColumns(1);
		}
	}    
    
    public void visitUri(Uri uri){
		Intent i =new Intent(Intent.ACTION_VIEW,uri);
		// Starting an activity from a context that is not an Activity requires the new-task flag.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(i);
    }
	public void notifyChanged() {
		adapter = new MyListAdapter(getContext());
    	setAdapter(adapter);
	}
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	// Cells are shown newest first, so with 5 bookmarks position 0 reads cursor row 4. A
    	// failed move, a null URL or no matching viewer throws, and the exception is swallowed, so
    	// the tap does nothing.
    	int cursorPosition = count - position - 1;
    	if (cursor != null) { 
    		try {  
	   	    	 cursor.moveToPosition(cursorPosition);
	   	         String url = cursor.getString(1);
	   	      	 Uri uri = Uri.parse(url);
		   	     visitUri(uri);
    		}catch (Exception ex) {
	    	} 
	    }
	}  
    private class MyListAdapter extends BaseAdapter {
    	private Context ctx;
    	/**
    	 * The query result goes into the outer view's cursor and count, so clicks read the same
    	 * rows; the cursor it replaces is closed. If the query throws or gives no cursor, the grid
    	 * shows no cells.
    	 */
    	public MyListAdapter(Context context) {
    		try {
	    		ctx = context;
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    		// Column order matters: index 0 is the title, 1 is the URL that onItemClick reads,
	    		// and 2 is the thumbnail blob.
	    		String[] projection = new String[] { "title", "url", "thumbnail"};
	    		// A BOOKMARK value of 1 keeps saved bookmarks and leaves out history rows.
	    		cursor = ctx.getContentResolver().query(Browser.BOOKMARKS_URI, projection, Browser.BookmarkColumns.BOOKMARK + " = 1",null, null);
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
            // New cells get a holder stored in their tag; recycled cells reuse it, so the view
            // lookups run once per cell.
            if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.bookmark_thumbnail, parent, false);
	            holder = new ViewHolder();
	            convertView.setTag(holder);
            
	            holder.mImageView=(ImageView)convertView.findViewById(R.id.thumb);
              	holder.mTextView=(TextView)convertView.findViewById(R.id.label);
              	
              	convertView.setBackgroundResource(R.drawable.grid_selector_htc); 
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
		    // newest bookmarks come first
		    if(position<count){
		    	int cursorPosition = count - position - 1; 
			    holder.mTextView.setText(getStringFromCursor(cursorPosition, 0));
			    // A null thumbnail blob, or one BitmapFactory cannot decode, falls back to the
			    // default browser thumbnail image.
			    Bitmap bitmap = getBitmapFromCursor(cursorPosition,2);
			    if(bitmap != null) {
					holder.mImageView.setImageBitmap(bitmap);
				}else{
					holder.mImageView.setImageResource(R.drawable.browser_thumbnail);
				}
            }
            return convertView;
        }

        /**
         * Moves the shared cursor and leaves it there; callers pass the reversed row index.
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
