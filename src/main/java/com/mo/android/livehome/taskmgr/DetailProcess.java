/*
 * Wraps one running process reported by the activity manager and fills in its installed app,
 * launch intent and memory row on demand. fetchApplicationInfo must run before fetchPackageInfo,
 * because the intent lookup needs the app. fetchPsRow is independent of both. Each fetch does its
 * lookup only while its field is still null, so a failed lookup is tried again on the next call.
 */
package com.mo.android.livehome.taskmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * A running process joined to its installed app, its launch intent and its memory row. Like
 * DetailService it is made from what the activity manager reports.
 */
public class DetailProcess {

    private ProcessInfo.PsRow psrow = null;

    private ActivityManager.RunningAppProcessInfo runinfo;

    private ApplicationInfo appinfo = null;

    private Intent intent = null;

    private String title = null;

    private PackageManager pm;

    public DetailProcess(Context context, ActivityManager.RunningAppProcessInfo runinfo) {
        this.runinfo = runinfo;
        pm = context.getPackageManager();
    }

    /**
     * Matches an installed app by process name, as DetailService does.
     */
    public void fetchApplicationInfo(PackagesInfo pinfo) {
        if (appinfo == null) {
            // The lookup is keyed by the process name, not by a package name.
            appinfo = pinfo.getInfo(runinfo.processName);
        }
    }

    /**
     * The launch intent of the app's package; stays null without an app or a launchable activity.
     */
    public void fetchPackageInfo() {
        if (appinfo != null && intent == null) {
            // This does nothing until fetchApplicationInfo has found an app.
            intent = pm.getLaunchIntentForPackage(appinfo.packageName);
        }
    }

    public void fetchPsRow(ProcessInfo pinfo) {
        if (psrow == null) {
            psrow = pinfo.getPsRow(runinfo.processName);
        }
    }

    /**
     * Only processes of an installed app are listed.
     */
    public boolean isGoodProcess() {
        return appinfo != null;
    }

    public String getPackageName() {
        // Processes with no matched app fall back to their process name.
        return appinfo != null ? appinfo.packageName : runinfo.processName;
    }

    public Intent getIntent() {
        return intent;
    }

    public ApplicationInfo getAppinfo() {
        return appinfo;
    }

    public ProcessInfo.PsRow getPsrow() {
        return psrow;
    }

    public String getTitle() {
        if (title == null && appinfo != null) {
            // The label is loaded once and then cached. Without an app, the title stays null.
            title = appinfo.loadLabel(pm).toString();
        }
        return title;
    }
}
