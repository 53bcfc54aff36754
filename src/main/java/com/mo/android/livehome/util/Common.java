/*
 * Lazily created, process-wide holder for the Launcher and the application context, both kept as
 * weak references, plus the platform SDK level parsed once at class load.
 */
package com.mo.android.livehome.util;

import android.content.Context;
import android.os.Build;

import com.mo.android.livehome.Launcher;

import java.lang.ref.WeakReference;

public class Common {
	private static Common instance = null;
	private static final int sdk_version = Integer.parseInt(Build.VERSION.SDK);
	
	/**
	 * Weak references, so each getter returns null before its setter has run or once the
	 * referenced object has been collected.
	 */
	private WeakReference<Launcher> mLauncher;
	private WeakReference<Context> mAppContext;
	
	public static Common getInstance(){
		if(instance == null){
			instance = new Common();
		}
		return instance;
	}
	
	public Launcher getLanucher(){
		return mLauncher == null?null:mLauncher.get();
	}
	
	public void setLauncher(Launcher launcher){
		mLauncher = new WeakReference<Launcher>(launcher);
	}
	
	public Context getAppContext(){
		return mAppContext == null?null:mAppContext.get();
	}
	
	public void setAppContext(Context ctx){
		mAppContext = new WeakReference<Context>(ctx);
	}

	public static int getSdkVersion() {
		return sdk_version;
	}

}
