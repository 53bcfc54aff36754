package com.mo.android.livehome.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.util.Common;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Background task that stops the processes of every package with a home-screen activity other than
 * this one. It returns null on every path.
 */
public class FreeAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    @Override
    protected Integer doInBackground(Integer... params) {
        try {
            Context mContext = Common.getInstance().getAppContext();
            if (mContext != null) {
                PackageManager pkManager = mContext.getPackageManager();
                Method method = null;
                ActivityManager am = (ActivityManager) ((mContext)
                        .getSystemService(Context.ACTIVITY_SERVICE));
                Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
                mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                mHomeIntent.addCategory(Intent.CATEGORY_DEFAULT);
                List<ResolveInfo> recentTasks = pkManager.queryIntentActivities(mHomeIntent, 0);
                if (recentTasks != null) {
                    // 结束除本应用外的其他桌面应用
                    for (ResolveInfo ri : recentTasks) {
                        String pkstr = ri.activityInfo.packageName;
                        if (!SystemConst.LIVEHOME_PACKAGE_NAME.equals(pkstr)) {
                            // Below API 8 restartPackage is used. From API 8 on,
                            // killBackgroundProcesses is looked up by reflection instead.
                            if (Common.getSdkVersion() < 8) {
                                am.restartPackage(pkstr);
                            } else if (Common.getSdkVersion() >= 8) {
                                // The method is looked up once and reused for the remaining
                                // packages in the loop.
                                if (method == null) {
                                    Class<?> cls = am.getClass();
                                    method = cls.getDeclaredMethod("killBackgroundProcesses",
                                            new Class[] {
                                                String.class
                                            });
                                    method.setAccessible(true);
                                }
                                method.invoke(am, pkstr);
                            }
                        }
                    }

                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            // Any exception, including a missing method, ends the whole loop, so the packages
            // after it are not stopped.
            e.printStackTrace();
        }
        return null;
    }
}
