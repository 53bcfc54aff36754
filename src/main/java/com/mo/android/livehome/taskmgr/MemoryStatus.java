/*
 * Reads the device's available memory from ActivityManager and turns byte counts into short texts
 * with 1024-based units; both methods are static and keep no state.
 */
package com.mo.android.livehome.taskmgr;

import android.app.ActivityManager;

/**
 * Free memory of the device, as the task lists show it.
 */
public class MemoryStatus {

    public static long getFreeMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Bytes as B, KB or MB with one decimal, e.g. 1572864 gives "1.5MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            // The decimal mark follows the default locale; 1536 bytes gives "1.5KB".
            return String.format("%.1fKB", size / 1024f);
        }
        return String.format("%.1fMB", size / (1024f * 1024f));
    }
}
