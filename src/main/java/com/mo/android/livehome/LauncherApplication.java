/*
 * At process start, raises the minimum heap size, stores the base context in Common, and saves an
 * MD5 of a random UUID as the install identifier if none is stored. Unless DEBUG_LIVEHOME is set,
 * it may then send a stat request on a background thread. The request is built from that
 * identifier, fixed fields and the version code, then encrypted, URL-encoded and appended to
 * Constant.STAT_URL.
 */
package com.mo.android.livehome;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mo.android.livehome.util.Common;
import com.mo.android.livehome.util.Constant;
import com.mo.android.livehome.util.CookieCrypt;
import com.mo.android.livehome.util.Utils;

import dalvik.system.VMRuntime;

import java.net.URLEncoder;
import java.util.UUID;

public class LauncherApplication extends Application {
    
    private static final boolean DEBUG_LIVEHOME = false;
	
	@Override
    public void onCreate() {
	    VMRuntime.getRuntime().setMinimumHeapSize(4*1024*1024);
        Context context=getBaseContext();
		Common.getInstance().setAppContext(context);
		if (!LiveHomeSettingsHelper.isUUIDExist(context)) {
			LiveHomeSettingsHelper.setUUID(context, Utils.MD5(UUID.randomUUID().toString()));
        }
		if (!DEBUG_LIVEHOME)
		    runOneTime();//统计依赖于context的获取，所以要放在context初始化之后
		super.onCreate();
    }
	
    private void runOneTime() {
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			int versionCode = pinfo.versionCode;
			Context context=getBaseContext();
			boolean isNeedStat = LiveHomeSettingsHelper.getStatFlag(context);
			boolean isStatKeyExist=LiveHomeSettingsHelper.isStatKeyExist(context);
			// Sends when no stat key is stored yet or the stored flag is true. Afterwards the flag
			// is stored as the inverse of the value just read.
			if(!isStatKeyExist||isNeedStat){
				stat(versionCode);
				LiveHomeSettingsHelper.setStatFlag(!isNeedStat);//value取反
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    
    private void stat(final int versionCode) {
		// Runs off the main thread, and any exception is caught and ignored, so a network or
		// encryption failure cannot disturb startup.
		new Thread() {
			@Override
			public void run() {
				try {
					String uuidMD5 = LiveHomeSettingsHelper.getUUID(getBaseContext());
					String param = new StringBuilder().append(uuidMD5)
							.append(Constant.SIGN).append(Constant.SIGN).append(Constant.SIGN)
							.append(Constant.SIGN).append(Constant.SIGN).append(Constant.SIGN)
							.append("livehome").append(Constant.SIGN).append(Constant.SIGN)
							.append(versionCode).append(Constant.SIGN)
							.append("1").toString();
					CookieCrypt c = new CookieCrypt("COOKIE_CRYPT_KEY");
					String encString = c.encrypt(param);
					encString = URLEncoder.encode(encString);
					String url = Constant.STAT_URL+encString;
					Utils.statUrl(url);
				} catch (Exception e) {
				}
			}
		}.start();
	}
    
    

}
