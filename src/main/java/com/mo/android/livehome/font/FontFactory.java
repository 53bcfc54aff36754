/*
 * Finds TrueType fonts shipped by installed font-provider apps and loads a typeface back from a
 * package@path tag. getCustomFonts starts two threads, one per intent action. Each thread opens
 * every matching package's context and turns each .ttf file under assets/fonts into a FontBean
 * with its typeface already loaded. Both threads append to one list under its lock, and the caller
 * blocks on join, so entries from the two providers interleave in no fixed order.
 */
package com.mo.android.livehome.font;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class FontFactory{
	
	public static List<FontBean> getCustomFonts(Context ctx){
		
		final List<FontBean> list=new ArrayList<FontBean>();
		final PackageManager pm=ctx.getPackageManager();
		Thread t1 = new Thread(){
			@Override
			public void run() {
				Intent intent=new Intent("mobi.bbase.ahome.FONT_PROVIDER");
		    	List<ResolveInfo> rs = pm.queryIntentActivities(intent, 0);
		        if (rs!=null&&rs.size()>0) {
		    		for(ResolveInfo r:rs){
		    			String packName=r.activityInfo.packageName;		    			
		    			try {
							// A package whose context or assets cannot be opened is logged below
							// and skipped; the rest still load.
							Context packCtx=ctx.createPackageContext(packName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
							String[] fontFiles = packCtx.getAssets().list("fonts");
							for(String fon : fontFiles){
								// Names without a dot are skipped; otherwise the extension keeps
								// its dot, so Sans.TTF yields .TTF and still matches.
								int lastIdx=fon.lastIndexOf(".");
								if(lastIdx<0){
									continue;
								}
								String ext = fon.substring(lastIdx);
								if(".ttf".equalsIgnoreCase(ext)){
									FontBean fm=new FontBean();
									fm.fontName=fon;
									fm.packName=packName;
									fm.path="fonts/"+fon;
									fm.from="aHome";
									fm.typeface=Typeface.createFromAsset(packCtx.getAssets(), fm.path);
									// 两个线程共用同一个列表
									synchronized(list){
										list.add(fm);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		}
		        }
			}
		};
		Thread t2 = new Thread(){
			@Override
			public void run() {
				Intent intent=new Intent("com.betterandroid.fonts.ACTION_REQUEST_FOR_FONTS");
		    	List<ResolveInfo> rs = pm.queryIntentActivities(intent, 0);
		        if (rs!=null&&rs.size()>0) {
		    		for(ResolveInfo r:rs){
		    			String packName=r.activityInfo.packageName;		    			
		    			try {
							Context packCtx=ctx.createPackageContext(packName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
							String[] fontFiles = packCtx.getAssets().list("fonts");
							for(String fon : fontFiles){
								int lastIdx=fon.lastIndexOf(".");
								if(lastIdx<0){
									continue;
								}
								String ext = fon.substring(lastIdx);
								if(".ttf".equalsIgnoreCase(ext)){
									FontBean fm=new FontBean();
									fm.fontName=fon;
									fm.packName=packName;
									fm.path="fonts/"+fon;
									fm.from="aHome";
									fm.typeface=Typeface.createFromAsset(packCtx.getAssets(), fm.path);
									synchronized(list){
										list.add(fm);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		}
		        }
			}
		};
		t1.start();
		t2.start();
		
		try {
			// If interrupted while waiting, whatever has been added so far is returned.
			t1.join();
			t2.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        return list;
	}
	
	public static Typeface getFont(Context ctx,String tagName){
		try {
			String s[] = tagName.split("@");
			// A tag that splits into one part is passed as a system family name.
			if(s.length==1){ //Default font
				return Typeface.create(tagName, Typeface.NORMAL);
			}else if(s.length==2){
				String packName=s[0];
				String path=s[1];
				Context packCtx=ctx.createPackageContext(packName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
				return Typeface.createFromAsset(packCtx.getAssets(), path);
			}
		} catch (Exception e) {
		}
        // Any other part count, a missing package or an unreadable asset yields null.
        return null ;
	}

}
