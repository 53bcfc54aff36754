/*
 * On the first lookup it builds a map from process name to memory use: it asks the activity
 * manager for the running processes, then for their memory by pid. Later lookups on the same
 * instance reuse that map. Processes whose total PSS is zero or not reported get no row.
 */
package com.mo.android.livehome.taskmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.mo.android.livehome.util.Common;

import java.util.HashMap;
import java.util.List;

/**
 * Memory of the running processes, one row per process name. The rows are read from the activity
 * manager on the first lookup, so a new instance is a new snapshot.
 */
public class ProcessInfo {

    /**
     * One process. mem counts hundreds of bytes, the unit the task lists scale back to bytes.
     */
    public static class PsRow {
        public long mem;
    }

    private HashMap<String, PsRow> rows;

    /**
     * Returns null when the process is not running or the system gives no memory for it.
     */
    public PsRow getPsRow(String processName) {
        // Filled lazily, so the snapshot is taken at the first lookup, not at construction.
        if (rows == null) {
            rows = readRows();
        }
        return rows.get(processName);
    }

    private static HashMap<String, PsRow> readRows() {
        HashMap<String, PsRow> result = new HashMap<String, PsRow>();
        Context context = Common.getInstance().getAppContext();
        // Without an application context the map stays empty and every lookup returns null.
        if (context == null) {
            return result;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return result;
        }
        int[] pids = new int[processes.size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = processes.get(i).pid;
        }
        // The memory array follows the order of pids, so index i matches processes.get(i).
        Debug.MemoryInfo[] memories = am.getProcessMemoryInfo(pids);
        for (int i = 0; memories != null && i < memories.length && i < pids.length; i++) {
            if (memories[i] != null && memories[i].getTotalPss() > 0) {
                // Example: 2048 KB of PSS gives 2048 * 1024 / 100 = 20971, since integer division
                // drops the rest.
                PsRow row = new PsRow();
                // Total PSS is in KB.
                row.mem = memories[i].getTotalPss() * 1024L / 100;
                result.put(processes.get(i).processName, row);
            }
        }
        return result;
    }
}
