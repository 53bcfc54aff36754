/*
 * Calls BitmapDrawable's setTargetDensity(DisplayMetrics) through reflection. The method is looked
 * up once, when the class loads. Any failure, in the lookup or in the call, is absorbed and leaves
 * the drawable unchanged.
 */
package com.mo.android.livehome.util;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class BitmapDrawableReflection {
	private static Method methodSetTargetDensity;

	static{
		try{
			methodSetTargetDensity = BitmapDrawable.class.getDeclaredMethod("setTargetDensity", DisplayMetrics.class);
			methodSetTargetDensity.setAccessible(true);
		} catch(Exception e){
			
		}
	}
	
	public static void setDensity(BitmapDrawable bitmapDrawable, DisplayMetrics density) {
		try{
			methodSetTargetDensity.invoke(bitmapDrawable, density);
		} catch(Exception e){
		}
	}
}
