/*
 * Frees memory when a broadcast asks for it. onCreate caches the ActivityManager and registers a
 * receiver for ACTION_FREE_MEMORY, and onDestroy unregisters it. A broadcast whose int extra
 * "type" equals TYPE_FREE makes the receiver restart every running process that the system marks
 * as empty. Binding returns null.
 */
package com.mo.android.livehome.sys;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.List;

public class LHSystemService extends Service {

    public static final String ACTION_FREE_MEMORY = "com.mo.android.livehome.ACTION_KILL_PROCESS";

    public static final int TYPE_FREE = 0;

    /**
     * Assigned in onCreate; cleanAllAppsMemory dereferences it without a null check.
     */
    private ActivityManager am = null;

    private final FreeMemoryReceiver receiver = new FreeMemoryReceiver();
    
    @Override
    public void onCreate() {
        System.out.println("oncreate");
        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Registration comes after am is assigned, so no broadcast can reach cleanAllAppsMemory
        // while the manager is still null.
        registerReceiver(receiver, new IntentFilter(ACTION_FREE_MEMORY));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void cleanAllAppsMemory() {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (int i = 0; i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = processes.get(i);
            // Only processes at IMPORTANCE_EMPTY, which host no active component, are targeted,
            // and each one's process name is passed as the package name.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
                am.restartPackage(info.processName);
            }
            @SuppressWarnings("unused")
            int importance = info.importance;
        }
    }

    private class FreeMemoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches no case, so such a broadcast does nothing.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
            case TYPE_FREE:
                cleanAllAppsMemory();
                break;
            }
        }
    }
}
