/*
 * Downloads one image over HTTP on its own thread and reports to a GetBitmapCallback through a
 * Handler. start launches the worker, then calls onBitmapStart. loadData fetches and decodes the
 * bytes, sends message 1 if that throws and message 0 at the end, and GetBitmapHandler maps these
 * to onBitmapError and onBitmapLoaded.
 */
package com.mo.android.livehome.themebox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetBitmap implements Runnable {
    
    /**
     * Must be set before start, which calls it directly.
     */
    GetBitmapCallback onGetBitmapCallback = null;
	
	
	private String url;
	private Bitmap bitmap;
	private byte[]  bitmapData; 
	/**
	 * Bound to the Looper of the thread that builds GetBitmap, which must have one; the callbacks
	 * run on that thread.
	 */
	private Handler handler = new GetBitmapHandler();

	public GetBitmap(String url) {
		this.url = url;
	}

	private void loadData() {
		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			// The whole body is held in memory next to the decoded bitmap; decodeByteArray returns
			// null, without throwing, for bytes it cannot decode.
			bitmapData = EntityUtils.toByteArray(response.getEntity());
			bitmap=BitmapFactory.decodeByteArray(bitmapData,0,bitmapData.length);
		} catch (Exception e) {
		    //get error
			handler.sendEmptyMessage(1);
		}
		handler.sendEmptyMessage(0);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void run() {
		loadData();
	}

	public void setGetBitmapCallback(GetBitmapCallback callback) {
		onGetBitmapCallback = callback;
	}

	public void start() {
		new Thread(this).start(); 
		// Runs on the caller's thread just after the worker starts; when that thread owns the
		// handler's Looper, this comes before any result callback.
		onGetBitmapCallback.onBitmapStart();
	}
	
	class GetBitmapHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The error (1) reaches the callback on this Looper too, as its dialog and toast need.
			if (msg.what == 1) {
				onGetBitmapCallback.onBitmapError();
			} else {
				onGetBitmapCallback.onBitmapLoaded(bitmap,bitmapData);
			}
		}
	}

}
