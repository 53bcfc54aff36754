/*
 * Looks up Intent.setSourceBounds(Rect) by reflection once, inside a lazily created singleton, and
 * invokes it on a given intent only when the SDK version is 7 or higher. Exceptions from either
 * the lookup or the call are caught and ignored, so callers never handle them.
 */
package com.mo.android.livehome;

import android.content.Intent;
import android.graphics.Rect;

import com.mo.android.livehome.util.Common;

import java.lang.reflect.Method;

public class IntentReflection {
    private Method setSourceBounds;
    
    private static IntentReflection sInstance = null;
    private static Object sLock = new Object();
    
    
    public static IntentReflection getInstance() {
        synchronized (sLock) {
            // Creation is synchronized on sLock, so concurrent first calls still build only one
            // instance.
            if(sInstance == null) {
                sInstance = new IntentReflection();
            }
        }
        
        return sInstance;
    }
    
    private IntentReflection() {
        try {
            setSourceBounds = Intent.class.getDeclaredMethod(
                    "setSourceBounds", Rect.class);
            setSourceBounds.setAccessible(true);
        } catch (Exception e) {
            
        }
    }
    
    public void setSourceBounds(Intent intent, Rect rect) {
        try {
            // Intent.setSourceBounds exists from API level 7 on
            if(Common.getSdkVersion() >= 7) {
                setSourceBounds.invoke(intent, rect);
            }
        } catch(Exception e) {
        }
    }
}
