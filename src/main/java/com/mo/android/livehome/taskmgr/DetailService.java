/*
 * Wraps one running service's RunningServiceInfo and lazily attaches its ps row and its
 * ApplicationInfo, both looked up by the service's process name. getPsrow and getTitle return null
 * until fetchPsRow and fetchApplicationInfo have found a match.
 */
package com.mo.android.livehome.taskmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

// 这个类保存service的信息，信息来源于运行中的service，只能通过构造传入RunningServiceInfo来创建
public class DetailService {

    private ProcessInfo.PsRow psrow = null;

    private ActivityManager.RunningServiceInfo serviceInfo = null;

    private ApplicationInfo appinfo;

    private String title;

    private String pkgName;

    private PackageManager pm;

    public DetailService(Context context, ActivityManager.RunningServiceInfo serviceInfo) {
        appinfo = null;
        title = null;
        pkgName = null;
        this.serviceInfo = serviceInfo;
        pm = context.getPackageManager();
        // The package name comes from the service's component, while the lookups below use the
        // process name.
        pkgName = serviceInfo.service.getPackageName();
    }

    public void fetchPsRow(ProcessInfo pinfo) {
        // The lookup is skipped once it has produced a non-null row, but it is retried while the
        // result stays null.
        if (psrow == null) {
            psrow = pinfo.getPsRow(serviceInfo.process);
        }
    }

    public String getPackageName() {
        return pkgName;
    }

    public ProcessInfo.PsRow getPsrow() {
        return psrow;
    }

    public void fetchApplicationInfo(PackagesInfo pinfo) {
        if (appinfo == null) {
            appinfo = pinfo.getInfo(serviceInfo.process);
        }
    }

    public ActivityManager.RunningServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public String getTitle() {
        // The label is loaded on the first call after app info is available and then cached;
        // before that, null is returned.
        if (title == null)
            if (appinfo != null) {
                title = appinfo.loadLabel(pm).toString();
            }
        return title;
    }
}
