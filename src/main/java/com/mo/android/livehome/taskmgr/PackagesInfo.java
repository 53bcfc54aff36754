/*
 * Takes one snapshot of the installed applications at construction, including those flagged as
 * uninstalled but keeping data, and searches it linearly by process name. Apps installed later are
 * not seen.
 */
package com.mo.android.livehome.taskmgr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public class PackagesInfo {

    private List<ApplicationInfo> appList;

    public PackagesInfo(Context context) {
        appList = context.getApplicationContext().getPackageManager()
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

    }

    /**
     * Returns the first app whose processName equals the argument, or null for a null name or no
     * match; for example, "com.foo" finds an app whose process is "com.foo", but "com.foo:bg"
     * finds nothing unless an app declares that exact process.
     */
    public ApplicationInfo getInfo(String processName) {
        if (processName != null) {
            Iterator<ApplicationInfo> iterator = appList.iterator();
            ApplicationInfo appinfo;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                appinfo = iterator.next();
            } while (!processName.equals(appinfo.processName));
            return appinfo;
        }
        return null;
    }
}
