/*
 * Kills the background processes of every home-screen app other than this launcher, off the main
 * thread. It takes the app context from Common and asks the package manager for all activities
 * that answer a MAIN intent with the HOME and DEFAULT categories. For each one whose package
 * differs from the launcher's own, it calls restartPackage on SDK levels below 8, or
 * killBackgroundProcesses through reflection on 8 and above. Parameters and progress are unused,
 * and every path returns null.
 */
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

public class FreeAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    @Override
    protected Integer doInBackground(Integer... params) {
        try {
            Context context = Common.getInstance().getAppContext();
            if (context != null) {
                PackageManager pkManager = context.getPackageManager();
                // The reflected method is looked up on the first package that reaches the SDK-8
                // branch and is reused for the rest of the loop.
                Method method = null;
                ActivityManager am = (ActivityManager) ((context)
                        .getSystemService(Context.ACTIVITY_SERVICE));
                Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
                List<ResolveInfo> homeActivities = pkManager.queryIntentActivities(homeIntent, 0);
                if (homeActivities != null) {
                    // 结束除本应用外的其他桌面应用
                    for (ResolveInfo ri : homeActivities) {
                        String packageName = ri.activityInfo.packageName;
                        // Comparing against the launcher's own package keeps the task from killing
                        // itself, since this launcher also answers the home intent.
                        if (!SystemConst.LIVEHOME_PACKAGE_NAME.equals(packageName)) {
                            if (Common.getSdkVersion() < 8) {
                                am.restartPackage(packageName);
                            } else if (Common.getSdkVersion() >= 8) {
                                if (method == null) {
                                    Class<?> cls = am.getClass();
                                    method = cls.getDeclaredMethod("killBackgroundProcesses",
                                            new Class[] {
                                                String.class
                                            });
                                    method.setAccessible(true);
                                }
                                method.invoke(am, packageName);
                            }
                        }
                    }

                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing method or a refused call, ends the loop, so the
            // packages after the failing one are not processed.
            e.printStackTrace();
        }
        return null;
    }
}
