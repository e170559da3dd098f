package com.caldatec.KeepAliveService.helper;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Checks whether a given process is still running.
 */
public class ProcessChecker {

    /**
     * Returns true if the named process is found among running processes.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processName.equals(processInfo.processName)) {
                return true;
            }
        }
        return false;
    }
}
