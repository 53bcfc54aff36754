/*
 * Sets a Bitmap's density through a reflective handle to setDensity(int), found once at class
 * load; if the lookup or the invoke fails, the call silently does nothing.
 */
package com.mo.android.livehome.util;

import android.graphics.Bitmap;

import java.lang.reflect.Method;

public class BitmapReflection {
	private static Method methodSetDensity;

	static{
		try{
			methodSetDensity = Bitmap.class.getDeclaredMethod("setDensity", int.class);
			methodSetDensity.setAccessible(true);
		} catch(Exception e){
		}
	}
	
	public static void setDensity(Bitmap bitmap, int density) {
		try{
			methodSetDensity.invoke(bitmap, density);
		} catch(Exception e){
		}
	}
}
