/*
 * Adapts a list of two-item wallpaper rows into list views, choosing one of two row layouts per
 * row. A row with an item that has an id is drawn as a pair of WebViews, each loading a thumbnail
 * URL built by encoderUrl. A row without ids is drawn as a pair of ImageViews decoded from the
 * items' url fields as local file paths. Every thumbnail carries its WallpaperItem as its view
 * tag. A tap on a thumbnail reaches viewClick, which reads that tag and starts
 * WallpaperDetailActivity. The two WebView touch listeners share the eventx/eventy fields.
 */
package com.mo.android.livehome.themebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mo.android.livehome.R;
import com.mo.android.livehome.util.Constant;
import com.mo.android.livehome.util.CookieCrypt;

import java.net.URLEncoder;
import java.util.List;

public class WallpaperRowAdapter extends ArrayAdapter<WallpaperRowModel>{
	private final LayoutInflater mInflater;
	private final Context ctx;
	public  WallpaperRowAdapter(Context context,List<WallpaperRowModel> objects) {
		super(context, 0, objects);
		this.mInflater = LayoutInflater.from(context);
		ctx=context;
	}
	  public View getView(int position, View convertView,
	            ViewGroup parent) {
		    LinearLayout lyout;
	        WallpaperRowModel model=this.getItem(position);
	    	WallpaperItem row1=model.simpleRow1;
	    	WallpaperItem row2=model.simpleRow2;
	    	// The web layout is used when at least one of the two items has an id; otherwise both
	    	// items are treated as local files.
	    	if((row1!=null&&row1.id!=null)||(row2!=null&&row2.id!=null)){
	    		  // A recycled view is reused only if it contains thumbnail1, which marks it as
	    		  // the web layout; otherwise a fresh web row is inflated.
	    		  if (convertView == null || convertView.findViewById(R.id.thumbnail1) == null) {
	    		   lyout = (LinearLayout)mInflater.inflate(R.layout.wallpaper_webrow, parent,false);
	    		  }else{
	    			  lyout=(LinearLayout)convertView;
	    		  }
	    		  WebView webview1=(WebView)lyout.findViewById(R.id.thumbnail1);
	    		  if(row1!=null){
	    			  webview1.loadUrl(encoderUrl(row1,"150x113"));
	    			  // viewClick reads this tag to learn which item was touched.
	    			  webview1.setTag(row1);
	    			  // A touch counts as a tap only when the finger lifts close to where it went
	    			  // down, so a scroll that starts on the WebView does not open the detail
	    			  // screen.
	    			  webview1.setOnTouchListener(new View.OnTouchListener() {  
	    		            @Override  
	    		            public boolean onTouch(View v, MotionEvent event) { 
	    		            	if(event.getAction()==MotionEvent.ACTION_DOWN){
	    		            		eventx=(int) event.getX();
    		            			eventy=(int) event.getY();
	    		            	}else if(event.getAction()==MotionEvent.ACTION_UP){
		    		            	// Both axes must move less than 5 pixels: down at (10,10) and
		    		            	// up at (14,13) is a tap, but up at (15,10) is not.
		    		            	if(Math.abs((int)event.getX()-eventx)<5
  		            					&&Math.abs((int)event.getY()-eventy)<5)
		    		            		viewClick(v);
	    		            	}
		    		            // Returning true consumes every event, so the WebView itself never
		    		            // receives touches.
		    		            return true;    
	    		            }    
	    		        });
	    		  }
	    		  if(row2!=null){
	    			  WebView webview=(WebView)lyout.findViewById(R.id.thumbnail2);
	 	    		  webview.setOnTouchListener(new View.OnTouchListener() {  
	 	    		            @Override  
	 	    		            public boolean onTouch(View v, MotionEvent event) { 
	 	    		            	if(event.getAction()==MotionEvent.ACTION_DOWN){
			    		            		eventx=(int) event.getX();
		    		            			eventy=(int) event.getY();
			    		            	}else if(event.getAction()==MotionEvent.ACTION_UP){
				    		            	if(Math.abs((int)event.getX()-eventx)<5
		    		            					&&Math.abs((int)event.getY()-eventy)<5)
				    		            		viewClick(v);
			    		          }    
		    		              return true;    
	 	    		            }    
	 	    		        });
	 	    		  webview.loadUrl(encoderUrl(row2,"150x113"));
	    			  webview.setTag(row2);
	    		  }
	    		  // When row2 is null, INVISIBLE rather than GONE keeps the second slot's space,
	    		  // so the first thumbnail stays at the same width.
	    		  lyout.findViewById(R.id.thumbnail2).setVisibility(row2 != null ? View.VISIBLE : View.INVISIBLE);
	    	}else{
	    		   // local_layout marks a recycled view as the image layout; any other view is
	    		   // discarded.
	    		   if (convertView == null || convertView.findViewById(R.id.local_layout) == null) {
	    			   lyout = (LinearLayout) mInflater.inflate(R.layout.wallpaper_imagerow, parent,false);
	    		   }else{
	    			   lyout=(LinearLayout)convertView;
	    		   }
	    		   LinearLayout locallyout=(LinearLayout)lyout.findViewById(R.id.local_layout);
	    		   ImageView img1=(ImageView)locallyout.findViewById(R.id.thumbnail1_local);
	    		   ImageView img2=(ImageView)locallyout.findViewById(R.id.thumbnail2_local);
		    	   if(row1!=null){
		    		   try {
						BitmapFactory.Options op = new BitmapFactory.Options();
	            		// Sampling by 4 divides each side by four, so an 800x600 file decodes to a
	            		// 200x150 bitmap.
	            		op.inSampleSize = 4;
						// If decoding throws, the catch below swallows it and the ImageView keeps
						// whatever it showed before.
						img1.setImageBitmap(BitmapFactory.decodeFile(row1.url, op));
		    		   } catch (Exception e) {
						}
		    		   img1.setTag(row1);
		    		   img1.setOnTouchListener(new View.OnTouchListener() {  
	    		            @Override  
	    		            public boolean onTouch(View v, MotionEvent event) { 
	    		            	// Local images open on any ACTION_UP, with no movement check.
	    		            	if(event.getAction()==MotionEvent.ACTION_UP)
		    		            	viewClick(v);
		    		            return true;    
	    		            }    
	    		        });
		    	   }
		    	   if(row2!=null){
		    		   try {
		    		   BitmapFactory.Options op = new BitmapFactory.Options();
		    		   op.inJustDecodeBounds = false;
		    		   op.inSampleSize = 4;
		    		   img2.setImageBitmap(BitmapFactory.decodeFile(row2.url, op));
		    		   }catch (Exception e) {
						}
		    		   img2.setTag(row2);
		    		   img2.setOnTouchListener(new View.OnTouchListener() {  
	    		            @Override  
	    		            public boolean onTouch(View v, MotionEvent event) { 
	    		            	if(event.getAction()==MotionEvent.ACTION_UP)
		    		            	viewClick(v);
		    		            return true;    
	    		            }    
	    		        });
		    		   
		    	   }
		    	   // img2 is hidden but img1 is never hidden, even when row1 is null.
		    	   img2.setVisibility(row2 != null ? View.VISIBLE : View.INVISIBLE);
	    	}
	        return lyout;
	  }
	  /**
	   * Items with an id receive four encrypted URLs, one per size label. Local items receive only
	   * their file path under "url".
	   */
	  private void viewClick(View view){
		  if(view!=null){
		  WallpaperItem data=(WallpaperItem)view.getTag();
		  Intent it=new Intent(ctx,WallpaperDetailActivity.class);
		  Bundle bundle=new Bundle();
		  if(data.id!=null){
		  bundle.putString("id",data.id);
		  bundle.putString("smallurl",encoderUrl(data,"150x113"));
		  bundle.putString("url",encoderUrl(data,"320x240"));
		  bundle.putString("normalurl",encoderUrl(data,"640x480"));
		  bundle.putString("bigurl",encoderUrl(data,"800x600"));
		  }else{
			  bundle.putString("url",data.url);
		  }
		  it.putExtras(bundle);
		  ctx.startActivity(it);
		  }
	  }
	private String encoderUrl(WallpaperItem item,String size){
		  // Fields are joined with "#o#" in a fixed order, ending with the size label, and a null
		  // field becomes the text "null".
		  String plain=""+item.id+"#o#"+item.url+"#o#"+item.category+"#o#"+item.tag+"#o#"+size;
		  String query=plain;
		  CookieCrypt cc=new CookieCrypt("likeapps");
		  try {
			  // If encryption throws, query keeps the plain text, which is neither encrypted nor
			  // URL-encoded.
			  query=URLEncoder.encode(cc.encrypt(plain));
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		  return Constant.GEP_PIC_URL+query;
	  }
	  /**
	   * These hold the ACTION_DOWN position for whichever WebView was touched last, and every
	   * row's listeners share them.
	   */
	  private int eventx,eventy;
}
