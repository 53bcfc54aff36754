/*
 * Process-wide singleton holding shared state for the theme screens: the current item and picture,
 * a list of items, and bitmap and item maps keyed by string. getInstance creates the single
 * instance on first use. Every caller then reads and writes the same public fields.
 */
package com.mo.android.livehome.themebox.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheData {
	
	private CacheData() {
		curBookList = new ArrayList<DataItem>();
 		localBookInterviewImageMap = new HashMap<String, Bitmap>();
 		BookUrlImageMap = new HashMap<String, Bitmap>();
 		cacheAllBook = new HashMap<String, DataItem>();
	}
	
	private static CacheData cache = null;
	
	public String localPath;
	public DataItem curData = null;
	public Bitmap curPic = null;
	public ArrayList<DataItem> curBookList = null;
	public boolean updateFlag = false;
	public boolean downloadEnableFlag = false;
	public int coin = 0;
	public HashMap<String, Bitmap> localBookInterviewImageMap;
	/**
	 * The constructor never sets this map, so it stays null until some caller assigns it.
	 */
	public HashMap<String,Bitmap> imgMap;
	public HashMap<String, Bitmap> BookUrlImageMap;
	public HashMap<String, DataItem> cacheAllBook;
	
	/**
	 * Swaps in an empty map and requests garbage collection, so the old bitmaps can be reclaimed
	 * once nothing else references them.
	 */
	public void resetlocalBookInterviewImageMap(){
		localBookInterviewImageMap = new HashMap<String, Bitmap>();
		System.gc();
	}
	

	/**
	 * The null check runs a second time inside the lock, so two threads racing on first use still
	 * create only one instance.
	 */
	public static CacheData getInstance() {
		if (cache == null) {
			synchronized (CacheData.class) {
				if (cache == null) {
					cache = new CacheData();
				}
			}
		}
		return cache;
	}

}
