/*
 * Supplies Gallery items built from a list of DataItems. Each view is inflated fresh and given a
 * MirrorImageView of the item's list image. That image comes from the shared LinkedCacheMap, keyed
 * by list_img_url. When the cache misses it falls back to U.getBitmapAndCacheFromURL, and then to
 * a bundled loading image. Each returned view carries its DataItem as its tag.
 */
package com.mo.android.livehome.themebox.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mo.android.livehome.R;
import com.mo.android.livehome.factory.ScreenFactory;

import java.util.ArrayList;

public class MirrorGalleryAdapter extends BaseAdapter {
	int mGalleryItemBackground;
	private Context mContext;
	private LayoutInflater mInflater;
    LinkedCacheMap m_linkedCacheMap;
	ArrayList<DataItem> mDataList;
	ArrayList<Bitmap> m_bitmapList = new ArrayList<Bitmap>();
	
	public MirrorGalleryAdapter(Context c, ArrayList<DataItem> dataList, LinkedCacheMap cacheMap) {
		mContext = c;
		m_linkedCacheMap = cacheMap;
		mInflater=LayoutInflater.from(mContext);
		mDataList=dataList;
	}
	boolean debug=false;
	public void loadImageView(){
		
	}
	boolean isLargeScreen=false;
	
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Always returns null; the DataItem is reachable through the returned view's tag.
	 */
	public Bitmap getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	boolean flag=true;
	public View getView(int position, View convertView, ViewGroup parent) {
		DataItem temp = mDataList.get(position);
		// convertView is ignored, so every call inflates and fills a new layout.
		LinearLayout line = (LinearLayout) mInflater.inflate(R.layout.gallery_item, null);
		Bitmap bitmap = (Bitmap) m_linkedCacheMap.get(temp.list_img_url);
		// A recycled bitmap cannot be drawn, so it is treated the same as a cache miss.
		if ( bitmap == null || bitmap.isRecycled()) {
			U.dout("get a null cache bitmap for " + temp.list_img_url);
			bitmap = U.getBitmapAndCacheFromURL(temp.list_img_url);
			if ( bitmap == null)
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading_mid);
			
		}		
		
		// High-density screens get a larger bitmap and a taller slot, 320 and 200x600, against 150
		// and 150x270 elsewhere.
		boolean blHdpi = ScreenFactory.getDeviceDensity() == DisplayMetrics.DENSITY_HIGH;
		MirrorImageView mirror;
		LinearLayout.LayoutParams params;
        if(blHdpi){
		   mirror= new MirrorImageView(mContext,BitMapUtil.ResizeBitmap(bitmap, 320));
		   params = new LinearLayout.LayoutParams(200, 600);	
        }else{
		mirror= new MirrorImageView(mContext,BitMapUtil.ResizeBitmap(bitmap, 150));
        params = new LinearLayout.LayoutParams(150, 270);
        }
		params.gravity = Gravity.CENTER;
		line.addView(mirror, params);
		params.leftMargin = 10;
		params.rightMargin = 10;
		line.setTag(temp);
		return line;
	}
	
}
