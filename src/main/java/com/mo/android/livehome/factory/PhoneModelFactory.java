/*
 * Per-device switches: the stretch effect is off only when Build.MODEL equals
 * SystemConst.PHONE_SAMSUNG, and the default workspace XML is fixed.
 */
package com.mo.android.livehome.factory;

import android.os.Build;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;

/**
 * 存放针对不同机型需要需改一些参数
 */
public class PhoneModelFactory {
	public static boolean isMBNeedStretchEffect(){
		if(Build.MODEL.equals(SystemConst.PHONE_SAMSUNG)){			
			return false;
		}		
		return true;
	}
	public static int getDefaultSettingXML(){
			return R.xml.default_workspace;
	}
}
